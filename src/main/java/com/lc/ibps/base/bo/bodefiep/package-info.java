/**
 * JAXB 映射：业务对象定义导入导出的 XML（根元素 tns:bodefs）。
 */
@XmlSchema(namespace = "http://www.bo-schema.example/ibps-bo-def", elementFormDefault = XmlNsForm.QUALIFIED)
package com.lc.ibps.base.bo.bodefiep;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
