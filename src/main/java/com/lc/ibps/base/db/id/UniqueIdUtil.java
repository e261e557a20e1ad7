/*
 * Generates numeric string ids from one static counter.
 */
package com.lc.ibps.base.db.id;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 唯一ID生成：当前毫秒数乘 1000 起步的递增数字，同一进程内严格递增。
 */
public class UniqueIdUtil {
	private static final AtomicLong LAST = new AtomicLong();

	public static String getId() {
		long now = System.currentTimeMillis() * 1000;
		// At 5000 ms two calls give 5000000 and then 5000001; if the clock goes back, ids keep
		// counting up from the last one.
		return String.valueOf(LAST.updateAndGet(last -> Math.max(last + 1, now)));
	}
}
