/*
 * Runs BoTable against the tst_order fixture definitions and checks the physical tables seen
 * through ITableMeta, the bo_table, bo_column and bo_table_rel metadata read through
 * BoTableRepository or SQL, and the table names written back to the definitions. Fixtures are
 * loaded before each test and removed after it. save builds from the tst_order definition, columns
 * indexes live columns by name, and count runs a single-integer query.
 */
package com.lc.ibps.base.bo.domain;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.persistence.builder.BoTableBuilder;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.test.BoContextTest;
import com.lc.ibps.test.BoFixture;

public class BoTableTest extends BoContextTest {
	private JdbcTemplate jdbc;
	private BoTableRepository tables;
	private ITableMeta meta;

	@Before
	public void setUp() {
		jdbc = context.getBean(JdbcTemplate.class);
		tables = context.getBean(BoTableRepository.class);
		meta = context.getBean(ITableMeta.class);
		BoFixture.load(jdbc);
	}

	@After
	public void tearDown() {
		BoFixture.clean(jdbc);
	}

	private void save() {
		context.getBean(BoTable.class).save(context.getBean(BoDefRepository.class).getByCode("tst_order"));
	}

	private Map<String, Column> columns(String table) throws Exception {
		Map<String, Column> map = new HashMap<String, Column>();
		for (Column c : meta.getColumnsByTableName(table)) {
			// Physical names are lower case because PostgresTableOperator leaves them unquoted, so
			// lookups use id_ while the metadata keeps ID_.
			map.put(c.getName(), c);
		}
		return map;
	}

	private int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	@Test
	public void saveCreatesMetadataAndTables() throws Exception {
		save();
		Map<String, Column> order = columns("T_tst_order");
		assertEquals(5, order.size());
		assertEquals("Y", order.get("id_").getIsPk());
		assertEquals(Integer.valueOf(64), order.get("order_no_").getCharLen());
		assertEquals(Integer.valueOf(10), order.get("amount_").getIntLen());
		assertEquals(Integer.valueOf(2), order.get("amount_").getDecimalLen());
		// The live column reports the PostgreSQL type timestamp rather than the generic date.
		assertEquals("timestamp", order.get("order_date_").getColumnType());
		assertEquals(5, columns("T_tst_item").size());
		assertTrue(meta.isTableExist("T_tst_addr"));

		// 定义读回各级表名
		BoDefPo def = context.getBean(BoDefRepository.class).getByCode("tst_order");
		// Physical names are T_ followed by the definition code, at every level.
		assertEquals("T_tst_order", def.getTblName());
		assertEquals("T_tst_item", def.getSubDef("tst_item").getTblName());

		BoTablePo table = tables.getByDefCode("tst_order");
		assertEquals("T_tst_order", table.getName());
		// The metadata keeps upper-case column names even though the physical columns are lower
		// case.
		assertEquals("ID_", table.getPkColumn());
		assertEquals(5, table.getBoColumnList().size());
		assertEquals(2, table.getSubTableList().size());
		BoTablePo addr = table.getSubTableByName("T_tst_addr");
		assertEquals("FK_", addr.getFkColumn());
		assertEquals("ID_", addr.getFromColumn());
		assertEquals("one2one", addr.getRelation());
		// A sub table's path is the parent table id, a dot, and its own id.
		assertEquals(table.getId() + "." + addr.getId(), addr.getPath());
		assertEquals("ID_", addr.getFkRelColumn().getName());
		// Version 1 maps to the same table, and a version with no table gives null.
		assertEquals(table.getId(), tables.getByDefCode("tst_order", 1).getId());
		assertNull(tables.getByDefCode("tst_order", 2));
		assertEquals(2, tables.getById(table.getId()).getSubTableList().size());
		// 属性-字段行指向所建的表
		assertEquals(table.getId(), jdbc.queryForObject("SELECT table_id FROM bo_attr_column WHERE id = 'tst_c_o2'", String.class));
		assertEquals(addr.getId(), jdbc.queryForObject("SELECT table_id FROM bo_attr_column WHERE id = 'tst_c_a3'", String.class));
		// Among the main tables listed, exactly one tst table appears, the order table, so sub
		// tables are not listed as main.
		int mains = 0;
		for (BoTablePo t : tables.findByMainBodef()) {
			if (t.getName().startsWith("T_tst_")) {
				mains++;
				assertEquals(table.getId(), t.getId());
			}
		}
		assertEquals(1, mains);
	}

