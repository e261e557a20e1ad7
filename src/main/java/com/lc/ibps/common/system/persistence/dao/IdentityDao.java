package com.lc.ibps.common.system.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.common.system.persistence.entity.IdentityPo;

/**
 * 流水号写DAO
 */
public interface IdentityDao extends IDao<String, IdentityPo> {

	/**
	 * 当前值加一个步长并保存（单条语句，并发安全），返回新的当前值。
	 *
	 * @param id
	 * @return
	 */
	Long increase(String id);
}
