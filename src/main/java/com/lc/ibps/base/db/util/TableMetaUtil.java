/*
 * Builds a fresh JdbcTemplate on each call, over the data source registered under the given alias.
 */
package com.lc.ibps.base.db.util;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;

/**
 * 表元数据相关工具。
 */
public class TableMetaUtil {
	/**
	 * 按数据源别名新建 JdbcTemplate。
	 */
	public static JdbcTemplate getJdbcTemplateByDsAlias(String alias) {
		return new JdbcTemplate(DataSourceUtil.getDataSourceByAlias(alias));
	}
}
