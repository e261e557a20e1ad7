package com.lc.ibps.base.core.util;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * JAXB 工具。
 */
public class JAXBUtil {
	/**
	 * 用 ObjectFactory 所在包的 JAXB 上下文把 XML 解析为对象（通常是 JAXBElement）。
	 */
	public static Object unmarshall(String xml, Class<?> objectFactoryClass) throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(objectFactoryClass);
		return context.createUnmarshaller().unmarshal(new StringReader(xml));
	}
}
