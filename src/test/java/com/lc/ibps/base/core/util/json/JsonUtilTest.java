/*
 * Checks that JsonUtil accepts lenient JSON with unquoted keys and single quotes, tells objects
 * from arrays, and falls back to defaults on empty, null, missing or unparsable values.
 */
package com.lc.ibps.base.core.util.json;

import static org.junit.Assert.*;

import org.junit.Test;

import com.lc.ibps.test.BoContextTest;

import net.sf.json.JSONObject;

public class JsonUtilTest extends BoContextTest {

	@Test
	public void lenientParsingAndDefaults() {
		assertTrue(JsonUtil.isJsonObject("{a:'x',b:[1]}"));
		assertFalse(JsonUtil.isJsonObject("[1]"));
		assertTrue(JsonUtil.isJsonArray("[{a:1}]"));
		assertFalse(JsonUtil.isJsonArray("{a:1}"));
		assertTrue(JsonUtil.isNotJson("abc"));
		assertFalse(JsonUtil.isNotJson("{}"));
		assertEquals("x", JsonUtil.getMapFromJson("{a:'x'}").get("a"));

		JSONObject obj = JSONObject.fromObject("{s:'',n:null,len:'50',bad:'x'}");
		// An empty string counts as absent, so the default "d" is returned.
		assertEquals("d", JsonUtil.getString(obj, "s", "d"));
		assertEquals("d", JsonUtil.getString(obj, "missing", "d"));
		// A JSON null gives null without a default.
		assertNull(JsonUtil.getString(obj, "n"));
		assertEquals(50, JsonUtil.getInt(obj, "len"));
		// Non-numeric text gives 0, as a missing key does.
		assertEquals(0, JsonUtil.getInt(obj, "bad"));
		assertEquals(0, JsonUtil.getInt(obj, "missing"));
		assertTrue(JsonUtil.isEmpty(JSONObject.fromObject("{}")));
	}
}
