/*
 * Lists the supported data formats; value returns the lowercase text used for each.
 */
package com.lc.ibps.base.bo.constants;

/**
 * 数据格式，value 也用作文件扩展名和数据对象类名的前缀（json -> JsonDataObject）。
 */
public enum DataFormat {
	JSON("json"),
	XML("xml");

	private final String value;

	DataFormat(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
