/*
 * Reads whether a physical table exists and its column list, both by table name.
 */
package com.lc.ibps.base.framework.table;

import java.sql.SQLException;
import java.util.List;

import com.lc.ibps.base.framework.table.model.Column;

/**
 * 读取数据库中物理表的元数据。
 */
public interface ITableMeta {

	boolean isTableExist(String tableName) throws SQLException;

	List<Column> getColumnsByTableName(String tableName) throws SQLException;
}
