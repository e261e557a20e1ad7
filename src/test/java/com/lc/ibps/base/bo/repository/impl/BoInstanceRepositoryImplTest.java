/*
 * Tests BoInstanceRepository on the fixture's tst_order definition, which has a one-to-one
 * tst_addr and a one-to-many tst_item. It checks the empty template object, merging given JSON or
 * map data, and the rules for merging sub rows. Objects saved through BoInstance to physical
 * tables or as instances are read back, and a version attribute is read from the row. ORDER is the
 * shared sample; order() sets it directly onto a template object so merge tests start from known
 * rows.
 */
package com.lc.ibps.base.bo.repository.impl;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.api.bo.model.IDataObject;
import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.test.BoContextTest;
import com.lc.ibps.test.BoFixture;

/** Data objects made from a definition, and saved ones loaded back. */
public class BoInstanceRepositoryImplTest extends BoContextTest {
	/**
	 * Sub data sits under the sub definition codes: a single object for the one-to-one tst_addr
	 * and an array for the one-to-many tst_item.
	 */
	private static final String ORDER = "{id:'o1',orderNo:'N1',amount:12.5,tst_addr:{id:'a1',city:'Rome'},"
			+ "tst_item:[{id:'i1',name:'pen',qty:2},{id:'i2',name:'ink',qty:1}]}";
	private JdbcTemplate jdbc;
	private BoInstanceRepository repo;

	@Before
	public void setUp() {
		jdbc = context.getBean(JdbcTemplate.class);
		BoFixture.load(jdbc);
		repo = context.getBean(BoInstanceRepository.class);
	}

	@After
	public void tearDown() {
		BoFixture.clean(jdbc);
	}

	/** The order as given, without a merge into the template. */
	private IDataObject order() {
		IDataObject data = repo.getDataObjectByCode("tst_order");
		data.setData(ORDER);
		return data;
	}

	/**
	 * Renders each row as "id name qty" and sorts the list, so comparisons ignore row order;
	 * missing values print as null.
	 */
	private static String rows(List<?> items) {
		List<String> list = new ArrayList<String>();
		for (Object item : items) {
			Map<?, ?> row = (Map<?, ?>) item;
			list.add(row.get("id") + " " + row.get("name") + " " + row.get("qty"));
		}
		Collections.sort(list);
		return list.toString();
	}

	@Test
	public void emptyObjectHoldsTemplate() {
		IDataObject latest = repo.getDataObjectByCode("tst_order");
		IDataObject v1 = repo.getDataObjectByCode("tst_order", 1);
		for (IDataObject data : new IDataObject[] { latest, v1 }) {
			assertEquals("tst_d_order", data.getDefId());
			// The template holds an empty string for every attribute, including the one-to-one sub
			// object and a first tst_item row.
			assertEquals("", data.get("tst_order.orderNo"));
			assertEquals("", data.get("tst_order.tst_addr.city"));
			assertEquals("", data.get("tst_order.tst_item[0].name"));
		}
		assertNull(repo.getDataObjectByCode("tst_none"));
		assertNull(repo.getDataObjectByCode("tst_none", "{id:'x'}"));
		// An unknown version gives null when no data is passed, but a BoBaseException once data is
		// passed.
		assertNull(repo.getDataObjectByCode("tst_order", 9));
		try {
			repo.getDataObjectByCode("tst_order", 9, "{id:'x'}");
			fail("unknown version accepted");
		} catch (BoBaseException e) {
			// expected
		}
	}

	@Test
	public void givenDataIsMerged() {
		IDataObject data = repo.getDataObjectByCode("tst_order", 1, ORDER);
		assertEquals("N1", data.get("tst_order.orderNo"));
		assertEquals("Rome", data.get("tst_order.tst_addr.city"));
		// tenantId is absent from ORDER, so it keeps the template's empty string.
		assertEquals("", data.get("tst_order.tenantId"));
		// the data may also come as a map, wrapped under the definition code
		BoDefPo def = context.getBean(BoDefRepository.class).getByCode("tst_order");
		// The map is wrapped under the definition code, and the third argument becomes the
		// object's attrName.
		IDataObject fromDef = repo.getDataObjectFromDefData(def,
				Collections.singletonMap("tst_order", Collections.singletonMap("orderNo", "N2")), "order");
		assertEquals("N2", fromDef.get("tst_order.orderNo"));
		assertEquals("order", fromDef.getAttrName());

		// merged into an object holding rows i1 and i2: attributes replaced; sub rows matched by key:
		// same key merged, missing key dropped, a key the rows lack not added, rows without key added
		data = order();
		repo.mergerDataObject(data, "{orderNo:'N3',tst_addr:{id:'a1',city:'Oslo'},"
				+ "tst_item:[{id:'i2',name:'INK'},{id:'i3',name:'cup'},{name:'new'}]}");
		assertEquals("N3", data.get("tst_order.orderNo"));
		assertEquals("a1", data.get("tst_order.tst_addr.id"));
		assertEquals("Oslo", data.get("tst_order.tst_addr.city"));
		// From i1 and i2: i1 is dropped, i2 keeps qty 1 and takes the name INK, i3 is not added,
		// and the row without id comes in with null id and qty.
		assertEquals("[i2 INK 1, null new null]", rows((List<?>) data.get("tst_order.tst_item")));
		// another key replaces the one-to-one row whole
		repo.mergerDataObject(data, "{tst_addr:{id:'a2'}}");
		assertEquals("a2", data.get("tst_order.tst_addr.id"));
		// city is gone because the new key replaced the whole address row instead of merging
		// fields.
		assertNull(data.get("tst_order.tst_addr.city"));

		try {
			repo.mergerDataObject(data, "not json");
			fail("text that is not JSON accepted");
		} catch (BoBaseException e) {
			// expected
		}
		// A failed merge leaves the values from the earlier merges in place.
		assertEquals("N3", data.get("tst_order.orderNo"));
	}

