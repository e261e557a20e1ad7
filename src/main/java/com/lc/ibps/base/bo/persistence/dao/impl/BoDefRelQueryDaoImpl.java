/*
 * Reads rows of bo_def_rel through Spring's JdbcTemplate and maps each one onto a BoDefRelPo by
 * column name. Both lookups share one column list and one mapper: findByPP lists the direct
 * children of a parent at one given path, and getByPSID picks a single relation between two
 * definitions.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoDefRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;

/**
 * 定义关系查询，表 bo_def_rel。path 是根定义到子定义的ID路径（含子定义），如 rootId.subId。
 */
@Repository
public class BoDefRelQueryDaoImpl implements BoDefRelQueryDao {
	private static final String SELECT = "SELECT id, parent_id, sub_id, fk, from_attr, relation, path FROM bo_def_rel";
	/**
	 * Built once and reused by every query; it maps snake_case columns such as parent_id and
	 * from_attr to the camelCase properties parentId and fromAttr.
	 */
	private static final RowMapper<BoDefRelPo> MAPPER = new BeanPropertyRowMapper<BoDefRelPo>(BoDefRelPo.class);

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * The same parent can sit under several paths, so the path narrows the result to one branch.
	 * For example, with parentPath "a.p", a row with parent_id p, sub_id c and path "a.p.c"
	 * matches, while the same pair stored at "b.p.c" does not; there is no ORDER BY, so row order
	 * is not fixed.
	 */
	@Override
	public List<BoDefRelPo> findByPP(String parentId, String parentPath) {
		// 子关系的路径 = 父定义的路径 + "." + 子定义ID
		return jdbcTemplate.query(SELECT + " WHERE parent_id = ? AND path = ? || '.' || sub_id", MAPPER, parentId, parentPath);
	}

	@Override
	public BoDefRelPo getByPSID(String parentId, String subId) {
		// If several rows share the parent/sub pair (for example under different paths), the first
		// row the database returns is used, and with no ORDER BY which row that is is not fixed.
		List<BoDefRelPo> list = jdbcTemplate.query(SELECT + " WHERE parent_id = ? AND sub_id = ?", MAPPER, parentId, subId);
		// No matching row gives null rather than an exception.
		return list.isEmpty() ? null : list.get(0);
	}
}
