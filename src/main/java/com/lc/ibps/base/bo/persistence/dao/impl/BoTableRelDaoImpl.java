/*
 * Maintains bo_table_rel, the parent/sub table links that each carry a dotted path of table IDs.
 * create assigns a fresh id before inserting, deleteByPath removes every relation beneath a path,
 * deleteByParentId removes the direct links of one parent, and findByParentId lists those links in
 * id order.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoTableRelDao;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.db.id.UniqueIdUtil;

/**
 * 表与子表关系，表 bo_table_rel。
 */
@Repository
public class BoTableRelDaoImpl implements BoTableRelDao {
	private static final String SELECT = "SELECT id, parent_id, sub_id, fk_column, from_column, relation, path FROM bo_table_rel";
	private static final RowMapper<BoTableRelPo> MAPPER = new BeanPropertyRowMapper<BoTableRelPo>(BoTableRelPo.class);

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * 生成ID后新增。
	 */
	@Override
	public void create(BoTableRelPo po) {
		// Any id already on the PO is replaced, and the caller can read the new id from the same
		// object after the call.
		po.setId(UniqueIdUtil.getId());
		jdbcTemplate.update("INSERT INTO bo_table_rel (id, parent_id, sub_id, fk_column, from_column, relation, path)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)", po.getId(), po.getParentId(), po.getSubId(), po.getFkColumn(), po.getFromColumn(),
				po.getRelation(), po.getPath());
	}

	/**
	 * Example: for path "a.b" the first 4 characters of each stored path are compared with "a.b.",
	 * so "a.b.c" and "a.b.c.d" are deleted while "a.b" itself and "a.bc" are kept.
	 */
	@Override
	public void deleteByPath(String path) {
		// 比较前缀而不用 LIKE，路径中的 _ 和 % 不作通配符
		jdbcTemplate.update("DELETE FROM bo_table_rel WHERE left(path, length(?) + 1) = ? || '.'", path, path);
	}

	@Override
	public void deleteByParentId(String parentId) {
		// Only rows whose parent_id matches are removed; relations further down, under the sub
		// tables, stay.
		jdbcTemplate.update("DELETE FROM bo_table_rel WHERE parent_id = ?", parentId);
	}

	@Override
	public List<BoTableRelPo> findByParentId(String parentId) {
		// Ordering by id gives a repeatable result order.
		return jdbcTemplate.query(SELECT + " WHERE parent_id = ? ORDER BY id", MAPPER, parentId);
	}
}
