/*
 * Picks a BoDefStrategy bean by comparing each bean's getDataFormat with the requested format.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.core.util.AppUtil;

/**
 * 按数据格式从 Spring 容器中取业务对象定义策略。
 */
public class BoDefStrategyFactory {
	private BoDefStrategyFactory() {
	}

	/**
	 * @return 数据格式匹配的策略，没有时返回 null
	 */
	public static BoDefStrategy get(DataFormat format) {
		// All strategy beans are scanned on every call with no caching; if two beans report the
		// same format, the first one in the map wins.
		for (BoDefStrategy strategy : AppUtil.getBeansOfType(BoDefStrategy.class).values()) {
			if (strategy.getDataFormat() == format) {
				return strategy;
			}
		}
		return null;
	}
}
