/*
 * Pairs each business object type with text equal to its constant name, returned by getValue.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 业务对象类型：普通对象或外部对象。
 */
public enum BoType {
	/**
	 * 对象
	 */
	OBJECT("OBJECT"),
	/**
	 * 外部对象
	 */
	OUT("OUT");

	private final String value;

	BoType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
