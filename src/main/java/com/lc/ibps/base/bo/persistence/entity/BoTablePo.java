/*
 * Represents a physical business-object table as a tree of its columns and sub tables, and for a
 * sub table also its link to the parent table. It implements the framework Table interface by
 * exposing boColumnList as getColumnList and by building primary and foreign key lists from the Y
 * flags on each BoColumnPo. The scalar fields match the bo_table columns that BoTableQueryDaoImpl
 * loads, while fromColumn, relation, path, parentId and the lists are not filled by that query.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 业务对象的物理表。fkColumn、fromColumn、relation、path 描述作为子表时与父表的关系；
 * parentId 是保存子表数据时父记录的外键值，不保存。
 */
public class BoTablePo implements Table, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 表名 */
	private String name;
	/** 业务对象编码 */
	private String defCode;
	/** 业务对象版本 */
	private Integer defVersion;
	private String desc;
	/** 表注释 */
	private String comment;
	/** 主键字段 */
	private String pkColumn;
	/** 外键字段 */
	private String fkColumn;
	/** 是否外部表 Y/N */
	private String isExternal;
	/**
	 * BoTableDaoImpl's UPDATE leaves create_time out, so setting this only has an effect on
	 * insert.
	 */
	private Date createTime;
	/** 数据源别名 */
	private String dsAlias;
	/** 外键取值的父表字段 */
	private String fromColumn;
	/** 与父表的关系：一对一或一对多 */
	private String relation;
	/** 由表ID以点号连接的路径 */
	private String path;
	/** 父记录的外键值 */
	private String parentId;
	/** 子表 */
	private List<BoTablePo> subTableList = new ArrayList<BoTablePo>();
	/** 字段 */
	private List<BoColumnPo> boColumnList = new ArrayList<BoColumnPo>();
	/** 外键取值的父表字段（fromColumn 对应的字段） */
	private BoColumnPo fkRelColumn;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefCode() {
		return defCode;
	}

	public void setDefCode(String defCode) {
		this.defCode = defCode;
	}

	public Integer getDefVersion() {
		return defVersion;
	}

	public void setDefVersion(Integer defVersion) {
		this.defVersion = defVersion;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPkColumn() {
		return pkColumn;
	}

	public void setPkColumn(String pkColumn) {
		this.pkColumn = pkColumn;
	}

	public String getFkColumn() {
		return fkColumn;
	}

	public void setFkColumn(String fkColumn) {
		this.fkColumn = fkColumn;
	}

	public String getIsExternal() {
		return isExternal;
	}

	public void setIsExternal(String isExternal) {
		this.isExternal = isExternal;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getFromColumn() {
		return fromColumn;
	}

	public void setFromColumn(String fromColumn) {
		this.fromColumn = fromColumn;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public List<BoTablePo> getSubTableList() {
		return subTableList;
	}

	public void setSubTableList(List<BoTablePo> subTableList) {
		this.subTableList = subTableList;
	}

	public List<BoColumnPo> getBoColumnList() {
		return boColumnList;
	}

	public void setBoColumnList(List<BoColumnPo> boColumnList) {
		this.boColumnList = boColumnList;
	}

	public BoColumnPo getFkRelColumn() {
		return fkRelColumn;
	}

	public void setFkRelColumn(BoColumnPo fkRelColumn) {
		this.fkRelColumn = fkRelColumn;
	}

	/**
	 * 字段列表，与 getBoColumnList 是同一个列表，经它删除的字段也从 boColumnList 中删除。
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<Column> getColumnList() {
		// The raw cast hands out the same list, so only BoColumnPo instances may be added through
		// it, because getPrimayKey, getForeignKey and users of getBoColumnList read the elements
		// as BoColumnPo.
		return (List) boColumnList;
	}

	/**
	 * 主键字段（isPk 为 Y）。
	 */
	public List<Column> getPrimayKey() {
		// A new list is built on every call, in column order; a table with no column flagged
		// exactly "Y" gets an empty list, never null.
		List<Column> pks = new ArrayList<Column>();
		for (BoColumnPo column : boColumnList) {
			if ("Y".equals(column.getIsPk())) {
				pks.add(column);
			}
		}
		return pks;
	}

	/**
	 * 外键字段（isFk 为 Y）。
	 */
	public List<Column> getForeignKey() {
		// Same rule as getPrimayKey, applied to isFk.
		List<Column> fks = new ArrayList<Column>();
		for (BoColumnPo column : boColumnList) {
			if ("Y".equals(column.getIsFk())) {
				fks.add(column);
			}
		}
		return fks;
	}

	/**
	 * 按表名（忽略大小写）取直接子表，没有时返回 null。
	 */
	public BoTablePo getSubTableByName(String name) {
		for (BoTablePo sub : subTableList) {
			// Only direct children are searched and the first match wins; a null name never
			// matches, because equalsIgnoreCase(null) is false.
			if (sub.getName() != null && sub.getName().equalsIgnoreCase(name)) {
				return sub;
			}
		}
		return null;
	}
}
