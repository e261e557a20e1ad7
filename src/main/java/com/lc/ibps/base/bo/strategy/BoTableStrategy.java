package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.persistence.entity.BoTablePo;

/**
 * 由表元数据构建业务对象表的策略，每种数据格式一个实现。
 */
public interface BoTableStrategy {

	/**
	 * 由表元数据文本构建表（含字段和子表）
	 */
	BoTablePo parseFromDB(String dbTableData);

	/**
	 * 数据格式，即 DataFormat 的 value
	 */
	String getDataFormat();
}
