/*
 * Decides emptiness for mixed values, including json-lib's JSONNull.
 */
package com.lc.ibps.base.core.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import net.sf.json.JSONNull;

/**
 * 对象判空工具。
 */
public class BeanUtils {
	/**
	 * null、json-lib 的 null、空字符串、空集合、空 Map、空数组为空。
	 */
	public static boolean isEmpty(Object o) {
		if (o == null || o instanceof JSONNull) {
			return true;
		}
		// Only length zero counts, so " " is not empty.
		if (o instanceof String) {
			return ((String) o).length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		// Any other non-array object, such as the number 0, is not empty; an int[0] is empty.
		return o.getClass().isArray() && Array.getLength(o) == 0;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
