/*
 * Reads and writes bo_identity through JdbcTemplate, with positional parameters matching the
 * IdentityPo fields. increase is the one statement that changes the counter atomically: UPDATE ...
 * RETURNING adds step and hands back the written cur_value in the same statement.
 */
package com.lc.ibps.common.system.persistence.dao.impl;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.common.system.persistence.dao.IdentityDao;
import com.lc.ibps.common.system.persistence.entity.IdentityPo;

/**
 * 流水号写DAO实现（表 bo_identity）
 */
@Repository
public class IdentityDaoImpl implements IdentityDao {

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public void create(IdentityPo po) {
		jdbcTemplate.update("INSERT INTO bo_identity (id, alias, name, cur_value, step) VALUES (?, ?, ?, ?, ?)",
				po.getId(), po.getAlias(), po.getName(), po.getCurValue(), po.getStep());
	}

	@Override
	public void update(IdentityPo po) {
		jdbcTemplate.update("UPDATE bo_identity SET alias = ?, name = ?, cur_value = ?, step = ? WHERE id = ?",
				po.getAlias(), po.getName(), po.getCurValue(), po.getStep(), po.getId());
	}

	@Override
	public void deleteByIds(String... ids) {
		// Runs one DELETE per id; an empty array does nothing, and unknown ids match no row
		// without error.
		for (String id : ids) {
			jdbcTemplate.update("DELETE FROM bo_identity WHERE id = ?", id);
		}
	}

	@Override
	public Long increase(String id) {
		// cur_value 5 with step 1 returns 6. queryForObject expects exactly one row, so an unknown
		// id throws EmptyResultDataAccessException instead of returning null.
		return jdbcTemplate.queryForObject("UPDATE bo_identity SET cur_value = cur_value + step WHERE id = ? RETURNING cur_value",
				Long.class, id);
	}
}
