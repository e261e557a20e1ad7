/*
 * JAXB mapping of one attribute element of the definition XML. Every value is an XML attribute
 * bound straight to its field, so the class needs only getters.
 */
package com.lc.ibps.base.bo.bodefiep;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 业务对象的一个字段，全部信息为 XML 属性。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attribute")
public class Attribute {
	@XmlAttribute(name = "code")
	protected String code;
	@XmlAttribute(name = "fieldName")
	protected String fieldName;
	@XmlAttribute(name = "name")
	protected String name;
	@XmlAttribute(name = "desc")
	protected String desc;
	@XmlAttribute(name = "datatype")
	protected String datatype;
	/**
	 * Kept as the raw text from the XML, not converted to a boolean.
	 */
	@XmlAttribute(name = "isnull")
	protected String isnull;
	@XmlAttribute(name = "defaultvalue")
	protected String defaultvalue;
	@XmlAttribute(name = "format")
	protected String format;
	/**
	 * Integer rather than int, so an attribute missing from the XML leaves null instead of 0; the
	 * same holds for precision.
	 */
	@XmlAttribute(name = "length")
	protected Integer length;
	@XmlAttribute(name = "precision")
	protected Integer precision;

	public String getCode() {
		return code;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getDatatype() {
		return datatype;
	}

	public String getIsnull() {
		return isnull;
	}

	public String getDefaultvalue() {
		return defaultvalue;
	}

	public String getFormat() {
		return format;
	}

	public Integer getLength() {
		return length;
	}

	public Integer getPrecision() {
		return precision;
	}
}