	@Test
	public void secondSaveAddsAndAltersColumnsButRefusesTypeChange() throws Exception {
		save();
		// Adds a varchar(50) remark to the order and a number price of length 8 to the item.
		jdbc.update("INSERT INTO bo_attr (id, def_id, code, data_type, is_null, attr_length, sn) VALUES ('tst_a_o6', 'tst_d_order', 'remark', 'varchar', 'Y', 50, 6)");
		jdbc.update("INSERT INTO bo_attr_column (id, def_id, attr_code, field_name) VALUES ('tst_c_o6', 'tst_d_order', 'remark', 'REMARK_')");
		jdbc.update("INSERT INTO bo_attr (id, def_id, code, data_type, is_null, attr_length, sn) VALUES ('tst_a_i6', 'tst_d_item', 'price', 'number', 'Y', 8, 6)");
		jdbc.update("INSERT INTO bo_attr_column (id, def_id, attr_code, field_name) VALUES ('tst_c_i6', 'tst_d_item', 'price', 'PRICE_')");
		// Widens order_no_ to 128, makes it not null and gives it the default x.
		jdbc.update("UPDATE bo_attr SET attr_length = 128, is_null = 'N', def_value = 'x' WHERE id = 'tst_a_o2'");
		// 再次保存时新增的子定义建表
		jdbc.update("INSERT INTO bo_def (id, code, version, pk) VALUES ('tst_d_note', 'tst_note', 1, 'id')");
		jdbc.update("INSERT INTO bo_attr (id, def_id, code, data_type, is_null, attr_length, sn) VALUES"
				+ " ('tst_a_n1', 'tst_d_note', 'id', 'varchar', 'N', 64, 1), ('tst_a_n2', 'tst_d_note', 'fk', 'varchar', 'Y', 64, 2)");
		jdbc.update("INSERT INTO bo_attr_column (id, def_id, attr_code, field_name) VALUES ('tst_c_n1', 'tst_d_note', 'id', 'ID_'), ('tst_c_n2', 'tst_d_note', 'fk', 'FK_')");
		jdbc.update("INSERT INTO bo_def_rel (id, parent_id, sub_id, fk, from_attr, relation, path)"
				+ " VALUES ('tst_r_note', 'tst_d_order', 'tst_d_note', 'fk', 'id', 'one2many', 'tst_d_order.tst_d_note')");
		// The second save creates the new note table, adds the two columns, and alters order_no_
		// in place.
		save();
		assertEquals(2, columns("T_tst_note").size());
		Column orderNo = columns("T_tst_order").get("order_no_");
		assertEquals("N", orderNo.getIsNull());
		assertEquals("x", orderNo.getDefaultValue());
		assertEquals(Integer.valueOf(50), columns("T_tst_order").get("remark_").getCharLen());
		assertEquals(Integer.valueOf(128), orderNo.getCharLen());
		assertEquals(Integer.valueOf(8), columns("T_tst_item").get("price_").getIntLen());
		// The Java string holds a backslash before the underscore, which escapes it in LIKE so
		// that only codes beginning with tst_ match; the trailing parenthesis closes the subquery
		// it is appended to.
		String where = " WHERE def_code LIKE 'tst\\_%')";
		// Four tables: order, address, item and the new note.
		assertEquals(4, count("SELECT count(*) FROM bo_table WHERE def_code LIKE 'tst\\_%'"));
		assertEquals(3, count("SELECT count(*) FROM bo_table_rel WHERE parent_id IN (SELECT id FROM bo_table" + where));
		// 17 columns: order 5+1, item 5+1, address 3 and note 2.
		assertEquals(17, count("SELECT count(*) FROM bo_column WHERE table_id IN (SELECT id FROM bo_table" + where));
		assertEquals(128, count("SELECT char_len FROM bo_column WHERE name = 'ORDER_NO_' AND table_id IN (SELECT id FROM bo_table" + where));

		// Turning the numeric amount into varchar is refused with BoBaseException, and the live
		// column stays numeric.
		jdbc.update("UPDATE bo_attr SET data_type = 'varchar', attr_length = 20 WHERE id = 'tst_a_o3'");
		try {
			save();
			fail();
		} catch (BoBaseException e) {
			// 元数据随之回滚
		}
		assertEquals("numeric", columns("T_tst_order").get("amount_").getColumnType());
		assertEquals(0, count("SELECT count(*) FROM bo_column WHERE column_type = 'varchar' AND name = 'AMOUNT_' AND table_id IN (SELECT id FROM bo_table" + where));
	}

