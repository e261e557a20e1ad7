/*
 * JAXB mapping of the bodefs root element, holding all definition entities followed by all
 * relations, in that order in the XML.
 */
package com.lc.ibps.base.bo.bodefiep;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 根元素：业务对象定义列表及其关系列表。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bodefs", propOrder = {"bodefentity", "bodefrel"})
public class Bodefs {
	protected List<Bodefentity> bodefentity;
	protected List<Bodefrel> bodefrel;

	// Both getters create their list lazily, so a document without entities or relations yields
	// empty lists rather than null.
	public List<Bodefentity> getBodefentity() {
		if (bodefentity == null) {
			bodefentity = new ArrayList<Bodefentity>();
		}
		return bodefentity;
	}

	public List<Bodefrel> getBodefrel() {
		if (bodefrel == null) {
			bodefrel = new ArrayList<Bodefrel>();
		}
		return bodefrel;
	}
}
