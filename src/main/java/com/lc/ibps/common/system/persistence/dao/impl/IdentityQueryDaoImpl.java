/*
 * Loads bo_identity rows into IdentityPo with BeanPropertyRowMapper, which maps cur_value to
 * curValue by turning underscores into camel case. Both lookups share the SELECT column list and
 * pass their result through first.
 */
package com.lc.ibps.common.system.persistence.dao.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.common.system.persistence.dao.IdentityQueryDao;
import com.lc.ibps.common.system.persistence.entity.IdentityPo;

/**
 * 流水号查询DAO实现（表 bo_identity）
 */
@Repository
public class IdentityQueryDaoImpl implements IdentityQueryDao {

	private static final String SELECT = "SELECT id, alias, name, cur_value, step FROM bo_identity";

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public IdentityPo get(String id) {
		return first(jdbcTemplate.query(SELECT + " WHERE id = ?", new BeanPropertyRowMapper<IdentityPo>(IdentityPo.class), id));
	}

	@Override
	public IdentityPo getByAlias(String alias) {
		return first(jdbcTemplate.query(SELECT + " WHERE alias = ?", new BeanPropertyRowMapper<IdentityPo>(IdentityPo.class), alias));
	}

	private IdentityPo first(List<IdentityPo> list) {
		// An empty result gives null rather than an exception; when several rows come back, only
		// the first one is used.
		return list.isEmpty() ? null : list.get(0);
	}
}
