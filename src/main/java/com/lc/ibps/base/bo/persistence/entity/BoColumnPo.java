/*
 * Describes one column of a physical business-object table and links it to its table, its
 * definition and an attribute code, together with its generic type, key and nullability flags,
 * lengths and default value. It implements the framework Column interface, so table-handling code
 * can treat it generically, while BoTablePo keeps a list of these and filters primary and foreign
 * keys by their flags.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.table.model.Column;

import java.io.Serializable;

/**
 * 物理表字段。isPk、isFk、isNull 取 Y/N。
 */
public class BoColumnPo implements Column, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 所属表ID */
	private String tableId;
	/** 所属表名 */
	private String tableName;
	/** 业务对象定义ID */
	private String defId;
	/** 字段名 */
	private String name;
	/** 属性编码 */
	private String attrCode;
	/** 注释 */
	private String comment;
	private String desc;
	/** 通用类型：varchar、number、int、date、clob */
	private String columnType;
	/**
	 * BoTablePo matches exactly "Y", case-sensitive, so "y" or null counts as not a key.
	 */
	private String isPk;
	private String isFk;
	private String isNull;
	/** 字符长度 */
	private Integer charLen = 0;
	/** 整数位 */
	private Integer intLen = 0;
	/** 小数位 */
	private Integer decimalLen = 0;
	/** 默认值 */
	private String defaultValue;
	/** 同步物理表时标记可空性已改变，不保存 */
	private boolean updateNull = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAttrCode() {
		return attrCode;
	}

	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public String getIsPk() {
		return isPk;
	}

	public void setIsPk(String isPk) {
		this.isPk = isPk;
	}

	public String getIsFk() {
		return isFk;
	}

	public void setIsFk(String isFk) {
		this.isFk = isFk;
	}

	public String getIsNull() {
		return isNull;
	}

	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	/**
	 * charLen, intLen and decimalLen start at 0 rather than null, but their setters accept null,
	 * so code that unboxes them to int must allow for a null that was set explicitly.
	 */
	public Integer getCharLen() {
		return charLen;
	}

	public void setCharLen(Integer charLen) {
		this.charLen = charLen;
	}

	public Integer getIntLen() {
		return intLen;
	}

	public void setIntLen(Integer intLen) {
		this.intLen = intLen;
	}

	public Integer getDecimalLen() {
		return decimalLen;
	}

	public void setDecimalLen(Integer decimalLen) {
		this.decimalLen = decimalLen;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Part of the Column contract; it starts false, and nothing in this class changes it except
	 * this setter.
	 */
	@Override
	public boolean isUpdateNull() {
		return updateNull;
	}

	@Override
	public void setUpdateNull(boolean updateNull) {
		this.updateNull = updateNull;
	}
}
