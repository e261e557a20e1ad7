/*
 * Reads a table's column records from bo_column with JdbcTemplate, aliasing desc_ to desc so the
 * shared bean mapper fills the desc property.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;

/**
 * 业务对象表字段查询，表 bo_column。
 */
@Repository
public class BoColumnQueryDaoImpl implements BoColumnQueryDao {
	private static final String SELECT = "SELECT id, table_id, table_name, def_id, name, attr_code, comment, desc_ AS desc, column_type,"
			+ " is_pk, is_fk, is_null, char_len, int_len, decimal_len, default_value FROM bo_column";
	/**
	 * One mapper instance serves every call.
	 */
	private static final RowMapper<BoColumnPo> MAPPER = new BeanPropertyRowMapper<BoColumnPo>(BoColumnPo.class);

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * ID 递增生成，按 ID 排序即创建顺序。
	 */
	@Override
	public List<BoColumnPo> findByTableId(String tableId) {
		// Returns an empty list when the table has no column rows.
		return jdbcTemplate.query(SELECT + " WHERE table_id = ? ORDER BY id", MAPPER, tableId);
	}
}
