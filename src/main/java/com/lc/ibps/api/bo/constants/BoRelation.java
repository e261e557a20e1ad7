/*
 * Pairs each parent-child relation kind with the lowercase text getValue returns, such as
 * one2many.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 子业务对象与父对象的关系类型。
 */
public enum BoRelation {
	/**
	 * 一对一
	 */
	ONE2ONE("one2one"),
	/**
	 * 一对多
	 */
	ONE2MANY("one2many");

	private final String value;

	BoRelation(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
