/*
 * Static helpers that turn JSON text into BO definitions, extend them from table models, attach
 * version counts to listed definitions, and flatten a definition with its sub-definitions into
 * tree nodes. Every parse and update goes through the strategy obtained for the JSON data format,
 * whatever save type the caller passes; that save type is only stored on the result.
 */
package com.lc.ibps.base.bo.persistence.builder;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.vo.TreeVo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.strategy.BoDefStrategy;
import com.lc.ibps.base.bo.strategy.BoDefStrategyFactory;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * bo定义构建器
 */
public class BoDefBuilder {
	private BoDefBuilder() {
	}

	/**
	 * 通过业务数据模型JSON构建业务数据模型定义
	 * 
	 * @param boStr      JSON内容
	 * @param dataFormat 保存类型
	 * @return {@link BoDefPo}
	 */
	public static BoDefPo build(String boStr, String dataFormat) {
		// Only the first element of the array is used; an empty array yields null rather than an
		// error.
		JSONArray array = JSONArray.fromObject(boStr);
		if (JsonUtil.isEmpty(array)) {
			return null;
		}

		JSONObject json = array.getJSONObject(0);
		BoDefStrategy strategy = BoDefStrategyFactory.get(DataFormat.JSON);

		BoDefPo boDef = strategy.parse(json.toString());
		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}

		// 设置保存类型
		boDef.setSaveType(dataFormat);

		return boDef;
	}

	/**
	 * 通过数据库中的JSON构建bo定义
	 * 
	 * @param boStr      JSON内容
	 * @param dataFormat 保存类型
	 */
	public static BoDefPo buildFromDB(String boStr, String dataFormat) {
		JSONArray array = JSONArray.fromObject(boStr);
		if (JsonUtil.isEmpty(array)) {
			return null;
		}

		JSONObject json = array.getJSONObject(0);
		BoDefStrategy strategy = BoDefStrategyFactory.get(DataFormat.JSON);

		// Same flow as build, but through parseFromDB, the strategy's path for JSON read back from
		// storage.
		BoDefPo boDef = strategy.parseFromDB(json.toString());
		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}

		// 设置保存类型
		boDef.setSaveType(dataFormat);

		return boDef;
	}

	/**
	 * 根据表模型来更新bo定义。
	 * 
	 * <pre>
	 * 	追加对应的属性。
	 * </pre>
	 * 
	 * @param boDef
	 * @param tableMap
	 */
	public static void updateFromTable(BoDefPo boDef, Map<String,Table> tableMap) {
		// A missing definition or an empty table map leaves the definition untouched.
		if (BeanUtils.isEmpty(boDef) || BeanUtils.isEmpty(tableMap)) {
			return;
		}

		BoDefStrategy strategy = BoDefStrategyFactory.get(DataFormat.JSON);
		strategy.updateFromTable(boDef, tableMap);
	}

	/**
	 * 构建列表的版本数。
	 * 
	 * @param boDefs
	 * @return
	 */
	public static PageList<BoDefPo> buildList(PageList<BoDefPo> boDefs) {
		BoDefRepository boDefRepository = AppUtil.getBean(BoDefRepository.class);
		// Issues one version-count query per definition code and changes the page entries in
		// place; the same page object is returned.
		for (BoDefPo boDef : boDefs) {
			Integer versionCount = boDefRepository.getVersionCountCode(boDef.getCode());
			boDef.setVersionCount(versionCount);
		}

		return boDefs;
	}

	/**
	 * 构建BO树。
	 * 
	 * @param boDef
	 *            BO定义。
	 * @param parentId
	 *            父节点ID。
	 * @return
	 */
	public static List<TreeVo> buildBoTree(BoDefPo boDef, String parentId) {
		List<TreeVo> treeVos = new ArrayList<TreeVo>();

		if (BeanUtils.isEmpty(boDef)) {
			return treeVos;
		}

		// A parent id of "0" marks the top-level definition, so its nodes are typed table and
		// field; nodes of nested definitions become subTable and subField.
		boolean isRoot = "0".equals(parentId);
		TreeVo boDefNode = new TreeVo(boDef.getId(), boDef.getName(), boDef.getCode(), parentId, "table", isRoot ? "table" : "subTable", boDef.getCode(), "fa fa-table");
		treeVos.add(boDefNode);

		if (BeanUtils.isNotEmpty(boDef.getAttrList())) {
			for (BoAttributePo attr : boDef.getAttrList()) {
				TreeVo attrNode = new TreeVo(attr.getId(), attr.getName(), attr.getCode(), boDef.getId(), attr.getDataType(), isRoot ? "field" : "subField", boDef.getCode(), "fa fa-" + attr.getDataType());
				treeVos.add(attrNode);
			}
		}

		// Sub-definitions recurse with this definition's id as parent, giving a flat pre-order
		// list: a root with two attributes and one child holding one attribute yields five nodes,
		// table, field, field, subTable, subField.
		for (BoDefPo subBoDef : boDef.getSubDefList()) {
			List<TreeVo> subTreeVos = buildBoTree(subBoDef, boDef.getId());
			treeVos.addAll(subTreeVos);
		}

		return treeVos;
	}
}
