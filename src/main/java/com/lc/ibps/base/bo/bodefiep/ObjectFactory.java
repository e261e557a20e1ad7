/*
 * Lets JAXB build the namespaced bodefs root element around a Bodefs value; the namespace matches
 * the one declared for the package.
 */
package com.lc.ibps.base.bo.bodefiep;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB 注册类，声明根元素 bodefs。
 */
@XmlRegistry
public class ObjectFactory {
	private static final QName BODEFS_QNAME = new QName("http://www.bo-schema.example/ibps-bo-def", "bodefs");

	@XmlElementDecl(namespace = "http://www.bo-schema.example/ibps-bo-def", name = "bodefs")
	public JAXBElement<Bodefs> createBodefs(Bodefs value) {
		// A null scope makes this a global element declaration.
		return new JAXBElement<Bodefs>(BODEFS_QNAME, Bodefs.class, null, value);
	}
}
