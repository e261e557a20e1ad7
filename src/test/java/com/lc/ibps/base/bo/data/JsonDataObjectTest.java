/*
 * Exercises path access and typed getters of a JsonDataObject whose definition is built from
 * order-def.json in table mode, without loading definitions from the database. Each test gets a
 * fresh object from the context, prepared by newDataObject.
 */
package com.lc.ibps.base.bo.data;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.persistence.builder.BoDefBuilder;
import com.lc.ibps.base.bo.persistence.builder.BoDefBuilderTest;
import com.lc.ibps.test.BoContextTest;

public class JsonDataObjectTest extends BoContextTest {
	private JsonDataObject data;

	@Before
	public void newDataObject() throws Exception {
		data = context.getBean(JsonDataObject.class);
		data.setIboDef(BoDefBuilder.build(BoDefBuilderTest.read("order-def.json"), "table"));
		// After init the string attributes read as empty strings and item already holds one row,
		// which readAndChangeByPath relies on.
		data.init();
	}

	@Test
	public void readAndChangeByPath() {
		assertEquals("", data.get("order.title"));
		assertEquals(1, ((List<?>) data.get("order.item")).size());
		assertEquals("", data.get("order.item[0].orderId"));

		data.set("order.title", "Pens");
		data.set("order.item[0].id", "r1");
		assertEquals("Pens", data.getString("order.title"));
		// The $ prefix addresses the same root as order.
		assertEquals("r1", data.get("$.item[0].id"));

		// Removal deletes the key from the JSON text, not just its value, so qty no longer appears
		// in getData.
		data.removeKeyAndValue("order.qty");
		assertNull(data.get("order.qty"));
		assertFalse(data.getData().contains("qty"));

		Map<String, Object> map = data.instData2Map();
		Map<?, ?> order = (Map<?, ?>) map.get("order");
		assertEquals("Pens", order.get("title"));
		assertEquals("r1", ((Map<?, ?>) ((List<?>) order.get("item")).get(0)).get("id"));
	}

	@Test
	public void typedGetters() throws Exception {
		// The grouping comma is accepted: "1,234" reads as 1234 in every integer and float getter.
		data.set("order.amount", "1,234");
		assertEquals(Integer.valueOf(1234), data.getInt("order.amount"));
		assertEquals(Long.valueOf(1234), data.getLong("order.amount"));
		assertEquals(Float.valueOf(1234f), data.getFloat("order.amount"));
		assertEquals(Short.valueOf((short) 1234), data.getShort("order.amount"));
		// 空值读为 0 / false
		assertEquals(Integer.valueOf(0), data.getInt("order.qty"));
		assertEquals(Long.valueOf(0), data.getLong("order.qty"));
		assertEquals(Float.valueOf(0f), data.getFloat("order.qty"));
		assertEquals(Short.valueOf((short) 0), data.getShort("order.qty"));
		assertFalse(data.getBoolean("order.paid"));
		// Upper-case TRUE still reads as true.
		data.set("order.paid", "TRUE");
		assertTrue(data.getBoolean("order.paid"));

		// 日期按属性的格式解析；不符合格式时抛 BoBaseException
		assertNull(data.getDate("order.created"));
		data.set("order.created", "2024/03/05");
		// Compared as a formatted day, so the check does not depend on the time part of the parsed
		// Date.
		assertEquals("2024-03-05", new SimpleDateFormat("yyyy-MM-dd").format(data.getDate("order.created")));
		data.set("order.created", "2024-03-05");
		try {
			data.getDate("order.created");
			fail("bad date accepted");
		} catch (BoBaseException e) {
			// expected
		}
	}
}
