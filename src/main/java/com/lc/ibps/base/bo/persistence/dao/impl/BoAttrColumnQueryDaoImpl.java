/*
 * Reads bo_attr_column rows with JdbcTemplate, mapping snake_case columns such as def_id onto bean
 * properties like defId. Single lookups keep only the first row found and return null when there
 * is none, while findByDefId returns every row, empty if the definition has none.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;

/**
 * 属性与字段对应查询，表 bo_attr_column。
 */
@Repository
public class BoAttrColumnQueryDaoImpl implements BoAttrColumnQueryDao {
	private static final String SELECT = "SELECT id, def_id, table_id, attr_code, field_name FROM bo_attr_column";
	/**
	 * One mapper instance is built once and shared by all three queries.
	 */
	private static final RowMapper<BoAttrColumnPo> MAPPER = new BeanPropertyRowMapper<BoAttrColumnPo>(BoAttrColumnPo.class);

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public BoAttrColumnPo getByDefIdFieldName(String defId, String fieldName) {
		return first(jdbcTemplate.query(SELECT + " WHERE def_id = ? AND field_name = ?", MAPPER, defId, fieldName));
	}

	@Override
	public BoAttrColumnPo getByDefIdTableIdFieldName(String defId, String tableId, String fieldName) {
		// Adding the table id lets a field name repeated across tables of one definition resolve
		// to a single table's mapping.
		return first(jdbcTemplate.query(SELECT + " WHERE def_id = ? AND table_id = ? AND field_name = ?", MAPPER, defId, tableId,
				fieldName));
	}

	@Override
	public List<BoAttrColumnPo> findByDefId(String defId) {
		return jdbcTemplate.query(SELECT + " WHERE def_id = ?", MAPPER, defId);
	}

	/**
	 * With several matching rows, which one comes first depends on the database, since no ORDER BY
	 * is given.
	 */
	private static BoAttrColumnPo first(List<BoAttrColumnPo> list) {
		return list.isEmpty() ? null : list.get(0);
	}
}
