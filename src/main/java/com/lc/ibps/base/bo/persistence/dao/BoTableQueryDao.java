package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

/**
 * 业务对象表查询DAO（表 bo_table），只读表本身的记录，不含字段和子表。
 */
public interface BoTableQueryDao extends IQueryDao<String, BoTablePo> {

	/**
	 * 按业务对象编码和版本取表，版本为 null 时取最新版本的表
	 */
	BoTablePo getByDefCode(String defCode, Integer version);

	/**
	 * 主表：不是任何表的子表的表
	 */
	List<BoTablePo> findByMainBodef();
}
