/*
 * Finds a data source's database type from JDBC metadata, for a given data source, an alias, or
 * the default alias.
 */
package com.lc.ibps.base.datasource.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;

/**
 * 数据库类型工具：PostgreSQL 为 postgres，其余为小写的产品名。
 */
public class DbUtil {
	public static String getDbTypeByDataSource(DataSource dataSource) {
		// Spring's DataSourceUtils reuses a connection already bound to the current transaction,
		// and the release in finally closes it only when it is not bound.
		Connection conn = DataSourceUtils.getConnection(dataSource);
		try {
			String product = conn.getMetaData().getDatabaseProductName().toLowerCase();
			// "PostgreSQL" becomes "postgresql" and then "postgres"; "MySQL" becomes "mysql".
			return product.startsWith("postgres") ? "postgres" : product;
		} catch (SQLException e) {
			throw new BaseException("获取数据库类型失败," + e.getMessage(), e);
		} finally {
			DataSourceUtils.releaseConnection(conn, dataSource);
		}
	}

	/**
	 * 默认数据源的数据库类型。
	 */
	public static String getCurDBtype() {
		return getDBtypeByAliases(DataSourceUtil.getDefaultDsAlias());
	}

	public static String getDBtypeByAliases(String alias) {
		return getDbTypeByDataSource(DataSourceUtil.getDataSourceByAlias(alias));
	}
}
