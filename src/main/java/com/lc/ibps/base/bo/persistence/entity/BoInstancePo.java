/*
 * Stores a business-data instance as one text blob tied to a definition and version, with fields
 * matching the bo_instance columns that BoInstanceDaoImpl writes and BoInstanceQueryDaoImpl reads
 * by property name.
 */
package com.lc.ibps.base.bo.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 以实例方式保存的业务数据（整块数据）。
 */
public class BoInstancePo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 业务对象定义ID */
	private String defId;
	/** 业务数据 */
	private String instData;
	/** 版本 */
	private Integer version;
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getInstData() {
		return instData;
	}

	public void setInstData(String instData) {
		this.instData = instData;
	}

	/**
	 * Boxed Integer, so a missing version is written and read as SQL NULL rather than 0.
	 */
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
