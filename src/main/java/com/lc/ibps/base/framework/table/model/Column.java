/*
 * Column metadata that PostgresTableOperator turns into DDL; setUpdateNull is its only setter and
 * decides whether updateColumn also changes nullability.
 */
package com.lc.ibps.base.framework.table.model;

/**
 * 物理表的字段。columnType 为通用类型：varchar、number、int、date、clob；未设置的长度为 0。
 */
public interface Column {

	String getName();

	String getAttrCode();

	String getColumnType();

	String getIsPk();

	String getIsFk();

	String getIsNull();

	Integer getCharLen();

	Integer getIntLen();

	Integer getDecimalLen();

	String getDefaultValue();

	String getComment();

	boolean isUpdateNull();

	void setUpdateNull(boolean updateNull);
}
