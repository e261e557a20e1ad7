/*
 * Turns a database column name into a camel-case field name.
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang.StringUtils;

/**
 * 数据库字段名与属性名转换。
 */
public class StringDBUtil {
	/**
	 * 字段名转属性名：小写、去掉末尾下划线、下划线后字母大写。例：order_no_ -> orderNo，ID_ -> id。
	 */
	public static String dbFieldToField(String dbField) {
		String name = StringUtils.stripEnd(dbField.toLowerCase(), "_");
		StringBuilder field = new StringBuilder();
		boolean upper = false;
		for (char c : name.toCharArray()) {
			// Runs of underscores act as one, so a__b gives aB, and a leading underscore
			// capitalizes the first letter, so _x gives X.
			if (c == '_') {
				upper = true;
				continue;
			}
			field.append(upper ? Character.toUpperCase(c) : c);
			upper = false;
		}
		return field.toString();
	}
}
