package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;

import java.util.List;

/**
 * 业务对象表字段查询DAO（表 bo_column）
 */
public interface BoColumnQueryDao {

	/**
	 * 表的字段，按创建顺序
	 */
	List<BoColumnPo> findByTableId(String tableId);
}
