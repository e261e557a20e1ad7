/*
 * Loads a definition's attributes from bo_attr with JdbcTemplate, renaming desc_ to desc so the
 * bean mapper fills the desc property. Columns the property names do not match are left unset on
 * the result.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoAttributeQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;

/**
 * 属性查询，表 bo_attr。fieldName 不在表中，由仓库按属性-字段对应填充。
 */
@Repository
public class BoAttributeQueryDaoImpl implements BoAttributeQueryDao {
	private static final String SELECT = "SELECT id, def_id, code, name, desc_ AS desc, data_type, def_value, format, is_null, type,"
			+ " attr_length, precision, sn FROM bo_attr";

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public List<BoAttributePo> findByDefId(String defId) {
		// Built per call because it is configured with the null handling below before use.
		BeanPropertyRowMapper<BoAttributePo> mapper = new BeanPropertyRowMapper<BoAttributePo>(BoAttributePo.class);
		// 空的长度、精度、序号读作 0
		mapper.setPrimitivesDefaultedForNullValue(true);
		// Sorting by sn keeps attributes in their defined sequence; rows sharing an sn come back
		// in no fixed order.
		return jdbcTemplate.query(SELECT + " WHERE def_id = ? ORDER BY sn", mapper, defId);
	}
}
