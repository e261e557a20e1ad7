/*
 * Applies schema changes to physical tables: creating a whole table, changing a table comment,
 * adding a column, or changing an existing column named by its current name.
 */
package com.lc.ibps.base.framework.table;

import java.sql.SQLException;

import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

/**
 * 物理表的建表和改表操作。
 */
public interface ITableOperator {

	void createTable(Table table) throws SQLException;

	void updateTableComment(String tableName, String comment) throws SQLException;

	void addColumn(String tableName, Column column) throws SQLException;

	void updateColumn(String tableName, String columnName, Column column) throws SQLException;
}
