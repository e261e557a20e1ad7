package com.lc.ibps.common.system.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.common.system.domain.Identity;
import com.lc.ibps.common.system.persistence.entity.IdentityPo;

/**
 * 流水号仓库
 */
public interface IdentityRepository extends IRepository<String, IdentityPo, Identity> {

	/**
	 * 取别名对应流水号的下一个号并保存，别名不存在时抛出异常。
	 *
	 * @param alias
	 * @return 新的号（文本）
	 */
	String getByAlias(String alias);

	/**
	 * 按别名取流水号，不存在时返回null
	 *
	 * @param alias
	 * @return
	 */
	IdentityPo getPoByAlias(String alias);
}
