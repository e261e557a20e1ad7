package com.lc.ibps.common.system.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.common.system.persistence.entity.IdentityPo;

/**
 * 流水号查询DAO
 */
public interface IdentityQueryDao extends IQueryDao<String, IdentityPo> {

	/**
	 * 按别名取流水号，不存在时返回null
	 *
	 * @param alias
	 * @return
	 */
	IdentityPo getByAlias(String alias);
}
