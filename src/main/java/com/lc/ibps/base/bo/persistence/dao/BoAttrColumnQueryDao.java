/*
 * Read access to attribute-to-column mappings, looked up by definition and column field name,
 * optionally narrowed by table id.
 */
package com.lc.ibps.base.bo.persistence.dao;

import java.util.List;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;

/**
 * 属性与字段对应查询DAO。单条查询无记录时返回 null。
 */
public interface BoAttrColumnQueryDao {

	BoAttrColumnPo getByDefIdFieldName(String defId, String fieldName);

	BoAttrColumnPo getByDefIdTableIdFieldName(String defId, String tableId, String fieldName);

	List<BoAttrColumnPo> findByDefId(String defId);
}
