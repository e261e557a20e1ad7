/*
 * Builds BoTablePo trees in two ways. Reading loads a table row by id or by definition code and
 * version, then recursively attaches its columns and, through relation rows, its sub tables with
 * their foreign-key settings. Converting walks a BoDefPo and its sub definitions to build an
 * unsaved table tree, and reuses the id of a table already stored for the same code and version.
 * Both walks fill a table's own column list before descending, because a sub table's fkRelColumn
 * is looked up in its parent's columns.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.persistence.dao.BoColumnQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableRelDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * 业务对象表仓库实现类。读取的表带有字段和各级子表；子表的 fkColumn、fromColumn、relation、path 取自表关系。
 * path 为根表到该表的表ID路径，以 . 连接：根表为 rootId，子表为 rootId.subId。
 */
@Repository
public class BoTableRepositoryImpl extends AbstractRepository<String, BoTablePo, BoTable> implements BoTableRepository {

	@Resource
	private BoTableQueryDao boTableQueryDao;
	@Resource
	private BoTableRelDao boTableRelDao;
	@Resource
	private BoColumnQueryDao boColumnQueryDao;

	@Override
	public BoTable newInstance() {
		return newInstance(new BoTablePo());
	}

	@Override
	public BoTable newInstance(BoTablePo po) {
		// The domain object comes from the Spring context so that its @PostConstruct init runs and
		// sets its DAO; the po is attached afterwards.
		BoTable table = AppUtil.getBean(BoTable.class);
		table.setData(po);
		return table;
	}

	@Override
	protected IQueryDao<String, BoTablePo> getQueryDao() {
		return boTableQueryDao;
	}

	@Override
	public BoTablePo get(String id) {
		// Overrides the base get, which returns the bare row, so that reads by id also carry
		// columns and sub tables.
		return getById(id);
	}

	@Override
	public BoTablePo getById(String id) {
		return loadDetails(boTableQueryDao.get(id));
	}

	@Override
	public BoTablePo getByDefCode(String defCode) {
		// The version is passed as null and left for the DAO query to resolve.
		return loadDetails(boTableQueryDao.getByDefCode(defCode, null));
	}

	@Override
	public BoTablePo getByDefCode(String defCode, Integer version) {
		return loadDetails(boTableQueryDao.getByDefCode(defCode, version));
	}

	@Override
	public List<BoTablePo> findByMainBodef() {
		List<BoTablePo> list = boTableQueryDao.findByMainBodef();
		for (BoTablePo table : list) {
			// loadDetails fills each element in place, so its return value is not needed here.
			loadDetails(table);
		}
		return list;
	}

	/**
	 * 加载根表的字段和子表，根表的路径为其ID。
	 */
	private BoTablePo loadDetails(BoTablePo table) {
		// A missing row yields null rather than an exception, and every public read here passes
		// that null on.
		if (BeanUtils.isEmpty(table)) {
			return null;
		}
		table.setPath(table.getId());
		loadColumnsAndSubs(table);
		return table;
	}

	private void loadColumnsAndSubs(BoTablePo table) {
		// Columns are loaded first because getColumnByName below searches this list for each
		// relation's fromColumn.
		table.setBoColumnList(boColumnQueryDao.findByTableId(table.getId()));

		List<BoTablePo> subTables = new ArrayList<BoTablePo>();
		for (BoTableRelPo rel : boTableRelDao.findByParentId(table.getId())) {
			BoTablePo sub = boTableQueryDao.get(rel.getSubId());
			// A relation that points at a table row which no longer exists is skipped, not added
			// as null.
			if (BeanUtils.isEmpty(sub)) {
				continue;
			}
			sub.setFkColumn(rel.getFkColumn());
			sub.setFromColumn(rel.getFromColumn());
			sub.setRelation(rel.getRelation());
			// A sub table's path is copied from the relation row rather than computed from the
			// parent's path.
			sub.setPath(rel.getPath());
			// 外键取值的父表字段
			sub.setFkRelColumn(getColumnByName(table, rel.getFromColumn()));
			loadColumnsAndSubs(sub);
			subTables.add(sub);
		}
		table.setSubTableList(subTables);
	}

	/**
	 * Matches names ignoring case, so fromColumn ID_ finds column id_; an empty name or no match
	 * gives null.
	 */
	private static BoColumnPo getColumnByName(BoTablePo table, String name) {
		if (StringUtil.isEmpty(name)) {
			return null;
		}
		for (BoColumnPo column : table.getBoColumnList()) {
			if (name.equalsIgnoreCase(column.getName())) {
				return column;
			}
		}
		return null;
	}

	@Override
	public BoTablePo convertBoTable(BoDefPo boDef) {
		return convert(boDef, null);
	}

