/*
 * Write access to attribute-to-column mappings, offering only updates to existing rows.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;

/**
 * 属性与字段对应写DAO。
 */
public interface BoAttrColumnDao {

	void update(BoAttrColumnPo po);
}
