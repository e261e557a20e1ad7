/*
 * Checks BoTableBuilder.buildFromDB on the order-table.json metadata: an external table model with
 * an id, columns carrying key, null and length flags plus their owner's id, and a sub table with
 * its own id and foreign-key column. It then grafts a hand-made grandchild under the sub table and
 * checks that buildTableMap flattens the whole tree by definition code, keeping the same
 * instances.
 */
package com.lc.ibps.base.bo.persistence.builder;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.test.BoContextTest;

public class BoTableBuilderTest extends BoContextTest {

	@Test
	public void buildTableModelFromTableMetadata() throws Exception {
		BoTablePo table = BoTableBuilder.buildFromDB(BoDefBuilderTest.read("order-table.json"));
		assertEquals("Y", table.getIsExternal());
		assertEquals("T_ORDER", table.getName());
		assertEquals("T_ORDER", table.getDefCode());
		assertEquals("Order", table.getComment());
		assertNotNull(table.getId());

		// Columns keep metadata order: index 0 is the key column, 1 is the order number and 2 is
		// amount.
		BoColumnPo id = table.getBoColumnList().get(0);
		assertEquals("Y", id.getIsPk());
		assertEquals("N", id.getIsFk());
		assertEquals("N", id.getIsNull());
		assertEquals(Integer.valueOf(64), id.getCharLen());
		assertEquals(table.getId(), id.getTableId());
		BoColumnPo no = table.getBoColumnList().get(1);
		assertEquals("N", no.getIsPk());
		assertEquals(Integer.valueOf(200), no.getCharLen());
		BoColumnPo amount = table.getBoColumnList().get(2);
		assertEquals(Integer.valueOf(10), amount.getIntLen());
		assertEquals(Integer.valueOf(2), amount.getDecimalLen());

		BoTablePo item = table.getSubTableList().get(0);
		assertEquals("Y", item.getIsExternal());
		assertEquals("ORDER_ID_", item.getFkColumn());
		BoColumnPo fk = item.getBoColumnList().get(1);
		assertEquals("Y", fk.getIsFk());
		assertEquals("N", fk.getIsPk());
		assertEquals("T_ITEM", fk.getTableName());
		// Each column carries the id of the table it belongs to, and the sub table gets an id
		// distinct from its parent's.
		assertEquals(item.getId(), fk.getTableId());
		assertNotEquals(table.getId(), item.getId());

		// A grandchild with only a definition code is enough for buildTableMap, which must descend
		// past the first level.
		BoTablePo grand = new BoTablePo();
		grand.setDefCode("T_PART");
		item.getSubTableList().add(grand);
		Map<String, BoTablePo> map = BoTableBuilder.buildTableMap(table);
		// Three entries, one per table in the tree; assertSame shows the map values are the
		// original objects.
		assertEquals(3, map.size());
		assertSame(grand, map.get("T_PART"));
		assertSame(table, map.get("T_ORDER"));
		assertSame(item, map.get("T_ITEM"));
	}
}
