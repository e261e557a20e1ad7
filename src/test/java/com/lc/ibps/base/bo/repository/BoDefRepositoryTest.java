/*
 * Tests BoDefRepository against rows that BoFixture loads into the definition, attribute, column
 * and relation tables. Tests add extra rows through JdbcTemplate and tearDown removes them. It
 * covers version counting and lookup by version, full loading of attributes and sub definitions,
 * loading a grandchild through its stored relation path, lookup helpers, and XML export. export
 * writes into a fresh temporary folder, reads the single file produced, and XmlBoDefIepStrategy
 * parses it back so the test can compare codes, attributes and relation paths.
 */
package com.lc.ibps.base.bo.repository;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.bo.persistence.builder.BoDefBuilder;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;
import com.lc.ibps.base.bo.strategy.impl.XmlBoDefIepStrategy;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.test.BoContextTest;
import com.lc.ibps.test.BoFixture;

public class BoDefRepositoryTest extends BoContextTest {
	/**
	 * JUnit creates and deletes the temporary folder around each test, so each export sees only
	 * its own file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private JdbcTemplate jdbc;
	private BoDefRepository repo;

	@Before
	public void setUp() {
		jdbc = context.getBean(JdbcTemplate.class);
		repo = context.getBean(BoDefRepository.class);
		BoFixture.load(jdbc);
	}

	@After
	public void tearDown() {
		BoFixture.clean(jdbc);
	}

	@Test
	public void buildListCountsStoredVersions() {
		// Adds a second version of tst_order with no attributes, giving the code two stored
		// versions.
		jdbc.update("INSERT INTO bo_def (id, code, version, pk) VALUES ('tst_d_order2', 'tst_order', 2, 'id')");
		PageList<BoDefPo> page = new PageList<BoDefPo>();
		page.add(repo.get("tst_d_order"));
		page.add(repo.get("tst_d_item"));
		// buildList fills versionCount on each definition in the page in place: 2 for tst_order
		// and 1 for tst_item.
		BoDefBuilder.buildList(page);
		assertEquals(Integer.valueOf(2), page.get(0).getVersionCount());
		assertEquals(Integer.valueOf(1), page.get(1).getVersionCount());
		// 最新版本优先；按版本取旧版本
		assertEquals("tst_d_order2", repo.getByCode("tst_order").getId());
		assertEquals("tst_d_order", repo.getByCode("tst_order", 1).getId());
	}

	@Test
	public void loadsStoredDefinitionComplete() {
		// The bo_table row named T_tst_order supplies the definition's tblName.
		jdbc.update("INSERT INTO bo_table (id, name, def_code, def_version) VALUES ('tst_t_order', 'T_tst_order', 'tst_order', 1)");
		BoDefPo def = repo.getByDefId("tst_d_order");
		assertEquals("T_tst_order", def.getTblName());
		assertEquals(5, def.getAttrList().size());
		assertEquals("ORDER_NO_", def.getAttr("orderNo").getFieldName());
		assertEquals(2, def.getAttr("amount").getPrecision());
		assertEquals("yyyy-MM-dd HH:mm:ss", def.getAttr("orderDate").getFormat());
		assertEquals(2, def.getSubDefList().size());
		BoDefPo addr = def.getSubDef("tst_addr");
		assertEquals("fk", addr.getFk());
		assertEquals("id", addr.getFromAttr());
		assertEquals("one2one", addr.getRelation());
		// The one-to-one sub definition's foreign-key attribute is the parent's id attribute
		// object itself.
		assertSame(def.getAttr("id"), addr.getFkRelAttribute());
		assertEquals("CITY_", addr.getAttr("city").getFieldName());
		assertEquals("one2many", def.getSubDef("tst_item").getRelation());
		assertEquals("ITEM_DATE_", def.getSubDef("tst_item").getAttr("itemDate").getFieldName());

		BoDefPo byCode = repo.getByCode("tst_order");
		assertEquals("tst_d_order", byCode.getId());
		assertEquals(2, byCode.getSubDefList().size());
		assertEquals(5, repo.getByCode("tst_order", 1).getAttrList().size());
		// This test stores only version 1, so asking for version 2, an unknown code or an unknown
		// id gives null.
		assertNull(repo.getByCode("tst_order", 2));
		assertNull(repo.getByCode("tst_nope"));
		assertNull(repo.getByDefId("tst_nope"));
		// get 只取定义本身
		assertEquals("tst_order", repo.get("tst_d_order").getCode());
		// get returns only the definition row, with an empty attribute list.
		assertTrue(repo.get("tst_d_order").getAttrList().isEmpty());
	}

	@Test
	public void loadsGrandChildrenByPath() {
		// Adds tst_note under tst_item; the relation path names the definition ids from the root,
		// order.item.note.
		jdbc.update("INSERT INTO bo_def (id, code, version, pk) VALUES ('tst_d_note', 'tst_note', 1, 'id')");
		jdbc.update("INSERT INTO bo_attr (id, def_id, code, data_type, sn) VALUES ('tst_a_n1', 'tst_d_note', 'itemId', 'varchar', 1)");
		jdbc.update("INSERT INTO bo_def_rel (id, parent_id, sub_id, fk, from_attr, relation, path)"
				+ " VALUES ('tst_r_note', 'tst_d_item', 'tst_d_note', 'itemId', 'id', 'one2many', 'tst_d_order.tst_d_item.tst_d_note')");
		BoDefPo item = repo.getByCode("tst_order").getSubDef("tst_item");
		BoDefPo note = item.getSubDef("tst_note");
		assertEquals("itemId", note.getFk());
		// The grandchild's foreign key resolves to the id attribute of its own parent, tst_item.
		assertSame(item.getAttr("id"), note.getFkRelAttribute());
		// 无字段对应时字段名为属性编码
		assertEquals("itemId", note.getAttr("itemId").getFieldName());
		// 从子定义加载时路径以它为根，不含孙子定义
		assertTrue(repo.getByDefId("tst_d_item").getSubDefList().isEmpty());
	}

	@Test
	public void findsRelatedDefinitionsAndExistingCodes() {
		// With type SUB, tst_d_addr yields its parent order; with a null type, order yields its
		// two relations; with "sub", order yields nothing.
		assertEquals("tst_d_order", repo.findById("tst_d_addr", "SUB").get(0).getId());
		assertEquals(2, repo.findById("tst_d_order", null).size());
		assertTrue(repo.findById("tst_d_order", "sub").isEmpty());
		// isExistsCode(id, code, version): version 1 exists and version 2 does not. Passing the
		// definition's own id as the first argument makes its own code not count.
		assertTrue(repo.isExistsCode(null, "tst_order", "1"));
		assertFalse(repo.isExistsCode(null, "tst_order", "2"));
		assertFalse(repo.isExistsCode("tst_d_order", "tst_order", null));
		// The four-argument form checks among the definitions related to tst_d_order: tst_addr is
		// found there, tst_order is not.
		assertTrue(repo.isExistsCode(null, "tst_addr", null, "tst_d_order"));
		assertFalse(repo.isExistsCode(null, "tst_order", null, "tst_d_order"));
		// An unknown code counts 0 versions rather than null.
		assertEquals(Integer.valueOf(1), repo.getVersionCountCode("tst_order"));
		assertEquals(Integer.valueOf(0), repo.getVersionCountCode("tst_nope"));
		// loadAttr fills field names on a definition loaded by get; a null definition gives null.
		BoDefPo plain = repo.loadAttr(repo.get("tst_d_item"));
		assertEquals("QTY_", plain.getAttr("qty").getFieldName());
		assertNull(repo.loadAttr(null));
	}

	@Test
	public void exportsBothEntryFormsAndParsesBack() throws Exception {
		XmlBoDefIepStrategy xml = context.getBean(XmlBoDefIepStrategy.class);
		// A bare id exports the definition with all its sub definitions, and tst_nope adds
		// nothing. The exported ids are new, not the fixture ids.
		BoDefImpExpVo whole = xml.parse(export("tst_d_order", "tst_nope"));
		assertEquals(Arrays.asList("tst_order", "tst_addr", "tst_item"), codes(whole.getBoDefList()));
		assertFalse(whole.getBoDefList().get(0).getId().startsWith("tst_"));
		BoDefPo order = whole.getBoDefList().get(0);
		assertEquals("ORDER_NO_", order.getAttr("orderNo").getFieldName());
		assertEquals(64, order.getAttr("orderNo").getAttrLength());
		assertEquals(10, order.getAttr("amount").getAttrLength());
		assertEquals(2, order.getAttr("amount").getPrecision());
		Map<String, BoDefRelPo> rels = rels(whole.getBoDefRelList());
		assertEquals(2, rels.size());
		assertEquals("one2one", rels.get("tst_order.tst_addr").getRelation());
		assertEquals("fk", rels.get("tst_order.tst_addr").getFk());
		assertEquals("id", rels.get("tst_order.tst_item").getFromAttr());

		// The form sub:parent: exports the parent and that one sub definition, with only the
		// relation between them.
		BoDefImpExpVo parent = xml.parse(export("tst_d_addr:tst_d_order:"));
		assertEquals(Arrays.asList("tst_order", "tst_addr"), codes(parent.getBoDefList()));
		assertEquals(Collections.singleton("tst_order.tst_addr"), rels(parent.getBoDefRelList()).keySet());
		assertEquals("CITY_", parent.getBoDefList().get(1).getAttr("city").getFieldName());

		// The form parent::sub lists the sub definition before the parent; the parent still
		// carries all five attributes.
		BoDefImpExpVo subs = xml.parse(export("tst_d_order::tst_d_item"));
		assertEquals(Arrays.asList("tst_item", "tst_order"), codes(subs.getBoDefList()));
		assertEquals(Collections.singleton("tst_order.tst_item"), rels(subs.getBoDefRelList()).keySet());
		assertEquals(5, subs.getBoDefList().get(1).getAttrList().size());

		// 三级的定义整树导出；条目只有编码和父编码
		BoDefImpExpVo deep = xml.parse(export("tst_d_pkg", "tst_d_addr:tst_d_order"));
		// tst_pkg exports its three levels in tree order, followed by the order and address from
		// the second entry.
		assertEquals(Arrays.asList("tst_pkg", "tst_box", "tst_itm", "tst_order", "tst_addr"), codes(deep.getBoDefList()));
		assertTrue(rels(deep.getBoDefRelList()).containsKey("tst_pkg.tst_box.tst_itm"));
	}

	/**
	 * Each export must produce exactly one file named boDef_ followed by 17 digits and .xml; its
	 * content is returned as UTF-8 text.
	 */
	private String export(String... codes) throws Exception {
		File dir = tmp.newFolder();
		repo.exportBo(Arrays.asList(codes), dir.getPath());
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("boDef_\\d{17}\\.xml"));
		return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Keeps list order, so the assertions check export order as well as membership.
	 */
	private static List<String> codes(List<BoDefPo> defs) {
		String[] codes = new String[defs.size()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = defs.get(i).getCode();
		}
		return Arrays.asList(codes);
	}

	/**
	 * Keys relations by path; if two relations share a path, the later one wins.
	 */
	private static Map<String, BoDefRelPo> rels(List<BoDefRelPo> list) {
		Map<String, BoDefRelPo> map = new HashMap<String, BoDefRelPo>();
		for (BoDefRelPo rel : list) {
			map.put(rel.getPath(), rel);
		}
		return map;
	}
}
