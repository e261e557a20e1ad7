/*
 * Holds one SQL statement with its bind values, either a single row in param or a batch in params,
 * plus the data source alias to run it against and whether it targets the main table together with
 * that table's key value.
 */
package com.lc.ibps.api.bo.vo;

import java.util.List;

/**
 * 一条 SQL 及其参数（单行参数 param 或批量参数 params）。
 */
public class SqlMapVo {
	private String sql;
	private Object[] param;
	/**
	 * Each array is one row of bind values for the same sql, in placeholder order.
	 */
	private List<Object[]> params;
	private String dsAlias;
	/**
	 * 是否为主表 SQL。
	 */
	private boolean main;
	/**
	 * 主表主键值。
	 */
	private String mainKey;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Object[] getParam() {
		return param;
	}

	public void setParam(Object[] param) {
		this.param = param;
	}

	public List<Object[]> getParams() {
		return params;
	}

	public void setParams(List<Object[]> params) {
		this.params = params;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public String getMainKey() {
		return mainKey;
	}

	public void setMainKey(String mainKey) {
		this.mainKey = mainKey;
	}
}
