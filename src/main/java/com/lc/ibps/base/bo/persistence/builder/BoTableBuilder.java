/*
 * Parses a BO table from stored JSON through the JSON table strategy, and indexes a table together
 * with all its nested sub-tables by definition code, so a table at any level can be looked up
 * directly.
 */
package com.lc.ibps.base.bo.persistence.builder;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.strategy.BoTableStrategy;
import com.lc.ibps.base.bo.strategy.BoTableStrategyFactory;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * bo表构建器
 */
public class BoTableBuilder {
	private BoTableBuilder() {
	}

	public static BoTablePo buildFromDB(String boStr) {
		// Only the first array element is parsed; an empty array or an empty parse result gives
		// null.
		JSONArray array = JSONArray.fromObject(boStr);
		if (JsonUtil.isEmpty(array)) {
			return null;
		}

		JSONObject json = array.getJSONObject(0);
		BoTableStrategy strategy = BoTableStrategyFactory.get(DataFormat.JSON);

		BoTablePo boTable = strategy.parseFromDB(json.toString());
		if (BeanUtils.isEmpty(boTable)) {
			return null;
		}

		return boTable;
	}

	public static Map<String,BoTablePo> buildTableMap(BoTablePo boTable) {
		Map<String,BoTablePo> tableMap = new HashMap<String,BoTablePo>();
		tableMap.put(boTable.getDefCode(), boTable);
		fillTableMap(tableMap, boTable);

		return tableMap;
	}

	// 递归放入所有子表
	private static void fillTableMap(Map<String,BoTablePo> tableMap, BoTablePo boTable) {
		List<BoTablePo> subTableList = boTable.getSubTableList();
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}

		// Depth-first: each child is stored before its own children, and an equal definition code
		// met later replaces the earlier entry.
		for (BoTablePo subBoTable : subTableList) {
			tableMap.put(subBoTable.getDefCode(), subBoTable);
			fillTableMap(tableMap, subBoTable);
		}
	}
}
