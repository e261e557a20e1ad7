/*
 * Runs BoInstance.saveDataObject and removeDataObject against the tst_* fixture definitions in
 * three modes: table writes the physical tables, instance writes JSON rows into bo_instance, and
 * all writes both. Fixtures are loaded before each test and removed after it. Most tests first
 * create the physical tables with BoTable.save, then check stored rows through rows, whose ORDER
 * BY 1 keeps the printed order stable.
 */
package com.lc.ibps.base.bo.domain;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.api.bo.model.IDataObject;
import com.lc.ibps.api.bo.vo.BoResultVo;
import com.lc.ibps.base.bo.data.JsonDataObject;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.test.BoContextTest;
import com.lc.ibps.test.BoFixture;

/** Saving data objects to the physical tables and instance rows, and removing them. */
public class BoInstanceTest extends BoContextTest {
	/**
	 * Order o1 has one address and two items; amount 12.5 reads back as 12.50 from the two-decimal
	 * column.
	 */
	private static final String ORDER = "{id:'o1',orderNo:'N1',amount:12.5,tst_addr:{id:'a1',city:'Rome'},"
			+ "tst_item:[{id:'i1',name:'pen',qty:2},{id:'i2',name:'ink',qty:1}]}";
	/**
	 * substring(1) drops the opening brace so the date options splice into the field objects of
	 * FORM: "{name:'orderDate'," plus it gives {name:'orderDate',field_type:'date_picker',...}.
	 */
	private static final String DATE = "{field_type:'date_picker',field_options:{datefmt_type:'custom',datefmt:'yyyy/MM/dd'}}";
	/**
	 * orderNo draws from the identity tst_no, while orderDate and the item table's itemDate use
	 * the custom yyyy/MM/dd format.
	 */
	private static final String FORM = "{fields:[{name:'orderNo',field_type:'auto_number',field_options:{identity:'tst_no'}},"
			+ "{name:'orderDate'," + DATE.substring(1) + ",{name:'tst_item',field_type:'table',field_options:{columns:[{name:'itemDate',"
			+ DATE.substring(1) + "]}}]}";
	private JdbcTemplate jdbc;

	@Before
	public void setUp() {
		jdbc = context.getBean(JdbcTemplate.class);
		BoFixture.load(jdbc);
	}

	@After
	public void tearDown() {
		BoFixture.clean(jdbc);
	}

	private void createTables() {
		context.getBean(BoTable.class).save(context.getBean(BoDefRepository.class).getByCode("tst_order"));
	}

	private static JsonDataObject order(String json) {
		return data("tst_order", json);
	}

	private static JsonDataObject data(String code, String json) {
		JsonDataObject data = (JsonDataObject) context.getBean(BoInstanceRepository.class).getDataObjectByCode(code);
		data.setData(json);
		return data;
	}

	private BoResultVo save(String mode, IDataObject data) {
		return context.getBean(BoInstance.class).saveDataObject(mode, data);
	}

	/**
	 * table may carry a WHERE clause, as the bo_instance check below does.
	 */
	private String rows(String table, String columns) {
		return jdbc.queryForList("SELECT " + columns + " FROM " + table + " ORDER BY 1").toString();
	}

	@Test
	public void tableModeInsertsThenUpdates() {
		createTables();
		BoResultVo result = save("table", order(ORDER));
		assertEquals("add", result.getAction());
		assertEquals("o1", result.getResultId());
		assertEquals("[{id_=o1, order_no_=N1, amount_=12.50}]", rows("t_tst_order", "id_, order_no_, amount_"));
		assertEquals("[{id_=a1, fk_=o1, city_=Rome}]", rows("t_tst_addr", "*"));
		assertEquals("[{id_=i1, fk_=o1, name_=pen}, {id_=i2, fk_=o1, name_=ink}]", rows("t_tst_item", "id_, fk_, name_"));

		// Saving the same id again updates, and the sub rows are replaced: address a1 gives way to
		// a2, and both items give way to a single cup row whose generated id is left out of the
		// check.
		result = save("table", order("{id:'o1',orderNo:'N2',amount:7,tst_addr:{id:'a2',city:'Oslo'},tst_item:[{name:'cup'}]}"));
		assertEquals("upd", result.getAction());
		assertEquals("[{id_=o1, order_no_=N2, amount_=7.00}]", rows("t_tst_order", "id_, order_no_, amount_"));
		assertEquals("[{id_=a2, fk_=o1, city_=Oslo}]", rows("t_tst_addr", "*"));
		assertEquals("[{fk_=o1, name_=cup}]", rows("t_tst_item", "fk_, name_"));
	}

