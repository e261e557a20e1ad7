/*
 * Parses and formats dates with fixed patterns.
 */
package com.lc.ibps.base.core.util.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * 日期解析与格式化。
 */
public class DateFormatUtil {
	private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String MINUTE_PATTERN = "yyyy-MM-dd HH:mm";
	private static final String DATE_PATTERN = "yyyy-MM-dd";

	/**
	 * 按 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm 或 yyyy-MM-dd 解析，都不匹配时抛 IllegalArgumentException。
	 */
	public static Date parse(String str) {
		try {
			// Patterns are tried in the order listed, and strict parsing rejects out-of-range
			// fields such as month 13 instead of rolling them over.
			return DateUtils.parseDateStrictly(str, new String[] { DATETIME_PATTERN, MINUTE_PATTERN, DATE_PATTERN });
		} catch (ParseException e) {
			throw new IllegalArgumentException("无法解析日期: " + str, e);
		}
	}

	public static Date parse(String str, String pattern) throws ParseException {
		// A new SimpleDateFormat on each call keeps formatters unshared between threads; unlike
		// the strict overload, it parses leniently and throws a checked ParseException.
		return new SimpleDateFormat(pattern).parse(str);
	}

	/**
	 * 按 yyyy-MM-dd HH:mm:ss 格式化。
	 */
	public static String format(Date date) {
		return DateFormatUtils.format(date, DATETIME_PATTERN);
	}
}
