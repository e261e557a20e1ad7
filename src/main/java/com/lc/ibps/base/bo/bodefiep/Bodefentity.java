/*
 * JAXB mapping of one bodefentity element, a single business object definition. Its scalar
 * settings are XML attributes, while options and the list of fields are child elements, written
 * options first and then each attribute, as propOrder fixes.
 */
package com.lc.ibps.base.bo.bodefiep;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 一个业务对象定义：基本信息为属性，options 为子元素（CDATA），字段为 attribute 子元素。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bodefentity", propOrder = {"options", "attribute"})
public class Bodefentity {
	// A child element rather than an XML attribute, so it can carry longer configuration text.
	protected String options;
	// Each Attribute is one repeated attribute child element, in document order.
	protected List<Attribute> attribute;
	@XmlAttribute(name = "tblName")
	protected String tblName;
	@XmlAttribute(name = "code")
	protected String code;
	@XmlAttribute(name = "name")
	protected String name;
	@XmlAttribute(name = "dataformat")
	protected String dataformat;
	@XmlAttribute(name = "boType")
	protected String boType;
	// Kept as the text written in the XML, not converted to a boolean.
	@XmlAttribute(name = "isCreateTable")
	protected String isCreateTable;
	@XmlAttribute(name = "pk")
	protected String pk;
	@XmlAttribute(name = "typeId")
	protected String typeId;
	@XmlAttribute(name = "dsAlias")
	protected String dsAlias;
	@XmlAttribute(name = "desc")
	protected String desc;

	public String getOptions() {
		return options;
	}

	// Creates the list on first call, so callers always get a list, empty when the XML had no
	// attribute elements, and can add to it.
	public List<Attribute> getAttribute() {
		if (attribute == null) {
			attribute = new ArrayList<Attribute>();
		}
		return attribute;
	}

	public String getTblName() {
		return tblName;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDataformat() {
		return dataformat;
	}

	public String getBoType() {
		return boType;
	}

	public String getIsCreateTable() {
		return isCreateTable;
	}

	public String getPk() {
		return pk;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public String getDesc() {
		return desc;
	}
}
