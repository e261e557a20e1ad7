/*
 * Table metadata that PostgresTableOperator.createTable reads to build and comment one table.
 */
package com.lc.ibps.base.framework.table.model;

import java.util.List;

/**
 * 物理表：表名、注释和字段。
 */
public interface Table {

	String getName();

	String getComment();

	List<Column> getColumnList();
}
