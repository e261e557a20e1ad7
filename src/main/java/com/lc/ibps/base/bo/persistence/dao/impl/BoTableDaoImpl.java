/*
 * Inserts, updates and deletes bo_table rows through JdbcTemplate, with one statement per call or
 * per id.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoTableDao;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;

/**
 * 业务对象表写入，表 bo_table。
 */
@Repository
public class BoTableDaoImpl implements BoTableDao {
	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public void create(BoTablePo po) {
		// The id comes from the PO and is not generated here; the desc property is stored in the
		// column desc_, which BoTableQueryDaoImpl reads back under the alias desc.
		jdbcTemplate.update("INSERT INTO bo_table (id, name, def_code, def_version, desc_, comment, pk_column, fk_column, is_external,"
				+ " ds_alias, create_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", po.getId(), po.getName(), po.getDefCode(),
				po.getDefVersion(), po.getDesc(), po.getComment(), po.getPkColumn(), po.getFkColumn(), po.getIsExternal(),
				po.getDsAlias(), po.getCreateTime());
	}

	/**
	 * 创建时间不更新。
	 */
	@Override
	public void update(BoTablePo po) {
		// create_time is left out of the SET list, so it keeps its inserted value, and id is bound
		// last for the WHERE clause; any other field that is null on the PO overwrites its column
		// with NULL.
		jdbcTemplate.update("UPDATE bo_table SET name = ?, def_code = ?, def_version = ?, desc_ = ?, comment = ?, pk_column = ?,"
				+ " fk_column = ?, is_external = ?, ds_alias = ? WHERE id = ?", po.getName(), po.getDefCode(), po.getDefVersion(),
				po.getDesc(), po.getComment(), po.getPkColumn(), po.getFkColumn(), po.getIsExternal(), po.getDsAlias(), po.getId());
	}

	@Override
	public void deleteByIds(String... ids) {
		// Only bo_table rows are deleted; relation rows in bo_table_rel that name these ids are
		// not touched here. An empty array does nothing.
		for (String id : ids) {
			jdbcTemplate.update("DELETE FROM bo_table WHERE id = ?", id);
		}
	}
}
