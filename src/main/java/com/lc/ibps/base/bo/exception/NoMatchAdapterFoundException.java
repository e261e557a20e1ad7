/*
 * Thrown by BoAdapterFactory when no adapter bean handles the requested data type.
 */
package com.lc.ibps.base.bo.exception;

/**
 * 找不到与数据格式匹配的数据对象或适配器。
 */
public class NoMatchAdapterFoundException extends BoBaseException {
	private static final long serialVersionUID = 1L;

	public NoMatchAdapterFoundException(String message) {
		super(message);
	}
}
