/*
 * Resolves data sources by Spring bean name.
 */
package com.lc.ibps.base.datasource.dynamic;

import javax.sql.DataSource;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 按别名取数据源，别名即 Spring 上下文中 DataSource bean 的名字。
 */
public class DataSourceUtil {
	/**
	 * 默认数据源别名（配置项 datasource.default.alias，默认 dataSource）。
	 */
	public static String getDefaultDsAlias() {
		return AppUtil.getProperty("datasource.default.alias", "dataSource", true);
	}

	public static DataSource getDataSourceByAlias(String alias) {
		// An alias with no DataSource bean of that name makes Spring throw instead of returning
		// null.
		return AppUtil.getBean(alias, DataSource.class);
	}
}
