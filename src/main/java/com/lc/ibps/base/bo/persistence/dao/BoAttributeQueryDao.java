package com.lc.ibps.base.bo.persistence.dao;

import java.util.List;

import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;

/**
 * 业务对象属性查询DAO。
 */
public interface BoAttributeQueryDao {

	/**
	 * 定义的属性，按序号排列。
	 */
	List<BoAttributePo> findByDefId(String defId);
}
