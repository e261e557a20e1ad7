/*
 * Updates one bo_attr_column row with JdbcTemplate, matched by id.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;

/**
 * 属性与字段对应写入，表 bo_attr_column。
 */
@Repository
public class BoAttrColumnDaoImpl implements BoAttrColumnDao {
	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public void update(BoAttrColumnPo po) {
		// All four mapped values are overwritten, so a null in the po stores null in that column;
		// an id with no row updates nothing.
		jdbcTemplate.update("UPDATE bo_attr_column SET def_id = ?, table_id = ?, attr_code = ?, field_name = ? WHERE id = ?",
				po.getDefId(), po.getTableId(), po.getAttrCode(), po.getFieldName(), po.getId());
	}
}
