/*
 * Holds one row of bo_table_rel: a parent table, a sub table, the sub table's foreign key column
 * and the parent column its value comes from, the relation kind and the dotted path.
 * BoTableRelDaoImpl maps these fields to snake_case columns by name, assigns the id itself on
 * create, and uses path to delete whole subtrees by prefix.
 */
package com.lc.ibps.base.bo.persistence.entity;

import java.io.Serializable;

/**
 * 物理表与子表的关系。
 */
public class BoTableRelPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 父表ID */
	private String parentId;
	/** 子表ID */
	private String subId;
	/** 子表外键字段 */
	private String fkColumn;
	/** 外键取值的父表字段 */
	private String fromColumn;
	/** 关系：一对一或一对多 */
	private String relation;
	/** 由表ID以点号连接的路径 */
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public String getFkColumn() {
		return fkColumn;
	}

	public void setFkColumn(String fkColumn) {
		this.fkColumn = fkColumn;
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
}
