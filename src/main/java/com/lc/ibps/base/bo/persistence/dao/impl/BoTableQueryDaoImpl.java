/*
 * Reads bo_table rows as BoTablePo in three ways: by id, by definition code with an optional
 * version, and as the list of tables that never appear as a sub table in bo_table_rel. Every query
 * starts from the shared SELECT and mapper, and the single-row lookups go through first(), which
 * turns an empty result into null.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;

/**
 * 业务对象表查询，表 bo_table。
 */
@Repository
public class BoTableQueryDaoImpl implements BoTableQueryDao {
	/**
	 * desc 是保留字，列名 desc_ 以别名映射到属性 desc。
	 */
	private static final String SELECT = "SELECT id, name, def_code, def_version, desc_ AS desc, comment, pk_column, fk_column,"
			+ " is_external, ds_alias, create_time FROM bo_table";
	/**
	 * Maps columns to properties by name with underscores folded to camelCase, so def_code fills
	 * defCode and the aliased desc fills desc.
	 */
	private static final RowMapper<BoTablePo> MAPPER = new BeanPropertyRowMapper<BoTablePo>(BoTablePo.class);

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public BoTablePo get(String id) {
		return first(jdbcTemplate.query(SELECT + " WHERE id = ?", MAPPER, id));
	}

	@Override
	public BoTablePo getByDefCode(String defCode, Integer version) {
		// With no version the latest one is returned: the highest def_version wins, rows with a
		// null def_version sort last, and ties go to the newest create_time. For example, versions
		// 1, 2 and null under one code give the row with version 2.
		if (version == null) {
			return first(jdbcTemplate.query(SELECT + " WHERE def_code = ? ORDER BY def_version DESC NULLS LAST, create_time DESC LIMIT 1",
					MAPPER, defCode));
		}
		// With a version given, several rows for the same code and version resolve to the most
		// recently created one.
		return first(jdbcTemplate.query(SELECT + " WHERE def_code = ? AND def_version = ? ORDER BY create_time DESC LIMIT 1", MAPPER,
				defCode, version));
	}

	@Override
	public List<BoTablePo> findByMainBodef() {
		// Root tables are those that no relation lists as sub_id; they come oldest first, with id
		// breaking ties in create_time so the order is repeatable.
		return jdbcTemplate.query(SELECT + " WHERE id NOT IN (SELECT sub_id FROM bo_table_rel) ORDER BY create_time, id", MAPPER);
	}

	private static BoTablePo first(List<BoTablePo> list) {
		return list.isEmpty() ? null : list.get(0);
	}
}