	@Test
	public void jsonNullIsStoredBlank() {
		createTables();
		// JSON null is stored as an empty string, not as SQL NULL, which would print as
		// order_no_=null.
		save("table", order("{id:'o9',orderNo:null,tst_item:[{id:'l1',name:null,qty:5}]}"));
		assertEquals("[{order_no_=}]", rows("t_tst_order", "order_no_"));
		assertEquals("[{name_=}]", rows("t_tst_item", "name_"));
	}

	@Test
	public void keysThatDifferByLevel() {
		context.getBean(BoTable.class).save(context.getBean(BoDefRepository.class).getByCode("tst_pkg"));
		// Each level has its own key name: pid, bid and iid.
		String pkg = "{pid:'p1',tst_box:[{bid:'b1',tst_itm:[{iid:'t1'},{iid:'t2'}]},{bid:'b2',tst_itm:[{iid:'t3'}]}]}";
		save("table", data("tst_pkg", pkg));
		assertEquals("upd", save("table", data("tst_pkg", pkg)).getAction());
		IDataObject loaded = context.getBean(BoInstanceRepository.class).getDataObject("table", "p1", "tst_pkg");
		// boxRef of each item is filled with its box's key, b1 here.
		assertEquals("b1", loaded.get("tst_pkg.tst_box[0].tst_itm[1].boxRef"));
		assertEquals("t3", loaded.get("tst_pkg.tst_box[1].tst_itm[0].iid"));
		context.getBean(BoInstance.class).removeDataObject("table", "tst_pkg", new String[] { "p1" });
		// Removing p1 empties all three levels, so three empty lists concatenate to [][][].
		assertEquals("[][][]", rows("t_tst_pkg", "*") + rows("t_tst_box", "*") + rows("t_tst_itm", "*"));
	}

	@Test
	public void emptyRelationValueLoadsNoSubRows() {
		// Points the box relation at label, which the inserted p1 row leaves unset, so no sub rows
		// are looked up and tst_box stays null rather than empty.
		jdbc.update("UPDATE bo_def_rel SET from_attr = 'label' WHERE id = 'tst_r_box'");
		context.getBean(BoTable.class).save(context.getBean(BoDefRepository.class).getByCode("tst_pkg"));
		jdbc.update("INSERT INTO t_tst_pkg (pid_) VALUES ('p1')");
		IDataObject loaded = context.getBean(BoInstanceRepository.class).getDataObject("table", "p1", "tst_pkg");
		assertEquals("p1", loaded.get("tst_pkg.pid"));
		assertNull(loaded.get("tst_pkg.tst_box"));
	}

	@Test
	public void numberKeysFindTheirRows() {
		context.getBean(BoTable.class).save(context.getBean(BoDefRepository.class).getByCode("tst_num"));
		// A numeric key of 43 is found again from the string id "43" when loading and when
		// removing.
		save("table", data("tst_num", "{nid:43,tst_nsub:[{sid:'s1'},{sid:'s2'}]}"));
		IDataObject loaded = context.getBean(BoInstanceRepository.class).getDataObject("table", "43", "tst_num");
		assertEquals(2, ((List<?>) loaded.get("tst_num.tst_nsub")).size());
		context.getBean(BoInstance.class).removeDataObject("table", "tst_num", new String[] { "43" });
		assertEquals("[][]", rows("t_tst_num", "*") + rows("t_tst_nsub", "*"));
	}

