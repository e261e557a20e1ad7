/*
 * Error type for the business object module; the two-argument constructor keeps the underlying
 * cause in the stack trace.
 */
package com.lc.ibps.base.bo.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 业务对象模块的异常（非受检）。
 */
public class BoBaseException extends BaseException {
	private static final long serialVersionUID = 1L;

	public BoBaseException(String message) {
		super(message);
	}

	public BoBaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
