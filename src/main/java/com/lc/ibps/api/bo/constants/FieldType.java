package com.lc.ibps.api.bo.constants;

/**
 * 表单字段类型，key 为表单配置中 field_type 的值。
 */
public enum FieldType {
	/**
	 * 流水号
	 */
	AUTO_NUMBER("auto_number"),
	/**
	 * 日期控件
	 */
	DATE_PICKER("date_picker"),
	/**
	 * 子表
	 */
	TABLE("table");

	private final String key;

	FieldType(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
