/*
 * Answers definition queries over bo_def with JdbcTemplate. Queries with optional filters build
 * the SQL text and a parallel argument list together, so each clause and its value stay in step.
 * Single-row lookups return the first row or null. Parent and child lookups go through bo_def_rel,
 * matching on sub_id or parent_id.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoDefQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 业务对象定义查询，表 bo_def；子定义关系在 bo_def_rel。
 */
@Repository
public class BoDefQueryDaoImpl implements BoDefQueryDao {
	/**
	 * bo_def 的列，desc 是保留字，列名 desc_ 以别名映射到属性 desc。
	 */
	private static final String SELECT = "SELECT id, code, name, version, desc_ AS desc, data_format, bo_type, state, status, is_create_table,"
			+ " ds_alias, ds_name, pk, type_id, options, is_main, create_time FROM bo_def";
	/**
	 * One mapper instance is shared by every row query here.
	 */
	private static final RowMapper<BoDefPo> MAPPER = new BeanPropertyRowMapper<BoDefPo>(BoDefPo.class);

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public BoDefPo get(String id) {
		return first(jdbcTemplate.query(SELECT + " WHERE id = ?", MAPPER, id));
	}

	@Override
	public boolean isExistsCode(String id, String code, String version, String parentId) {
		// An empty id, version or parentId drops that filter, so with only a code it reports
		// whether any definition uses it. Example: id a, code order, version 2 builds code = ? AND
		// id <> ? AND CAST(version AS varchar) = ? with arguments order, a, 2.
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM bo_def WHERE code = ?");
		List<Object> args = new ArrayList<Object>();
		args.add(code);
		if (StringUtil.isNotEmpty(id)) {
			sql.append(" AND id <> ?");
			args.add(id);
		}
		if (StringUtil.isNotEmpty(version)) {
			// version arrives as text, so the column is cast to varchar before the comparison.
			sql.append(" AND CAST(version AS varchar) = ?");
			args.add(version);
		}
		if (StringUtil.isNotEmpty(parentId)) {
			sql.append(" AND id IN (SELECT sub_id FROM bo_def_rel WHERE parent_id = ?)");
			args.add(parentId);
		}
		// COUNT(*) always returns exactly one row, so queryForObject never faces an empty result.
		return jdbcTemplate.queryForObject(sql.toString(), Integer.class, args.toArray()) > 0;
	}

	@Override
	public boolean isExistsCode(String id, String code, String version) {
		return isExistsCode(id, code, version, null);
	}

	@Override
	public Integer count(Map<String, Object> params) {
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM bo_def WHERE 1 = 1");
		List<Object> args = new ArrayList<Object>();
		// 1 = 1 lets every filter start with AND, and an empty map counts all rows. Each key
		// becomes a column name and its value is bound; for example typeId becomes type_id, so
		// typeId t1 adds AND type_id = ? with t1.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// 属性名转列名，如 typeId -> type_id
			sql.append(" AND ").append(entry.getKey().replaceAll("([A-Z])", "_$1").toLowerCase()).append(" = ?");
			args.add(entry.getValue());
		}
		return jdbcTemplate.queryForObject(sql.toString(), Integer.class, args.toArray());
	}

	@Override
	public BoDefPo getByCode(String code) {
		// Newest version first, rows with a null version last, and only that one row is kept.
		return first(jdbcTemplate.query(SELECT + " WHERE code = ? ORDER BY version DESC NULLS LAST LIMIT 1", MAPPER, code));
	}

	@Override
	public BoDefPo getByCode(String code, int version) {
		return first(jdbcTemplate.query(SELECT + " WHERE code = ? AND version = ?", MAPPER, code, version));
	}

	@Override
	public List<BoDefPo> findBySubId(String subId) {
		// Parents of subId: definitions whose id appears as parent_id in a relation pointing to
		// it.
		return jdbcTemplate.query(SELECT + " WHERE id IN (SELECT parent_id FROM bo_def_rel WHERE sub_id = ?)", MAPPER, subId);
	}

	@Override
	public List<BoDefPo> findByParentId(String parentId) {
		// Children of parentId: definitions whose id appears as sub_id under it.
		return jdbcTemplate.query(SELECT + " WHERE id IN (SELECT sub_id FROM bo_def_rel WHERE parent_id = ?)", MAPPER, parentId);
	}

	/**
	 * Empty result gives null; otherwise the first row in query order.
	 */
	private static BoDefPo first(List<BoDefPo> list) {
		return list.isEmpty() ? null : list.get(0);
	}
}
