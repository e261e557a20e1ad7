/*
 * Creates and updates table column records, or deletes every column of one table.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;

/**
 * 业务对象表字段写DAO（表 bo_column）
 */
public interface BoColumnDao {

	void create(BoColumnPo po);

	void update(BoColumnPo po);

	void deleteByTableId(String tableId);
}
