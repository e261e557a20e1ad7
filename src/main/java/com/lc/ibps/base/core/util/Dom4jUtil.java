/*
 * Serializes a dom4j Document to an indented XML string.
 */
package com.lc.ibps.base.core.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * dom4j 工具。
 */
public class Dom4jUtil {
	/**
	 * 把文档输出为格式化的 XML 字符串（UTF-8）。
	 */
	public static String docToString(Document doc) {
		OutputFormat format = OutputFormat.createPrettyPrint();
		// The StringWriter holds characters, so UTF-8 only sets the encoding named in the XML
		// declaration.
		format.setEncoding("UTF-8");
		StringWriter out = new StringWriter();
		try {
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(doc);
			writer.close();
		} catch (IOException e) {
			// IOException is rethrown unchecked so callers need no throws clause.
			throw new UncheckedIOException(e);
		}
		return out.toString();
	}
}
