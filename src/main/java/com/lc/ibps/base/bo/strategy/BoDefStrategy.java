/*
 * Declares format-specific conversions between definition text and BoDefPo in both directions,
 * plus building a definition from table metadata text and syncing definition attributes from
 * physical tables; getDataFormat lets BoDefStrategyFactory pick the implementation.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.Map;

/**
 * 业务对象定义的格式转换策略，每种数据格式一个实现。
 */
public interface BoDefStrategy {

	/**
	 * 解析定义文本为业务对象定义
	 */
	BoDefPo parse(String data);

	/**
	 * 业务对象定义转为定义文本
	 */
	String load(BoDefPo boDef);

	DataFormat getDataFormat();

	/**
	 * 由表元数据文本构建业务对象定义
	 */
	BoDefPo parseFromDB(String dbTableData);

	/**
	 * 用表的字段替换定义及其子定义的属性，表以定义ID为键
	 */
	void updateFromTable(BoDefPo rootBoDef, Map<String, Table> tables);
}