	@Test
	public void instanceModeAddsThenUpdates() {
		createTables();
		JsonDataObject data = order(ORDER);
		BoResultVo result = save("instance", data);
		assertEquals("add", result.getAction());
		// Instance mode generates its own id rather than using the JSON id.
		String id = result.getResultId();
		assertNotNull(id);
		data.set("tst_order.orderNo", "N2");
		// Saving the same object again updates its instance; the count below confirms a single
		// bo_instance row.
		assertEquals("upd", save("instance", data).getAction());
		assertEquals("N2", context.getBean(BoInstanceRepository.class).getDataObject("instance", id, "tst_order").get("tst_order.orderNo"));
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT count(*) FROM bo_instance WHERE def_id = 'tst_d_order'", Integer.class));

		// all mode writes both a t_tst_order row and an instance whose inst_data holds N3.
		result = save("all", order("{id:'o2',orderNo:'N3'}"));
		assertEquals("all", result.getSaveMode());
		assertEquals("[{id_=o2, order_no_=N3}]", rows("t_tst_order", "id_, order_no_"));
		assertTrue(jdbc.queryForObject("SELECT inst_data FROM bo_instance WHERE id = ?", String.class, result.getResultId()).contains("N3"));
	}

	@Test
	public void formOptionsDrawNumbersAndRewriteDates() {
		createTables();
		JsonDataObject data = order("{id:'o1',orderDate:'2024/03/05',tst_item:[{id:'i1',itemDate:'2024/03/06'}]}");
		data.setFormOptions(FORM);
		// The first save draws 1 for the empty orderNo and rewrites both dates to yyyy-MM-dd
		// HH:mm:ss; the timestamp columns print with a trailing .0.
		save("table", data);
		assertEquals("1", data.get("tst_order.orderNo"));
		assertEquals("2024-03-05 00:00:00", data.get("tst_order.orderDate"));
		assertEquals("[{order_no_=1, order_date_=2024-03-05 00:00:00.0}]", rows("t_tst_order", "order_no_, order_date_"));
		assertEquals("[{item_date_=2024-03-06 00:00:00.0}]", rows("t_tst_item", "item_date_"));

		// a number already there is kept, none drawn
		data = order("{id:'o2',orderNo:'N7'}");
		data.setFormOptions(FORM);
		save("table", data);
		assertEquals("N7", data.get("tst_order.orderNo"));

		// a save that fails hands its number back
		data = order("{id:'o3',tenantId:'" + String.format("%065d", 0) + "'}");
		data.setFormOptions(FORM);
		try {
			save("table", data);
			fail("too long a tenant id stored");
		} catch (BoBaseException e) {
			// expected
		}
		data = order("{id:'o4'}");
		data.setFormOptions(FORM);
		save("instance", data);
		// o1 drew 1, o2 kept N7, and o3 drew 2 but handed it back when its save failed, so o4
		// draws 2 again.
		assertEquals("2", data.get("tst_order.orderNo"));
	}

	@Test
	public void noPhysicalTableIsRefused() {
		// Without createTables, both saving and removing must throw BoBaseException; fail throws
		// AssertionError, which the catch does not swallow.
		for (int i = 0; i < 2; i++) {
			try {
				if (i == 0) {
					save("table", order(ORDER));
				} else {
					context.getBean(BoInstance.class).removeDataObject("table", "tst_order", new String[] { "o1" });
				}
				fail("no physical table accepted");
			} catch (BoBaseException e) {
				// expected
			}
		}
	}

	@Test
	public void removeDeletesRowsSubRowsAndInstances() {
		createTables();
		save("table", order(ORDER));
		save("table", order("{id:'o2',tst_addr:{id:'a2'},tst_item:[{id:'i3'}]}"));
		save("table", order("{id:'o3',tst_item:[{id:'i4'}]}"));
		String instId = save("instance", order(ORDER)).getResultId();

		BoInstance instance = context.getBean(BoInstance.class);
		// The unknown id o9 is ignored, while o1 is removed together with its address and items.
		instance.removeDataObject("table", "tst_order", new String[] { "o1", "o9" });
		assertEquals("[{id_=o2}, {id_=o3}]", rows("t_tst_order", "id_"));
		assertEquals("[{id_=a2}]", rows("t_tst_addr", "id_"));
		assertEquals("[{id_=i3}, {id_=i4}]", rows("t_tst_item", "id_"));

		// Removes the table rows of o2 and o3 and the instance instId in one call, leaving all
		// four stores empty.
		instance.removeDataObject("all", "tst_order", 1, new String[] { "o2", "o3", instId });
		assertEquals("[][][][]", rows("t_tst_order", "id_") + rows("t_tst_addr", "id_") + rows("t_tst_item", "id_")
				+ rows("bo_instance WHERE def_id = 'tst_d_order'", "id"));
	}
}
