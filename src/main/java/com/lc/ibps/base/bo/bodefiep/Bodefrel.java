/*
 * JAXB mapping of one bodefrel element linking definitions; all four values are XML attributes.
 */
package com.lc.ibps.base.bo.bodefiep;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 业务对象之间的关系，path 为以点分隔的对象 code。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bodefrel")
public class Bodefrel {
	/**
	 * A child two levels down reads like root.child, one definition code per segment.
	 */
	@XmlAttribute(name = "path")
	protected String path;
	@XmlAttribute(name = "fk")
	protected String fk;
	@XmlAttribute(name = "fromAttr")
	protected String fromAttr;
	@XmlAttribute(name = "relation")
	protected String relation;

	public String getPath() {
		return path;
	}

	public String getFk() {
		return fk;
	}

	public String getFromAttr() {
		return fromAttr;
	}

	/**
	 * Relation kind as text from the XML.
	 */
	public String getRelation() {
		return relation;
	}
}
