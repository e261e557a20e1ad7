/*
 * Carries one attribute of a business-object definition: its code, data type and sizing,
 * nullability flag, default value, format and sort number. It is a plain bean with no logic;
 * BoDefPo keeps a list of them and finds one by code, returning the first match, so code should be
 * unique within a definition.
 */
package com.lc.ibps.base.bo.persistence.entity;

import java.io.Serializable;

/**
 * 业务对象属性。fieldName 取自属性-字段对应记录，无对应记录时为属性编码。
 */
public class BoAttributePo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 所属业务对象定义ID */
	private String defId;
	/** 属性编码 */
	private String code;
	private String name;
	private String desc;
	/** 物理字段名 */
	private String fieldName;
	/** 数据类型：varchar、number、int、date、clob */
	private String dataType;
	/** 默认值 */
	private String defValue;
	/** 格式，如日期格式 */
	private String format;
	/** 是否可空 Y/N */
	private String isNull;
	/** 属性类型，如 base */
	private String type;
	/** 长度 */
	private int attrLength;
	/** 小数位 */
	private int precision;
	/** 排序号 */
	private int sn;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Returns the raw flag string; callers compare it with Y/N themselves, and null means it was
	 * never set.
	 */
	public String getIsNull() {
		return isNull;
	}

	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * attrLength, precision and sn are primitive ints, so an unset value reads as 0, never null,
	 * and 0 cannot be told apart from an explicit zero.
	 */
	public int getAttrLength() {
		return attrLength;
	}

	public void setAttrLength(int attrLength) {
		this.attrLength = attrLength;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}
}
