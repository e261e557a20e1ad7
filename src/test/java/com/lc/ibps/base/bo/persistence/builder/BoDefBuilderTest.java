/*
 * Checks BoDefBuilder against classpath JSON resources. It parses a definition document, builds a
 * definition from table metadata, rebuilds attributes from table models and flattens a definition
 * into tree nodes. It also checks that the repository's JSON load and parse round trip keeps the
 * parsed content, and that the XML format has no definition loader, parser or table strategy.
 * assertOrder holds the expectations for order-def.json and is applied both to the direct parse
 * and to the round-tripped copy. read is public so other builder tests can load the same
 * resources.
 */
package com.lc.ibps.base.bo.persistence.builder;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

import com.lc.ibps.base.bo.constants.BoStatus;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.vo.TreeVo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.strategy.BoTableStrategyFactory;
import com.lc.ibps.base.framework.table.model.Table;
import com.lc.ibps.test.BoContextTest;

public class BoDefBuilderTest extends BoContextTest {

	/**
	 * Reads a classpath resource whole as UTF-8 text; shared with BoTableBuilderTest for
	 * order-table.json.
	 */
	public static String read(String name) throws Exception {
		return StreamUtils.copyToString(new ClassPathResource(name).getInputStream(), StandardCharsets.UTF_8);
	}

	/** 校验 order-def.json 解析结果：长度/精度默认值、子对象及其关联属性。 */
	static void assertOrder(BoDefPo def) {
		assertEquals("order", def.getCode());
		assertEquals(BoStatus.ACTIVED.value(), def.getStatus());
		assertEquals(200, def.getAttr("id").getAttrLength());
		assertEquals("N", def.getAttr("id").getIsNull());
		assertEquals("Y", def.getAttr("title").getIsNull());
		assertEquals(50, def.getAttr("title").getAttrLength());
		assertEquals(12, def.getAttr("amount").getAttrLength());
		assertEquals(2, def.getAttr("amount").getPrecision());
		assertEquals(18, def.getAttr("qty").getAttrLength());
		assertEquals(0, def.getAttr("qty").getPrecision());
		assertEquals("yyyy/MM/dd", def.getAttr("created").getFormat());
		assertEquals(1, def.getSubDefList().size());
		BoDefPo item = def.getSubDefList().get(0);
		assertEquals("item", item.getCode());
		assertEquals("one2many", item.getRelation());
		assertEquals("orderId", item.getFk());
		// assertSame: the sub definition's foreign-key attribute must be the parent's own id
		// attribute object, not an equal copy.
		assertSame(def.getAttr("id"), item.getFkRelAttribute());
		assertEquals(2, item.getAttrList().size());
	}

	@Test
	public void parseDefinitionJsonAndWriteItBack() throws Exception {
		// The second argument is the save type; the next assertion shows it is stored on the
		// definition.
		BoDefPo def = BoDefBuilder.build(read("order-def.json"), "table");
		assertEquals("table", def.getSaveType());
		assertOrder(def);

		BoDefRepository repo = context.getBean(BoDefRepository.class);
		// Serialising to JSON and parsing back must pass the same checks, so lengths, precisions,
		// formats and the fk link survive the round trip.
		String json = repo.load(def, DataFormat.JSON);
		assertOrder(repo.parse(json, DataFormat.JSON));

		// An empty JSON array gives null rather than an empty definition.
		assertNull(BoDefBuilder.build("[]", "table"));
	}

	@Test
	public void xmlFormatHasNoDefinitionOrTableStrategy() {
		BoDefRepository repo = context.getBean(BoDefRepository.class);
		// For XML, load, parse and the table-strategy lookup all return null.
		assertNull(repo.load(new BoDefPo(), DataFormat.XML));
		assertNull(repo.parse("<a/>", DataFormat.XML));
		assertNull(BoTableStrategyFactory.get(DataFormat.XML));
	}

	@Test
	public void buildDefinitionFromTableMetadata() throws Exception {
		String json = read("order-table.json");
		// From table metadata, the code is the table name T_ORDER, the primary key maps to
		// attribute id, and the data format is json.
		BoDefPo def = BoDefBuilder.buildFromDB(json, "table");
		assertEquals("T_ORDER", def.getCode());
		assertEquals("id", def.getPk());
		assertEquals("json", def.getDataFormat());
		BoAttributePo no = def.getAttr("orderNo");
		assertEquals("ORDER_NO_", no.getFieldName());
		assertEquals(200, no.getAttrLength());
		// Attributes built from metadata get a generated id.
		assertNotNull(no.getId());
		BoDefPo item = def.getSubDefList().get(0);
		assertEquals("orderId", item.getFk());
		assertEquals("id", item.getFromAttr());
		assertNull(BoDefBuilder.buildFromDB("[]", "table"));

		// 按表模型（以定义 id 为键）替换属性
		BoTablePo table = BoTableBuilder.buildFromDB(json);
		// The definition ids are set to the table-model ids so that the map keys below match what
		// updateFromTable looks up.
		def.setId(table.getId());
		item.setId(table.getSubTableList().get(0).getId());
		Map<String, Table> tables = new HashMap<String, Table>();
		tables.put(table.getId(), table);
		tables.put(item.getId(), table.getSubTableList().get(0));
		// The attribute list is emptied first, so the three attributes checked next can only come
		// from the table model.
		def.setAttrList(new ArrayList<BoAttributePo>());
		BoDefBuilder.updateFromTable(def, tables);
		// The table model gives id a length of 64 and amount 10 with precision 2, replacing the
		// 200 the metadata build gave.
		assertEquals(3, def.getAttrList().size());
		assertEquals(64, def.getAttr("id").getAttrLength());
		assertEquals(10, def.getAttr("amount").getAttrLength());
		assertEquals(2, def.getAttr("amount").getPrecision());
		assertEquals("AMOUNT_", def.getAttr("amount").getFieldName());
		// The sub definition's attributes are replaced too; its second column maps to orderId.
		assertEquals("orderId", item.getAttrList().get(1).getCode());
	}

	@Test
	public void buildFieldTree() throws Exception {
		BoDefPo def = BoDefBuilder.build(read("order-def.json"), "table");
		// "0" becomes the parent id of the root table node.
		List<TreeVo> tree = BoDefBuilder.buildBoTree(def, "0");
		// The expected size is 10: one table node, six field nodes, one subTable node and two
		// subField nodes, in that order, so the subTable node sits at index 7 and the sub fields
		// at 8 and 9.
		assertEquals(1 + 6 + 1 + 2, tree.size());
		assertEquals("table", tree.get(0).getNodeType());
		assertEquals("0", tree.get(0).getParentId());
		assertEquals("field", tree.get(3).getNodeType());
		assertEquals("amount", tree.get(3).getCode());
		assertEquals("o1", tree.get(3).getParentId());
		// A numeric attribute such as amount gets the icon fa fa-number.
		assertEquals("fa fa-number", tree.get(3).getIcon());
		assertEquals("subTable", tree.get(7).getNodeType());
		assertEquals("o1", tree.get(7).getParentId());
		assertEquals("subField", tree.get(9).getNodeType());
		// Sub fields hang under i1 rather than o1 and carry the sub definition's code as boCode.
		assertEquals("i1", tree.get(9).getParentId());
		assertEquals("item", tree.get(9).getBoCode());
		// A null definition yields an empty list, not null.
		assertEquals(Collections.emptyList(), BoDefBuilder.buildBoTree(null, "0"));
	}
}
