/*
 * Holds one mapping from a business-object attribute code to a physical column name within a given
 * definition and table; it is a plain bean with no logic.
 */
package com.lc.ibps.base.bo.persistence.entity;

import java.io.Serializable;

/**
 * 业务对象属性与物理表字段的对应。
 */
public class BoAttrColumnPo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Identifies the mapping record itself, not the attribute or the column.
	 */
	private String id;
	/** 业务对象定义ID */
	private String defId;
	/** 物理表ID */
	private String tableId;
	/** 属性编码 */
	private String attrCode;
	/** 字段名 */
	private String fieldName;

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

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getAttrCode() {
		return attrCode;
	}

	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
