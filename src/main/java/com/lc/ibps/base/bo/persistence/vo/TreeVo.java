/*
 * Holds one node of a business object tree as eight string fields that are set only through the
 * constructor and read only through getters, so a node cannot change after it is built; parentId
 * holds the id of another node.
 */
package com.lc.ibps.base.bo.persistence.vo;

/**
 * 业务对象树的节点：对象定义或属性。
 */
public class TreeVo {

	private String id;
	private String name;
	private String code;
	private String parentId;
	/** 节点类型：table 或属性的数据类型 */
	private String type;
	/** table、subTable、field、subField */
	private String nodeType;
	/** 所属业务对象编码 */
	private String boCode;
	private String icon;

	/**
	 * All eight parameters are Strings, so arguments passed in the wrong order, such as type and
	 * nodeType swapped, still compile.
	 */
	public TreeVo(String id, String name, String code, String parentId, String type, String nodeType, String boCode, String icon) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.parentId = parentId;
		this.type = type;
		this.nodeType = nodeType;
		this.boCode = boCode;
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getParentId() {
		return parentId;
	}

	public String getType() {
		return type;
	}

	public String getNodeType() {
		return nodeType;
	}

	public String getBoCode() {
		return boCode;
	}

	public String getIcon() {
		return icon;
	}
}
