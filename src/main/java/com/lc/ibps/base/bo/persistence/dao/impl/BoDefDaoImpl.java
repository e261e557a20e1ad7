/*
 * Writes bo_def rows with JdbcTemplate. Create and update share one value array from values, whose
 * order matches both statements with id last, so both SQL texts and that array must change
 * together.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoDefDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

/**
 * 业务对象定义写入，表 bo_def（只写定义行）。
 */
@Repository
public class BoDefDaoImpl implements BoDefDao {
	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public void create(BoDefPo po) {
		// id is listed last in the INSERT so the same array used by the UPDATE, where id fills the
		// WHERE placeholder, lines up with the columns.
		jdbcTemplate.update("INSERT INTO bo_def (code, name, version, desc_, data_format, bo_type, state, status, is_create_table,"
				+ " ds_alias, ds_name, pk, type_id, options, is_main, create_time, id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				values(po));
	}

	@Override
	public void update(BoDefPo po) {
		jdbcTemplate.update("UPDATE bo_def SET code = ?, name = ?, version = ?, desc_ = ?, data_format = ?, bo_type = ?, state = ?,"
				+ " status = ?, is_create_table = ?, ds_alias = ?, ds_name = ?, pk = ?, type_id = ?, options = ?, is_main = ?,"
				+ " create_time = ? WHERE id = ?", values(po));
	}

	@Override
	public void deleteByIds(String... ids) {
		// Each id is deleted in its own statement; no ids deletes nothing and an unknown id
		// removes no row.
		for (String id : ids) {
			jdbcTemplate.update("DELETE FROM bo_def WHERE id = ?", id);
		}
	}

	/**
	 * 列值，顺序同上面的 SQL，id 在最后。
	 */
	private static Object[] values(BoDefPo po) {
		// Seventeen values: the sixteen settable columns and then id; reordering any of them
		// shifts values into the wrong column for both create and update.
		return new Object[] { po.getCode(), po.getName(), po.getVersion(), po.getDesc(), po.getDataFormat(), po.getBoType(),
				po.getState(), po.getStatus(), po.getIsCreateTable(), po.getDsAlias(), po.getDsName(), po.getPk(), po.getTypeId(),
				po.getOptions(), po.getIsMain(), po.getCreateTime(), po.getId() };
	}
}