	@Test
	public void savedObjectLoadsBack() {
		BoDefPo def = context.getBean(BoDefRepository.class).getByCode("tst_order");
		// Saving the definition comes before the "table" save, which writes rows into the
		// definition's tables.
		context.getBean(BoTable.class).save(def);
		BoInstance instance = context.getBean(BoInstance.class);
		instance.saveDataObject("table", order());
		// The same order is saved again as an instance; the returned result id is used to load it
		// back below.
		String instId = instance.saveDataObject("instance", order()).getResultId();

		IDataObject latest = repo.getDataObject("table", "o1", "tst_order");
		IDataObject v1 = repo.getDataObject("table", "o1", "tst_order", 1);
		for (IDataObject data : new IDataObject[] { latest, v1 }) {
			Map<?, ?> order = (Map<?, ?>) data.instData2Map().get("tst_order");
			assertEquals("N1", order.get("orderNo"));
			assertEquals(12.5, ((Number) order.get("amount")).doubleValue(), 0);
			// The reloaded address row carries fk set to the parent id o1.
			assertEquals("o1", ((Map<?, ?>) order.get("tst_addr")).get("fk"));
			assertEquals("Rome", ((Map<?, ?>) order.get("tst_addr")).get("city"));
			assertEquals(2, ((List<?>) order.get("tst_item")).size());
			// The definition has no version attribute here, so version reads 0;
			// versionIsReadFromTheRow shows the contrast.
			assertEquals(0, data.getVersion());
		}
		assertEquals("o1", v1.getId());
		// no such row: an empty object
		assertEquals("{}", repo.getDataObject("table", "o9", "tst_order").getData());
		assertNull(repo.getDataObject("table", "o1", "tst_none"));
		assertNull(repo.getDataObject("table", "o1", "tst_order", 9));

		for (IDataObject data : new IDataObject[] { repo.getDataObject("instance", instId, "tst_order"),
				repo.getDataObject("instance", instId, "tst_order", 1) }) {
			assertEquals(instId, data.getId());
			assertEquals("Rome", data.get("tst_order.tst_addr.city"));
			// Instance data keeps item order, so i2 is still the second row.
			assertEquals("i2", data.get("tst_order.tst_item[1].id"));
		}
	}

	@Test
	public void versionIsReadFromTheRow() {
		// Adds a numeric version attribute mapped to VERSION_ before the definition is saved, so
		// the saved tables include that column.
		jdbc.update("INSERT INTO bo_attr (id, def_id, code, name, data_type, is_null, attr_length, precision, sn)"
				+ " VALUES ('tst_a_o6', 'tst_d_order', 'version', 'Version', 'number', 'Y', 10, 0, 6)");
		jdbc.update("INSERT INTO bo_attr_column (id, def_id, attr_code, field_name) VALUES ('tst_c_o6', 'tst_d_order', 'version', 'VERSION_')");
		context.getBean(BoTable.class).save(context.getBean(BoDefRepository.class).getByCode("tst_order"));
		BoInstance instance = context.getBean(BoInstance.class);
		instance.saveDataObject("table", repo.getDataObjectByCode("tst_order", "{id:'o1'}"));
		IDataObject saved = repo.getDataObject("table", "o1", "tst_order");
		// The first save gives version 1 and saving the loaded object again gives 2, so each save
		// of an existing row raises the version by one.
		assertEquals(1, saved.getVersion());
		instance.saveDataObject("table", saved);
		assertEquals(2, repo.getDataObject("table", "o1", "tst_order", 1).getVersion());
	}
}
