/*
 * Delegates to commons-lang StringUtils, whose methods here accept null input.
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串工具。
 */
public class StringUtil {
	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return StringUtils.isNotEmpty(str);
	}

	/**
	 * Blank also covers whitespace-only text: " " is blank but not empty.
	 */
	public static boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return StringUtils.isNotBlank(str);
	}

	/**
	 * 首字母大写。
	 */
	public static String upperFirst(String str) {
		// Only the first character changes: "abc" gives "Abc" and "aBC" gives "ABC".
		return StringUtils.capitalize(str);
	}

	public static String join(String[] array, String separator) {
		return StringUtils.join(array, separator);
	}
}
