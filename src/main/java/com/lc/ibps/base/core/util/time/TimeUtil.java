/*
 * Formats epoch milliseconds with a caller-given pattern in the default time zone.
 */
package com.lc.ibps.base.core.util.time;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * 时间工具。
 */
public class TimeUtil {
	/**
	 * 毫秒时间按格式输出。
	 */
	public static String getDate(long millis, String pattern) {
		return DateFormatUtils.format(millis, pattern);
	}
}
