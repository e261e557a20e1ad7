package com.lc.ibps.test;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Stored test definition (bo-fixture.sql): main tst_order (id tst_d_order) with one-to-one sub tst_addr
 * (tst_d_addr) and one-to-many sub tst_item (tst_d_item), fk attribute "fk" -> parent "id"; serial number
 * alias tst_no. Physical tables made from it are t_tst_order, t_tst_addr, t_tst_item
 * (and t_tst_note, a sub some tests add). bo-fixture-keys.sql adds tst_pkg -> tst_box -> tst_itm, keyed pid, bid, iid,
 * and tst_num -> tst_nsub with number keys.
 */
public final class BoFixture {
	/** Rows with these ids/codes (prefix tst_) and tables made from tst_ definitions. */
	private static final String[] CLEAN = {
			"DELETE FROM bo_column WHERE def_id LIKE 'tst\\_%' OR table_id IN (SELECT id FROM bo_table WHERE def_code LIKE 'tst\\_%')",
			"DELETE FROM bo_table_rel WHERE parent_id IN (SELECT id FROM bo_table WHERE def_code LIKE 'tst\\_%')"
					+ " OR sub_id IN (SELECT id FROM bo_table WHERE def_code LIKE 'tst\\_%')",
			"DELETE FROM bo_table WHERE def_code LIKE 'tst\\_%'",
			"DELETE FROM bo_attr_column WHERE def_id LIKE 'tst\\_%'",
			"DELETE FROM bo_attr WHERE def_id LIKE 'tst\\_%'",
			"DELETE FROM bo_def_rel WHERE parent_id LIKE 'tst\\_%' OR sub_id LIKE 'tst\\_%'",
			"DELETE FROM bo_def WHERE id LIKE 'tst\\_%' OR code LIKE 'tst\\_%'",
			"DELETE FROM bo_instance WHERE def_id LIKE 'tst\\_%'",
			"DELETE FROM bo_identity WHERE id LIKE 'tst\\_%' OR alias LIKE 'tst\\_%'",
			"DROP TABLE IF EXISTS t_tst_order, t_tst_addr, t_tst_item, t_tst_note, t_tst_pkg, t_tst_box, t_tst_itm, t_tst_num, t_tst_nsub" };

	private BoFixture() {
	}

	public static void load(JdbcTemplate jdbcTemplate) {
		clean(jdbcTemplate);
		new ResourceDatabasePopulator(new ClassPathResource("bo-fixture.sql"), new ClassPathResource("bo-fixture-keys.sql"))
				.execute(jdbcTemplate.getDataSource());
	}

	public static void clean(JdbcTemplate jdbcTemplate) {
		jdbcTemplate.batchUpdate(CLEAN);
	}
}
