/*
 * Single publication status, whose stored text equals the constant name and is returned by value.
 */
package com.lc.ibps.base.bo.constants;

/**
 * 业务对象定义的发布状态。
 */
public enum BoStatus {
	/**
	 * 已激活
	 */
	ACTIVED("ACTIVED");

	private final String value;

	BoStatus(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
