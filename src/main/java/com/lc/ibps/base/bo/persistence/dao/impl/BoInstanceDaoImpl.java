/*
 * Creates, overwrites and deletes bo_instance rows through JdbcTemplate, running each write as its
 * own statement.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoInstanceDao;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;

/**
 * 业务数据实例写入，表 bo_instance。
 */
@Repository
public class BoInstanceDaoImpl implements BoInstanceDao {
	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public void create(BoInstancePo po) {
		// The id is bound last, so INSERT and UPDATE take the same argument order; nothing here
		// generates it, so the caller must set it first.
		jdbcTemplate.update("INSERT INTO bo_instance (def_id, inst_data, version, create_time, id) VALUES (?, ?, ?, ?, ?)",
				po.getDefId(), po.getInstData(), po.getVersion(), po.getCreateTime(), po.getId());
	}

	@Override
	public void update(BoInstancePo po) {
		// Every column, create_time included, is replaced with the PO's values, so a field left
		// null on the PO becomes NULL in the row.
		jdbcTemplate.update("UPDATE bo_instance SET def_id = ?, inst_data = ?, version = ?, create_time = ? WHERE id = ?",
				po.getDefId(), po.getInstData(), po.getVersion(), po.getCreateTime(), po.getId());
	}

	@Override
	public void deleteByIds(String... ids) {
		// One DELETE runs per id; an empty array runs nothing, and an id that matches no row is
		// passed over because the affected-row count is ignored.
		for (String id : ids) {
			jdbcTemplate.update("DELETE FROM bo_instance WHERE id = ?", id);
		}
	}
}
