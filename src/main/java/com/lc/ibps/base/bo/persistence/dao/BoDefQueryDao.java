/*
 * Read access to definitions: code uniqueness checks, filtered counts, lookup by code with or
 * without a version, and walking from a definition to its parents or its children.
 */
package com.lc.ibps.base.bo.persistence.dao;

import java.util.List;
import java.util.Map;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * 业务对象定义查询DAO。
 */
public interface BoDefQueryDao extends IQueryDao<String, BoDefPo> {

	/**
	 * 是否存在另一个（id 不同）编码相同的定义；version、parentId 非空时还须版本相同、是该父定义的子定义。
	 */
	boolean isExistsCode(String id, String code, String version, String parentId);

	/**
	 * Same check with no parent restriction.
	 */
	boolean isExistsCode(String id, String code, String version);

	/**
	 * 按条件计数，键为实体属性名，值须相等。
	 */
	Integer count(Map<String, Object> params);

	/**
	 * 取该编码的最新版本（版本号最大），无则返回 null。
	 */
	BoDefPo getByCode(String code);

	/**
	 * Exact version match; unlike the single-argument form it does not pick the newest.
	 */
	BoDefPo getByCode(String code, int version);

	/**
	 * 以该定义为子定义的父定义列表。
	 */
	List<BoDefPo> findBySubId(String subId);

	/**
	 * 该定义的子定义列表。
	 */
	List<BoDefPo> findByParentId(String parentId);
}