	/**
	 * 定义转为表，子定义转为子表。已保存过表的定义沿用该表的ID，再次保存时更新该表。
	 */
	private BoTablePo convert(BoDefPo boDef, BoTablePo parent) {
		BoTablePo table = new BoTablePo();
		// Looking up a stored table by code and version decides whether its id is reused or a new
		// one is generated.
		BoTablePo stored = boTableQueryDao.getByDefCode(boDef.getCode(), boDef.getVersion());
		table.setId(BeanUtils.isEmpty(stored) ? UniqueIdUtil.getId() : stored.getId());

		// 外部对象的表名即编码，不建表
		if (BoType.OUT.getValue().equals(boDef.getBoType())) {
			table.setName(boDef.getCode());
			table.setIsExternal("Y");
		} else {
			// The prefix comes from configuration with the default T_, so code order gives table
			// name T_order.
			table.setName(AppUtil.getProperty("business.table.profix", "T_", true) + boDef.getCode());
			table.setIsExternal("N");
		}
		table.setDefCode(boDef.getCode());
		table.setDefVersion(boDef.getVersion());
		table.setDsAlias(boDef.getDsAlias());
		table.setComment(boDef.getName());
		table.setDesc(boDef.getDesc());

		List<BoColumnPo> columns = new ArrayList<BoColumnPo>();
		for (BoAttributePo attr : boDef.getAttrList()) {
			columns.add(convertColumn(attr, boDef, table));
		}
		table.setBoColumnList(columns);
		BoAttributePo pkAttr = boDef.getPkAttr();
		if (BeanUtils.isNotEmpty(pkAttr)) {
			table.setPkColumn(getFieldName(pkAttr));
		}

		// Path is set before sub definitions are converted because each child appends its id to
		// it: root 100, child 100.200, grandchild 100.200.300.
		if (parent == null) {
			table.setPath(table.getId());
		} else {
			table.setPath(parent.getPath() + "." + table.getId());
			table.setRelation(boDef.getRelation());
			BoAttributePo fkAttr = boDef.getAttr(boDef.getFk());
			if (BeanUtils.isNotEmpty(fkAttr)) {
				table.setFkColumn(getFieldName(fkAttr));
			}
			// Matched by attribute code with exact case, among the parent columns that were filled
			// before this table was converted.
			BoColumnPo fkRelColumn = getColumnByAttrCode(parent, boDef.getFromAttr());
			if (BeanUtils.isNotEmpty(fkRelColumn)) {
				table.setFromColumn(fkRelColumn.getName());
				table.setFkRelColumn(fkRelColumn);
			}
		}

		List<BoTablePo> subTables = new ArrayList<BoTablePo>();
		// A null or empty sub definition list gives an empty, non-null sub table list.
		if (BeanUtils.isNotEmpty(boDef.getSubDefList())) {
			for (BoDefPo subDef : boDef.getSubDefList()) {
				subTables.add(convert(subDef, table));
			}
		}
		table.setSubTableList(subTables);
		return table;
	}

	private static BoColumnPo convertColumn(BoAttributePo attr, BoDefPo boDef, BoTablePo table) {
		BoColumnPo column = new BoColumnPo();
		column.setName(getFieldName(attr));
		column.setAttrCode(attr.getCode());
		column.setDefId(boDef.getId());
		column.setTableId(table.getId());
		column.setTableName(table.getName());
		column.setColumnType(attr.getDataType());
		// varchar 的长度为字符数，number 的长度为整数位、精度为小数位
		if ("varchar".equals(attr.getDataType())) {
			column.setCharLen(attr.getAttrLength());
		} else if ("number".equals(attr.getDataType())) {
			column.setIntLen(attr.getAttrLength());
			column.setDecimalLen(attr.getPrecision());
		}
		column.setIsNull(attr.getIsNull());
		// The attribute code must be non-null, since equals is called on it; a code equal to the
		// definition's pk or fk code marks the column Y.
		column.setIsPk(attr.getCode().equals(boDef.getPk()) ? "Y" : "N");
		column.setIsFk(attr.getCode().equals(boDef.getFk()) ? "Y" : "N");
		// 空默认值即没有默认值，与读回的物理表字段一致
		column.setDefaultValue(StringUtil.isEmpty(attr.getDefValue()) ? null : attr.getDefValue());
		column.setComment(attr.getName());
		column.setDesc(attr.getDesc());
		return column;
	}

	/**
	 * 属性的字段名，没有时为属性编码。
	 */
	private static String getFieldName(BoAttributePo attr) {
		return StringUtil.isEmpty(attr.getFieldName()) ? attr.getCode() : attr.getFieldName();
	}

	private static BoColumnPo getColumnByAttrCode(BoTablePo table, String attrCode) {
		if (StringUtil.isEmpty(attrCode)) {
			return null;
		}
		for (BoColumnPo column : table.getBoColumnList()) {
			if (attrCode.equals(column.getAttrCode())) {
				return column;
			}
		}
		return null;
	}
}
