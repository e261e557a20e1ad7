/*
 * Answers table-existence and column queries against PostgreSQL's information_schema through the
 * injected JdbcTemplate, then maps each column row to a MetaColumn. The mapping normalizes type
 * names, splits numeric precision into integer and decimal digits, turns nullability and
 * primary-key flags into Y or N, and strips default-value expressions to plain values.
 */
package com.lc.ibps.base.framework.table.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * PostgreSQL 物理表元数据，查当前 schema。表名不加引号，按 PostgreSQL 的规则折叠为小写后查找。
 * 字段类型读回为：varchar（charLen 为长度）、numeric（intLen 为整数位，decimalLen 为小数位）、int、timestamp、clob，
 * 其他类型为 information_schema 的 data_type。
 */
@Service
public class PostgresTableMeta implements ITableMeta {
	/**
	 * Returns one row per column in table order; col_description needs the table's regclass, built
	 * with quote_ident so the schema and name are taken exactly as stored, and is_pk is true when
	 * the column is in the table's primary key constraint.
	 */
	private static final String COLUMNS_SQL = "SELECT c.column_name, c.data_type, c.character_maximum_length, c.numeric_precision,"
			+ " c.numeric_scale, c.is_nullable, c.column_default,"
			+ " col_description((quote_ident(c.table_schema) || '.' || quote_ident(c.table_name))::regclass, c.ordinal_position) AS comments,"
			+ " EXISTS (SELECT 1 FROM information_schema.table_constraints tc JOIN information_schema.key_column_usage k"
			+ " ON k.constraint_schema = tc.constraint_schema AND k.constraint_name = tc.constraint_name"
			+ " WHERE tc.constraint_type = 'PRIMARY KEY' AND tc.table_schema = c.table_schema AND tc.table_name = c.table_name"
			+ " AND k.column_name = c.column_name) AS is_pk"
			+ " FROM information_schema.columns c WHERE c.table_schema = current_schema() AND c.table_name = lower(?)"
			+ " ORDER BY c.ordinal_position";

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public boolean isTableExist(String tableName) {
		Integer count = jdbcTemplate.queryForObject("SELECT count(*) FROM information_schema.tables WHERE table_schema = current_schema()"
				+ " AND table_name = lower(?)", Integer.class, tableName);
		// count(*) returns exactly one row, so queryForObject always has a value to unbox.
		return count.intValue() > 0;
	}

	@Override
	public List<Column> getColumnsByTableName(String tableName) {
		return jdbcTemplate.query(COLUMNS_SQL, new RowMapper<Column>() {
			@Override
			public Column mapRow(ResultSet rs, int rowNum) throws SQLException {
				return toColumn(rs);
			}
		}, tableName);
	}

	private static Column toColumn(ResultSet rs) throws SQLException {
		MetaColumn column = new MetaColumn();
		column.name = rs.getString("column_name");
		String dataType = rs.getString("data_type");
		if ("character varying".equals(dataType)) {
			column.columnType = "varchar";
			// A varchar declared without a length has a null maximum length, which replaces the
			// default 0 with null.
			column.charLen = (Integer) rs.getObject("character_maximum_length");
		} else if ("numeric".equals(dataType)) {
			column.columnType = "numeric";
			Integer precision = (Integer) rs.getObject("numeric_precision");
			Integer scale = (Integer) rs.getObject("numeric_scale");
			// An unconstrained numeric has null precision and keeps intLen and decimalLen at 0;
			// numeric(10,2) gives intLen 8 and decimalLen 2.
			if (precision != null) {
				column.intLen = precision.intValue() - scale.intValue();
				column.decimalLen = scale;
			}
		} else if ("integer".equals(dataType) || "bigint".equals(dataType) || "smallint".equals(dataType)) {
			// All three integer sizes map to int, so the width is not kept.
			column.columnType = "int";
		} else if (dataType.startsWith("timestamp")) {
			column.columnType = "timestamp";
		} else if ("text".equals(dataType)) {
			column.columnType = "clob";
		} else {
			column.columnType = dataType;
		}
		column.isNull = "YES".equals(rs.getString("is_nullable")) ? "Y" : "N";
		column.isPk = rs.getBoolean("is_pk") ? "Y" : "N";
		column.defaultValue = toDefaultValue(rs.getString("column_default"));
		column.comment = rs.getString("comments");
		return column;
	}

	/**
	 * 默认值表达式转为值：'abc'::character varying 为 abc，(-1)::numeric 为 -1，0 为 0。
	 */
	private static String toDefaultValue(String expr) {
		if (expr == null) {
			return null;
		}
		if (expr.startsWith("'")) {
			// Cuts between the first and the last quote, then undoubles quotes: 'it''s'::text
			// gives it''s and then it's.
			return expr.substring(1, expr.lastIndexOf('\'')).replace("''", "'");
		}
		String value = expr;
		int cast = value.indexOf("::");
		// (-1)::numeric is cut at the cast to (-1), and then the surrounding brackets go, leaving
		// -1; 0 has neither and is returned unchanged.
		if (cast > 0) {
			value = value.substring(0, cast);
		}
		if (value.startsWith("(") && value.endsWith(")")) {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}

	/**
	 * 从数据库读出的字段。
	 */
	private static class MetaColumn implements Column {
		private String name;
		private String columnType;
		private String isPk;
		private String isNull;
		/**
		 * Length fields start at 0, so types other than varchar and numeric report 0 rather than
		 * null.
		 */
		private Integer charLen = 0;
		private Integer intLen = 0;
		private Integer decimalLen = 0;
		private String defaultValue;
		private String comment;
		private boolean updateNull = false;

		@Override
		public String getName() {
			return name;
		}

		/**
		 * 数据库不记录属性编码。
		 */
		@Override
		public String getAttrCode() {
			return null;
		}

		@Override
		public String getColumnType() {
			return columnType;
		}

		@Override
		public String getIsPk() {
			return isPk;
		}

		/**
		 * 不读外键约束。
		 */
		@Override
		public String getIsFk() {
			return "N";
		}

		@Override
		public String getIsNull() {
			return isNull;
		}

		@Override
		public Integer getCharLen() {
			return charLen;
		}

		@Override
		public Integer getIntLen() {
			return intLen;
		}

		@Override
		public Integer getDecimalLen() {
			return decimalLen;
		}

		@Override
		public String getDefaultValue() {
			return defaultValue;
		}

		@Override
		public String getComment() {
			return comment;
		}

		@Override
		public boolean isUpdateNull() {
			return updateNull;
		}

		@Override
		public void setUpdateNull(boolean updateNull) {
			this.updateNull = updateNull;
		}
	}
}
