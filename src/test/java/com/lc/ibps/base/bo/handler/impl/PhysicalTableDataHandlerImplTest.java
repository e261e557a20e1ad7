/*
 * Tests the handler that builds parameterised query SQL for a business-object main table and its
 * sub tables. setUp loads the fixture and saves the tst_order definition through BoTable. It then
 * inserts two orders under tenants t1 and t2 and three item rows, and fetches the handler and the
 * table model. Each test runs the generated SQL with its generated parameters through JdbcTemplate
 * and compares the first column of each result row. Tenant mode and the signed-in user come only
 * from system properties. signIn sets them and tearDown clears them, so one test's sign-in cannot
 * leak into the next.
 */
package com.lc.ibps.base.bo.handler.impl;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.api.bo.vo.SqlMapVo;
import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.test.BoContextTest;
import com.lc.ibps.test.BoFixture;

/** Query SQL for a main row and for sub rows, limited to the user's tenants in tenant mode. */
public class PhysicalTableDataHandlerImplTest extends BoContextTest {
	/**
	 * Every key signIn sets; tearDown clears each one, so tests that never sign in run with tenant
	 * mode off.
	 */
	private static final String[] USER = { "tenant.enabled", "current.user.id", "current.user.super", "current.user.tenantIds" };
	private JdbcTemplate jdbc;
	private PhysicalTableDataHandler handler;
	private BoTablePo table;

	@Before
	public void setUp() {
		jdbc = context.getBean(JdbcTemplate.class);
		BoFixture.load(jdbc);
		// The definition is saved before the inserts below, which write into t_tst_order and
		// t_tst_item.
		context.getBean(BoTable.class).save(context.getBean(BoDefRepository.class).getByCode("tst_order"));
		// Order o1 belongs to tenant t1 and o2 to tenant t2; the tenant test depends on this
		// split.
		jdbc.update("INSERT INTO t_tst_order (id_, order_no_, tenant_id_) VALUES ('o1', 'N1', 't1'), ('o2', 'N2', 't2')");
		// fk_ ties i1 and i2 to o1 and i3 to o2, so a sub query keyed by o1 should return exactly
		// two rows.
		jdbc.update("INSERT INTO t_tst_item (id_, fk_, name_) VALUES ('i1', 'o1', 'pen'), ('i2', 'o1', 'ink'), ('i3', 'o2', 'cup')");
		handler = context.getBean(PhysicalTableDataHandler.class);
		table = context.getBean(BoTableRepository.class).getByDefCode("tst_order");
	}

	@After
	public void tearDown() {
		for (String key : USER) {
			System.clearProperty(key);
		}
		// Properties are cleared first, then the fixture rows are removed.
		BoFixture.clean(jdbc);
	}

	/** The first column of each row the query finds. */
	private List<Object> run(SqlMapVo sqlMap) {
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> row : jdbc.queryForList(sqlMap.getSql(), sqlMap.getParam())) {
			// Spring's queryForList maps keep column order, so this picks the first selected
			// column, which the tests compare with ids.
			found.add(row.values().iterator().next());
		}
		return found;
	}

	/**
	 * Turns tenant mode on for user u1; isSuper and tenantIds are stored as given, so a blank
	 * tenant list stays blank.
	 */
	private static void signIn(String isSuper, String tenantIds) {
		System.setProperty("tenant.enabled", "true");
		System.setProperty("current.user.id", "u1");
		System.setProperty("current.user.super", isSuper);
		System.setProperty("current.user.tenantIds", tenantIds);
	}

	@Test
	public void queriesBindTheKey() {
		SqlMapVo main = handler.genSqlMap(table, "o1");
		// The key must travel as a bound parameter in getParam, never as text inside the SQL.
		assertFalse(main.getSql().contains("o1"));
		assertEquals(Arrays.<Object> asList("o1"), run(main));
		// The test relies on index 1 of the sub-table list being tst_item, and the next assertion
		// guards that.
		BoTablePo items = table.getSubTableList().get(1);
		assertEquals("tst_item", items.getDefCode());
		// The three-argument form with false is the one used for sub tables; it keys on the parent
		// id o1.
		SqlMapVo sub = handler.genSqlMap(items, "o1", false);
		assertFalse(sub.getSql().contains("o1"));
		assertEquals(Arrays.<Object> asList("i1", "i2"), run(sub));
	}

	@Test
	public void tenantModeLimitsTheMainQuery() {
		// With only tenant t2 allowed, o1 (tenant t1) is filtered out and o2 is still found.
		signIn("false", "t2");
		assertEquals(Arrays.asList(), run(handler.genSqlMap(table, "o1")));
		assertEquals(Arrays.<Object> asList("o2"), run(handler.genSqlMap(table, "o2")));
		// sub rows are not limited
		assertEquals(2, run(handler.genSqlMap(table.getSubTableList().get(1), "o1", false)).size());
		// a super user, or nobody signed in, sees every tenant
		signIn("true", "t2");
		// A super user with the same t2 list gets o1 back, so the tenant filter is skipped.
		assertEquals(Arrays.<Object> asList("o1"), run(handler.genSqlMap(table, "o1")));
		// Tenant mode stays on, but with no user id the query is not limited.
		System.clearProperty("current.user.id");
		assertEquals(Arrays.<Object> asList("o1"), run(handler.genSqlMap(table, "o1")));

		// A signed-in non-super user whose tenant list is blank must get a BaseException, not an
		// unfiltered query.
		signIn("false", " ");
		try {
			handler.genSqlMap(table, "o1");
			fail("user without tenants accepted");
		} catch (BaseException e) {
			// expected
		}
	}
}
