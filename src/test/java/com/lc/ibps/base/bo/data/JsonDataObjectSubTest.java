/*
 * Builds a tst_order data object from JSON holding one address and two items, then reads and
 * rewrites those sub rows through getDataObject, getDataObjects, setDataObject, put and
 * setDataObjects. Fixture definitions are loaded before each test and removed after it.
 */
package com.lc.ibps.base.bo.data;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.api.bo.model.IDataObject;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.test.BoContextTest;
import com.lc.ibps.test.BoFixture;

/** Sub rows of a data object read and written as data objects of the sub-definitions. */
public class JsonDataObjectSubTest extends BoContextTest {
	private JdbcTemplate jdbc;
	private BoInstanceRepository repo;
	private IDataObject order;

	@Before
	public void setUp() {
		jdbc = context.getBean(JdbcTemplate.class);
		BoFixture.load(jdbc);
		repo = context.getBean(BoInstanceRepository.class);
		order = repo.getDataObjectByCode("tst_order");
		order.setData("{id:'o1',tst_addr:{id:'a1',city:'Rome'},tst_item:[{id:'i1',name:'pen'},{id:'i2',name:'ink'}]}");
	}

	@After
	public void tearDown() {
		BoFixture.clean(jdbc);
	}

	@Test
	public void subRowsAsDataObjects() {
		// A one-to-one sub row comes back typed by tst_addr, so its paths start with the sub code,
		// not with tst_order.
		IDataObject addr = order.getDataObject("tst_order.tst_addr");
		assertEquals("tst_addr", addr.getIboDef().getCode());
		assertEquals("Rome", addr.get("tst_addr.city"));
		// A path to a plain attribute gives null, and an unknown sub gives an empty list.
		assertNull(order.getDataObject("tst_order.id"));
		List<IDataObject> items = order.getDataObjects("tst_order.tst_item");
		assertEquals(2, items.size());
		assertEquals("ink", items.get(1).get("tst_item.name"));
		assertTrue(order.getDataObjects("tst_order.tst_none").isEmpty());

		addr.set("tst_addr.city", "Oslo");
		order.setDataObject("tst_order.tst_addr", addr);
		assertEquals("Oslo", order.getDataObject("tst_order.tst_addr").get("tst_addr.city"));

		IDataObject cup = repo.getDataObjectByCode("tst_item", "{name:'cup'}");
		// put on a one-to-many path appends: two items become three, with cup at index 2.
		order.put("tst_order.tst_item", cup);
		items = order.getDataObjects("tst_order.tst_item");
		assertEquals(3, items.size());
		assertEquals("cup", items.get(2).get("tst_item.name"));

		// the rows written back read as maps for saving
		Map<?, ?> map = (Map<?, ?>) order.instData2Map().get("tst_order");
		assertEquals("Oslo", ((Map<?, ?>) map.get("tst_addr")).get("city"));
		assertEquals("cup", ((Map<?, ?>) ((List<?>) map.get("tst_item")).get(2)).get("name"));

		// setDataObjects replaces the whole list, so three items become one.
		order.setDataObjects("tst_order.tst_item", Arrays.asList(cup));
		assertEquals(1, order.getDataObjects("tst_order.tst_item").size());
	}
}