	@Test
	public void renamedColumnKeepsItsDataAndDroppedSubsLoseTheirLinks() throws Exception {
		// 属性编码等于原字段名时，改字段名即改名
		jdbc.update("INSERT INTO bo_attr (id, def_id, code, data_type, is_null, attr_length, sn) VALUES ('tst_a_o6', 'tst_d_order', 'NOTE_', 'varchar', 'Y', 50, 6)");
		// The first save creates note_, which receives a row of data before the mapping to MEMO_
		// is added.
		save();
		jdbc.update("INSERT INTO t_tst_order (id_, note_) VALUES ('o1', 'kept')");
		jdbc.update("INSERT INTO bo_attr_column (id, def_id, attr_code, field_name) VALUES ('tst_c_o6', 'tst_d_order', 'NOTE_', 'MEMO_')");
		save();
		// The value survives, so the column was renamed rather than dropped and re-added.
		assertEquals("kept", jdbc.queryForObject("SELECT memo_ FROM t_tst_order", String.class));
		assertFalse(columns("T_tst_order").containsKey("note_"));

		BoDefPo def = context.getBean(BoDefRepository.class).getByCode("tst_order");
		// Clearing the sub-definitions and saving removes the main table's relation rows.
		def.getSubDefList().clear();
		context.getBean(BoTable.class).save(def);
		assertEquals(0, count("SELECT count(*) FROM bo_table_rel WHERE parent_id = ?", tables.getByDefCode("tst_order").getId()));
	}

	@Test
	public void metadataOnlySavesAndDelete() throws Exception {
		// 由表元数据构建的外部表（没有属性字段对应行）
		BoTablePo po = BoTableBuilder.buildFromDB("[{tableName:'tst_ext',pk:'ID_',fk:'',attrs:[{code:'ID_',dataType:'varchar'}],"
				+ "subBoDefs:[{tableName:'tst_ext_item',pk:'ID_',fk:'FK_',fromAttr:'ID_',relation:'one2many',"
				+ "attrs:[{code:'ID_',dataType:'varchar'},{code:'FK_',dataType:'varchar'}]}]}]");
		// saveFromDB writes metadata only, so no physical tst_ext table exists.
		context.getBean(BoTable.class).saveFromDB(po);
		assertFalse(meta.isTableExist("tst_ext"));
		BoTablePo stored = tables.getById(po.getId());
		assertEquals(1, stored.getSubTableList().size());
		String itemId = stored.getSubTableByName("tst_ext_item").getId();

		BoTable domain = context.getBean(BoTable.class);
		// An unknown id alongside a real one does not stop the deletion of the real table's row,
		// columns and relations.
		domain.deleteByIds(po.getId(), "tst_nope");
		assertNull(tables.getById(po.getId()));
		assertEquals(0, count("SELECT count(*) FROM bo_column WHERE table_id = ?", po.getId()));
		assertEquals(0, count("SELECT count(*) FROM bo_table_rel WHERE parent_id = ?", po.getId()));
		// 子表行不随主表删除，可单独删除
		assertEquals(2, tables.getById(itemId).getBoColumnList().size());
		domain.delete(itemId);
		assertNull(tables.getById(itemId));

		// 外部对象：表名即编码，只写元数据不建表
		jdbc.update("DELETE FROM bo_table WHERE def_code LIKE 'tst\\_%'");
		// Old metadata is removed first and the definitions are marked OUT, so the save below
		// treats them as external.
		jdbc.update("UPDATE bo_def SET bo_type = 'OUT' WHERE id LIKE 'tst\\_%'");
		save();
		assertEquals("Y", tables.getByDefCode("tst_order").getIsExternal());
		assertNotNull(tables.getByDefCode("tst_order").getSubTableByName("tst_item"));
		assertFalse(meta.isTableExist("tst_order") || meta.isTableExist("T_tst_order") || meta.isTableExist("T_tst_item"));
	}
}
