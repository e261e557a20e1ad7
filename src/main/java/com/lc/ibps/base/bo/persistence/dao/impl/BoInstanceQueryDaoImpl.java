/*
 * Loads a single bo_instance row by id into a BoInstancePo, mapping columns to properties by name.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoInstanceQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;

/**
 * 业务数据实例查询，表 bo_instance。
 */
@Repository
public class BoInstanceQueryDaoImpl implements BoInstanceQueryDao {
	private static final RowMapper<BoInstancePo> MAPPER = new BeanPropertyRowMapper<BoInstancePo>(BoInstancePo.class);

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public BoInstancePo get(String id) {
		List<BoInstancePo> list = jdbcTemplate.query("SELECT id, def_id, inst_data, version, create_time FROM bo_instance WHERE id = ?",
				MAPPER, id);
		// Unlike queryForObject, this returns null for an unknown id instead of throwing; only the
		// first row is used.
		return list.isEmpty() ? null : list.get(0);
	}
}
