/*
 * Picks a BoTableStrategy bean whose string format equals the requested DataFormat's value.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.core.util.AppUtil;

/**
 * 按数据格式从 Spring 容器中取业务对象表策略。
 */
public class BoTableStrategyFactory {
	private BoTableStrategyFactory() {
	}

	/**
	 * @return 数据格式匹配的策略，没有时返回 null
	 */
	public static BoTableStrategy get(DataFormat format) {
		for (BoTableStrategy strategy : AppUtil.getBeansOfType(BoTableStrategy.class).values()) {
			// Calling format.value() first means a null format throws NullPointerException, while
			// a strategy that returns null simply does not match.
			if (format.value().equals(strategy.getDataFormat())) {
				return strategy;
			}
		}
		return null;
	}
}
