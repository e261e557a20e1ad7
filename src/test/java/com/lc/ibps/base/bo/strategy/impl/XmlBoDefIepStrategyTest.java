/*
 * Checks XML import and export of business object definitions. The first test builds an order
 * definition from a JSON fixture and writes it with its first sub-definition to XML through load.
 * It then edits that text and parses it back, checking ids, state, attributes and the relation.
 * The second test feeds text that parse must refuse with BoBaseException. Both tests fetch the
 * strategy bean from the shared Spring context.
 */
package com.lc.ibps.base.bo.strategy.impl;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.lc.ibps.api.bo.constants.BoState;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.persistence.builder.BoDefBuilder;
import com.lc.ibps.base.bo.persistence.builder.BoDefBuilderTest;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;
import com.lc.ibps.test.BoContextTest;

public class XmlBoDefIepStrategyTest extends BoContextTest {

	@Test
	public void importDefinitionsFromXml() throws Exception {
		XmlBoDefIepStrategy strategy = context.getBean(XmlBoDefIepStrategy.class);
		BoDefPo order = BoDefBuilder.build(BoDefBuilderTest.read("order-def.json"), "table");
		List<BoDefPo> defs = new ArrayList<BoDefPo>();
		defs.add(order);
		// The first sub-definition is added as its own entry, so load writes two definitions and
		// parse must return two.
		defs.add(order.getSubDefList().get(0));
		// load 写出的格式；去掉 id 属性的长度，再加上关系（load 需从库中取定义才写关系）
		String xml = strategy.load(defs).replaceFirst(" length=\"200\"", "").replace("</tns:bodefs>",
				"<tns:bodefrel path=\"order.item\" fk=\"orderId\" fromAttr=\"id\" relation=\"one2many\"/></tns:bodefs>");

		BoDefImpExpVo vo = strategy.parse(xml);
		assertEquals(2, vo.getBoDefList().size());
		BoDefPo imported = vo.getBoDefList().get(0);
		assertEquals("order", imported.getCode());
		assertNotNull(imported.getId());
		assertNotEquals("o1", imported.getId());
		assertNotEquals(imported.getId(), vo.getBoDefList().get(1).getId());
		assertEquals(BoState.EXIST.getValue(), imported.getState());
		assertEquals(6, imported.getAttrList().size());
		// Length 200 is still expected although the first length="200" attribute was cut from the
		// XML, so parse supplies that length when the attribute is absent.
		assertEquals(200, imported.getAttr("id").getAttrLength());
		assertEquals("N", imported.getAttr("id").getIsNull());
		assertEquals(12, imported.getAttr("amount").getAttrLength());
		assertEquals(2, imported.getAttr("amount").getPrecision());
		assertEquals(0, imported.getAttr("qty").getPrecision());
		assertEquals("yyyy/MM/dd", imported.getAttr("created").getFormat());
		assertEquals("base", imported.getAttr("created").getType());
		assertEquals("item", vo.getBoDefList().get(1).getCode());

		// The relation can only come from the bodefrel element spliced in before parse, and each
		// of its four attributes must come back unchanged.
		BoDefRelPo rel = vo.getBoDefRelList().get(0);
		assertEquals("order.item", rel.getPath());
		assertEquals("orderId", rel.getFk());
		assertEquals("id", rel.getFromAttr());
		assertEquals("one2many", rel.getRelation());
	}

	@Test
	public void textThatIsNotTheSchemaXmlIsRefused() {
		XmlBoDefIepStrategy strategy = context.getBean(XmlBoDefIepStrategy.class);
		// The second text is well-formed XML with the right root and namespace but holds no
		// definitions, and it must be refused just like non-XML text.
		String[] bad = { "not xml",
				"<tns:bodefs xmlns:tns=\"http://www.bo-schema.example/ibps-bo-def\"/>" };
		for (String xml : bad) {
			try {
				strategy.parse(xml);
				// fail throws AssertionError, not BoBaseException, so it escapes the catch below
				// and fails the test.
				fail("accepted: " + xml);
			} catch (BoBaseException e) {
				// expected
			}
		}
	}
}
