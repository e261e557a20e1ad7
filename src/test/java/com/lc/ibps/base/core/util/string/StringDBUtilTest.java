package com.lc.ibps.base.core.util.string;

import static org.junit.Assert.*;

import org.junit.Test;

import com.lc.ibps.test.BoContextTest;

public class StringDBUtilTest extends BoContextTest {

	@Test
	public void columnNameToFieldName() {
		assertEquals("orderNo", StringDBUtil.dbFieldToField("order_no_"));
		assertEquals("id", StringDBUtil.dbFieldToField("ID_"));
		assertEquals("createTimeA", StringDBUtil.dbFieldToField("CREATE_TIME_A"));
		assertEquals("name", StringDBUtil.dbFieldToField("name"));
		assertEquals("", StringDBUtil.dbFieldToField(""));
	}
}
