/*
 * Pairs each definition state with text equal to its constant name, returned by getValue.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 业务对象定义的状态：新建或已存在（如导入的定义）。
 */
public enum BoState {
	/**
	 * 新建
	 */
	NEW("NEW"),
	/**
	 * 已存在
	 */
	EXIST("EXIST");

	private final String value;

	BoState(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
