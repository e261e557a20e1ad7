/*
 * Reads one column value from the current ResultSet row, choosing the JDBC getter by the column's
 * type name.
 */
package com.lc.ibps.base.bo.util;

import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.framework.table.model.Column;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * 物理表字段工具。
 */
public class ColumnUtil {
	private ColumnUtil() {
	}

	/**
	 * 按字段名从结果集当前行取值，按字段类型转换：number 为 BigDecimal，int 为整数，
	 * date 为 yyyy-MM-dd HH:mm:ss 文本，其余为字符串；空值为 null。
	 */
	public static Object getValue(Column column, ResultSet rs) throws SQLException {
		String name = column.getName();
		String type = column.getColumnType();
		// Type names compare ignoring case, so NUMBER and number both take this branch; an
		// unlisted type such as varchar falls through to getString.
		if ("number".equalsIgnoreCase(type)) {
			return rs.getBigDecimal(name);
		}
		if ("int".equalsIgnoreCase(type)) {
			return rs.getObject(name);
		}
		if ("date".equalsIgnoreCase(type)) {
			Timestamp time = rs.getTimestamp(name);
			// The null check keeps SQL NULL as null instead of passing it to the formatter.
			return time == null ? null : DateFormatUtil.format(time);
		}
		return rs.getString(name);
	}
}
