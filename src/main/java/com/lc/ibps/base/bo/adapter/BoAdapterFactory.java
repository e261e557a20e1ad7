/*
 * Finds the adapter bean whose data type equals the requested one.
 */
package com.lc.ibps.base.bo.adapter;

import com.lc.ibps.base.bo.exception.NoMatchAdapterFoundException;
import com.lc.ibps.base.core.util.AppUtil;

/**
 * 按数据对象类型从 Spring 容器中取适配器。
 */
public class BoAdapterFactory {
	private BoAdapterFactory() {
	}

	public static BoAdapter get(String dataType) {
		// Scans all BoAdapter beans on every call and returns the first match; with no match,
		// including a null dataType, it throws NoMatchAdapterFoundException.
		for (BoAdapter adapter : AppUtil.getBeansOfType(BoAdapter.class).values()) {
			if (adapter.getDataType().equals(dataType)) {
				return adapter;
			}
		}
		throw new NoMatchAdapterFoundException("未找到匹配数据类型为:" + dataType + "的适配器");
	}
}
