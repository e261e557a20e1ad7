package com.lc.ibps.base.bo.persistence.data;

import static org.junit.Assert.*;

import org.junit.Test;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

/** The data object beside the fuller one in base.bo.data: data stored under the code, array elements and nested keys. */
public class JsonDataObjectTest {

	@Test
	public void storesWritesAndRemovesByPath() {
		BoDefPo def = new BoDefPo();
		def.setCode("order");
		JsonDataObject data = new JsonDataObject();
		data.setIboDef(def);
		data.setInstData("{order:{no:'N1'}}");
		assertEquals("N1", data.get("order.no"));
		// 没有编码键时整串保存
		data.setInstData("{no:'N2'}");
		assertEquals("N2", data.get("order.no"));
		data.setData("{tags:['x','y'],items:[{part:{qty:1,size:2}}]}");

		data.set("order.tags[1]", "z");
		assertEquals("z", data.get("order.tags[1]"));
		data.removeKeyAndValue("order.items.part.qty");
		assertNull(data.get("order.items[0].part.qty"));
		assertEquals(2, data.get("order.items[0].part.size"));
	}
}
