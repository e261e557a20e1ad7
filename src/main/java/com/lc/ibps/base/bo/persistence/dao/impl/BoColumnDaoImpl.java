/*
 * Inserts, updates and deletes bo_column rows with JdbcTemplate, binding bean values by position
 * in the order each statement lists its columns. The po's desc value is written to the desc_
 * column.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoColumnDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;

/**
 * 业务对象表字段写入，表 bo_column。
 */
@Repository
public class BoColumnDaoImpl implements BoColumnDao {
	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public void create(BoColumnPo po) {
		// Sixteen placeholders pair one-to-one with the sixteen arguments that follow; adding a
		// column means adding it to both the column list and the arguments at the same position.
		jdbcTemplate.update("INSERT INTO bo_column (id, table_id, table_name, def_id, name, attr_code, comment, desc_, column_type,"
				+ " is_pk, is_fk, is_null, char_len, int_len, decimal_len, default_value) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
				+ " ?, ?, ?)", po.getId(), po.getTableId(), po.getTableName(), po.getDefId(), po.getName(), po.getAttrCode(),
				po.getComment(), po.getDesc(), po.getColumnType(), po.getIsPk(), po.getIsFk(), po.getIsNull(), po.getCharLen(),
				po.getIntLen(), po.getDecimalLen(), po.getDefaultValue());
	}

	@Override
	public void update(BoColumnPo po) {
		// Every column except id is rewritten, so null values in the po overwrite stored ones; id
		// is bound last for the WHERE clause.
		jdbcTemplate.update("UPDATE bo_column SET table_id = ?, table_name = ?, def_id = ?, name = ?, attr_code = ?, comment = ?,"
				+ " desc_ = ?, column_type = ?, is_pk = ?, is_fk = ?, is_null = ?, char_len = ?, int_len = ?, decimal_len = ?,"
				+ " default_value = ? WHERE id = ?", po.getTableId(), po.getTableName(), po.getDefId(), po.getName(), po.getAttrCode(),
				po.getComment(), po.getDesc(), po.getColumnType(), po.getIsPk(), po.getIsFk(), po.getIsNull(), po.getCharLen(),
				po.getIntLen(), po.getDecimalLen(), po.getDefaultValue(), po.getId());
	}

	@Override
	public void deleteByTableId(String tableId) {
		// Removes every column of the table in one statement; an unknown table id deletes nothing.
		jdbcTemplate.update("DELETE FROM bo_column WHERE table_id = ?", tableId);
	}
}
