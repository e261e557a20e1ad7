/*
 * Converts text to Integer: " 12 " gives 12, blank gives null, and "abc" throws
 * NumberFormatException.
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串类型转换。
 */
public class StringConverter {
	/**
	 * 空白返回 null，否则去掉两端空白后转为 Integer。
	 */
	public static Integer toInteger(String str) {
		return StringUtils.isBlank(str) ? null : Integer.valueOf(str.trim());
	}
}
