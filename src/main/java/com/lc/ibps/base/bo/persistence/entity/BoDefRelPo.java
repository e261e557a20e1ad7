package com.lc.ibps.base.bo.persistence.entity;

import java.io.Serializable;

/**
 * 业务对象定义与子对象定义的关系。
 */
public class BoDefRelPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 父对象定义ID */
	private String parentId;
	/** 子对象定义ID */
	private String subId;
	/** 子对象外键属性 */
	private String fk;
	/** 外键取值的父对象属性 */
	private String fromAttr;
	/** 关系：一对一或一对多 */
	private String relation;
	/** 由定义ID以点号连接的路径 */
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

	public String getFk() {
		return fk;
	}

	public void setFk(String fk) {
		this.fk = fk;
	}

	public String getFromAttr() {
		return fromAttr;
	}

	public void setFromAttr(String fromAttr) {
		this.fromAttr = fromAttr;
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

	/**
	 * Relations are the same when they are the same stored row, so a relation loaded again from
	 * the database equals the one already held. Without an id only the object itself is equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (id == null || !(obj instanceof BoDefRelPo)) {
			return false;
		}
		return id.equals(((BoDefRelPo) obj).getId());
	}

	@Override
	public int hashCode() {
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}
}
