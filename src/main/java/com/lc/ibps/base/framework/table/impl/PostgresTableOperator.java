/*
 * Generates PostgreSQL DDL from Table and Column metadata and runs each statement through the
 * injected JdbcTemplate. createTable and addColumn both build their column clauses with
 * getColumnDefinition, which maps the generic type through getSqlType and quotes defaults with
 * toLiteral. updateColumn reuses the same two helpers inside one multi-action ALTER TABLE. Table
 * and column comments are sent as separate COMMENT ON statements after the DDL, because PostgreSQL
 * only accepts them on objects that already exist.
 */
package com.lc.ibps.base.framework.table.impl;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

/**
 * PostgreSQL 建表和改表。表名、字段名来自元数据，不加引号（与数据SQL一致，按小写存储）；注释和默认值以字符串字面量写入。
 * 通用类型对应：varchar -> varchar(charLen)，number -> numeric(intLen + decimalLen, decimalLen)，int -> integer，
 * date -> timestamp，clob -> text。
 */
@Service
public class PostgresTableOperator implements ITableOperator {
	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public void createTable(Table table) {
		String tableName = table.getName();
		List<String> pks = new ArrayList<String>();
		// Every column clause is followed by ", "; the separator after the last one is either
		// consumed by the PRIMARY KEY clause or cut off below.
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName).append(" (");
		for (Column column : table.getColumnList()) {
			sql.append(getColumnDefinition(column)).append(", ");
			// Only the exact value "Y" marks a key column; several such columns form one composite
			// key, in column order.
			if ("Y".equals(column.getIsPk())) {
				pks.add(column.getName());
			}
		}
		// Without a key, the trailing two characters are removed. For example, columns id and name
		// with id marked give CREATE TABLE t (id ..., name ..., PRIMARY KEY (id)).
		if (pks.isEmpty()) {
			sql.setLength(sql.length() - 2);
		} else {
			sql.append("PRIMARY KEY (").append(StringUtil.join(pks.toArray(new String[pks.size()]), ", ")).append(")");
		}
		sql.append(")");
		jdbcTemplate.execute(sql.toString());

		if (StringUtil.isNotEmpty(table.getComment())) {
			updateTableComment(tableName, table.getComment());
		}
		for (Column column : table.getColumnList()) {
			updateColumnComment(tableName, column);
		}
	}

	@Override
	public void updateTableComment(String tableName, String comment) {
		jdbcTemplate.execute("COMMENT ON TABLE " + tableName + " IS " + toLiteral(comment));
	}

	@Override
	public void addColumn(String tableName, Column column) {
		jdbcTemplate.execute("ALTER TABLE " + tableName + " ADD COLUMN " + getColumnDefinition(column));
		updateColumnComment(tableName, column);
	}

	/**
	 * 字段名与 columnName 不同时先改名，再改类型长度、默认值，可空性仅在 isUpdateNull 时修改。
	 */
	@Override
	public void updateColumn(String tableName, String columnName, Column column) {
		String name = column.getName();
		// Compared ignoring case because unquoted names are stored in lower case, so NOTE_ and
		// note_ name the same column and need no rename; the later clauses use the new name.
		if (!columnName.equalsIgnoreCase(name)) {
			jdbcTemplate.execute("ALTER TABLE " + tableName + " RENAME COLUMN " + columnName + " TO " + name);
		}
		String alter = " ALTER COLUMN " + name;
		StringBuilder sql = new StringBuilder("ALTER TABLE ").append(tableName);
		sql.append(alter).append(" TYPE ").append(getSqlType(column));
		// A null default drops any existing one, so each update leaves exactly the default the
		// Column carries.
		if (column.getDefaultValue() == null) {
			sql.append(",").append(alter).append(" DROP DEFAULT");
		} else {
			sql.append(",").append(alter).append(" SET DEFAULT ").append(toLiteral(column.getDefaultValue()));
		}
		if (column.isUpdateNull()) {
			// Only "N" sets NOT NULL; any other value, null included, drops it.
			sql.append(",").append(alter).append("N".equals(column.getIsNull()) ? " SET NOT NULL" : " DROP NOT NULL");
		}
		jdbcTemplate.execute(sql.toString());
		updateColumnComment(tableName, column);
	}

	private void updateColumnComment(String tableName, Column column) {
		if (StringUtil.isNotEmpty(column.getComment())) {
			jdbcTemplate.execute("COMMENT ON COLUMN " + tableName + "." + column.getName() + " IS " + toLiteral(column.getComment()));
		}
	}

	private static String getColumnDefinition(Column column) {
		StringBuilder sb = new StringBuilder(column.getName()).append(" ").append(getSqlType(column));
		if (column.getDefaultValue() != null) {
			sb.append(" DEFAULT ").append(toLiteral(column.getDefaultValue()));
		}
		if ("N".equals(column.getIsNull())) {
			sb.append(" NOT NULL");
		}
		return sb.toString();
	}

	private static String getSqlType(Column column) {
		String type = column.getColumnType();
		if ("varchar".equalsIgnoreCase(type)) {
			return column.getCharLen() == null ? "varchar" : "varchar(" + column.getCharLen() + ")";
		}
		if ("number".equalsIgnoreCase(type)) {
			if (column.getIntLen() == null) {
				return "numeric";
			}
			// Precision counts integer plus fraction digits: intLen 10 and decimalLen 2 give
			// numeric(12,2). A null decimalLen counts as 0, so intLen 8 gives numeric(8,0).
			int decimalLen = column.getDecimalLen() == null ? 0 : column.getDecimalLen().intValue();
			return "numeric(" + (column.getIntLen().intValue() + decimalLen) + "," + decimalLen + ")";
		}
		if ("int".equalsIgnoreCase(type)) {
			return "integer";
		}
		if ("date".equalsIgnoreCase(type)) {
			return "timestamp";
		}
		if ("clob".equalsIgnoreCase(type)) {
			return "text";
		}
		// Unrecognised generic types are passed to PostgreSQL unchanged.
		return type;
	}

	/**
	 * 字符串字面量：单引号成对；含反斜杠时用 E'' 并成对反斜杠，与 standard_conforming_strings 设置无关。
	 */
	private static String toLiteral(String text) {
		// Doubles single quotes, so O'Brien becomes 'O''Brien'. A null text throws
		// NullPointerException here; createTable and the column paths check for null or empty
		// values before calling, while updateTableComment passes its argument straight through.
		String quoted = "'" + text.replace("'", "''") + "'";
		if (text.indexOf('\\') >= 0) {
			// For example, a\b becomes E'a\\b'.
			return "E" + quoted.replace("\\", "\\\\");
		}
		return quoted;
	}
}
