/*
 * Models a business-object definition as an in-memory tree made of its own settings, its
 * attributes and its child definitions, where each child also carries how it links to its parent.
 * Lookups by code walk attrList or subDefList in order and return the first match, and getPkAttr
 * resolves the pk code through the same attribute lookup. The lists start empty and the getters
 * return them live, so changes made through a returned list change this definition.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.api.bo.model.IBoDef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务对象定义。fk、fromAttr、relation、fkRelAttribute 描述作为子对象时与父对象的关系；
 * tblName 取自物理表，versionCount、saveType 只在内存中使用。
 */
public class BoDefPo implements IBoDef, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 编码 */
	private String code;
	/** 名称 */
	private String name;
	/** 版本 */
	private Integer version;
	/** 版本数 */
	private Integer versionCount;
	/** 物理表名 */
	private String tblName;
	private String desc;
	/** 数据格式，如 json */
	private String dataFormat;
	/** 对象类型 */
	private String boType;
	/** 状态 */
	private String state;
	/** 是否启用 */
	private String status;
	/** 是否已建表 Y/N */
	private String isCreateTable;
	/** 数据源别名 */
	private String dsAlias;
	/** 数据源名称 */
	private String dsName;
	/** 主键属性编码 */
	private String pk;
	/** 分类ID */
	private String typeId;
	/** 选项 */
	private String options;
	/** 外键属性 */
	private String fk;
	/** 外键取值的父对象属性 */
	private String fromAttr;
	/** 与父对象的关系：一对一或一对多 */
	private String relation;
	/** 是否主对象 Y/N */
	private String isMain;
	/** 保存方式 */
	private String saveType;
	private Date createTime;
	/** 属性 */
	private List<BoAttributePo> attrList = new ArrayList<BoAttributePo>();
	/** 子对象定义 */
	private List<BoDefPo> subDefList = new ArrayList<BoDefPo>();
	/** 与父对象的关系记录（导出用） */
	private List<BoDefRelPo> boDefRelList = new ArrayList<BoDefRelPo>();
	/** 外键取值的父对象属性 */
	private BoAttributePo fkRelAttribute;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Integer getVersionCount() {
		return versionCount;
	}

	public void setVersionCount(Integer versionCount) {
		this.versionCount = versionCount;
	}

	public String getTblName() {
		return tblName;
	}

	public void setTblName(String tblName) {
		this.tblName = tblName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	public String getBoType() {
		return boType;
	}

	public void setBoType(String boType) {
		this.boType = boType;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsCreateTable() {
		return isCreateTable;
	}

	public void setIsCreateTable(String isCreateTable) {
		this.isCreateTable = isCreateTable;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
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

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}

	public String getSaveType() {
		return saveType;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public List<BoAttributePo> getAttrList() {
		return attrList;
	}

	/**
	 * The lookup methods iterate this list, so it must not be replaced with null.
	 */
	public void setAttrList(List<BoAttributePo> attrList) {
		this.attrList = attrList;
	}

	public List<BoDefPo> getSubDefList() {
		return subDefList;
	}

	public void setSubDefList(List<BoDefPo> subDefList) {
		this.subDefList = subDefList;
	}

	/**
	 * There is no setter for boDefRelList; callers fill it by adding to the list returned here.
	 */
	public List<BoDefRelPo> getBoDefRelList() {
		return boDefRelList;
	}

	public BoAttributePo getFkRelAttribute() {
		return fkRelAttribute;
	}

	public void setFkRelAttribute(BoAttributePo fkRelAttribute) {
		this.fkRelAttribute = fkRelAttribute;
	}

	/**
	 * 子对象定义，以编码为键。
	 */
	public Map<String, BoDefPo> getSubMap() {
		// A new map is built on every call, with keys in subDefList order. With duplicate codes
		// the later definition wins the value while the key keeps its first position, whereas
		// getSubDef returns the earlier one; a sub without a code goes in under the null key.
		Map<String, BoDefPo> map = new LinkedHashMap<String, BoDefPo>();
		for (BoDefPo sub : subDefList) {
			map.put(sub.getCode(), sub);
		}
		return map;
	}

	/**
	 * 按编码取子对象定义，没有时返回 null。
	 */
	public BoDefPo getSubDef(String code) {
		for (BoDefPo sub : subDefList) {
			// Because of the null check, a sub without a code is never matched, and
			// getSubDef(null) returns null.
			if (sub.getCode() != null && sub.getCode().equals(code)) {
				return sub;
			}
		}
		return null;
	}

	public boolean isSubDef(String code) {
		return getSubDef(code) != null;
	}

	/**
	 * There is no duplicate check, so adding a second sub with an existing code makes getSubDef
	 * and getSubMap return different definitions for that code.
	 */
	public void addSubDef(BoDefPo subDef) {
		subDefList.add(subDef);
	}

	/**
	 * 按编码取属性，没有时返回 null。
	 */
	public BoAttributePo getAttr(String code) {
		for (BoAttributePo attr : attrList) {
			// Same first-match rule as getSubDef; attributes with null codes are skipped.
			if (attr.getCode() != null && attr.getCode().equals(code)) {
				return attr;
			}
		}
		return null;
	}

	public boolean isAttr(String code) {
		return getAttr(code) != null;
	}

	/**
	 * 主键属性：编码等于 pk 的属性。
	 */
	public BoAttributePo getPkAttr() {
		// If pk is null this returns null, because no attribute with a null code can match.
		return getAttr(pk);
	}
}
