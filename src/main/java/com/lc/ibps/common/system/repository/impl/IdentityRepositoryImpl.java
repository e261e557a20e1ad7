/*
 * Builds Identity domain objects from bo_identity rows and draws numbers by alias. Each
 * newInstance fetches a fresh prototype Identity from the Spring context through AppUtil, so every
 * caller gets its own data holder. getByAlias reads the row, wraps it and calls next, whose own
 * transaction commits the increment; getPoByAlias supplies the row a caller needs to hand a number
 * back.
 */
package com.lc.ibps.common.system.repository.impl;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.common.system.domain.Identity;
import com.lc.ibps.common.system.persistence.dao.IdentityQueryDao;
import com.lc.ibps.common.system.persistence.entity.IdentityPo;
import com.lc.ibps.common.system.repository.IdentityRepository;

/**
 * 流水号仓库实现
 */
@Repository
public class IdentityRepositoryImpl extends AbstractRepository<String, IdentityPo, Identity> implements IdentityRepository {

	@Resource
	private IdentityQueryDao identityQueryDao;

	@Override
	protected IQueryDao<String, IdentityPo> getQueryDao() {
		return identityQueryDao;
	}

	@Override
	public Identity newInstance() {
		Identity identity = AppUtil.getBean(Identity.class);
		identity.setData(new IdentityPo());
		return identity;
	}

	@Override
	public Identity newInstance(IdentityPo po) {
		Identity identity = AppUtil.getBean(Identity.class);
		identity.setData(po);
		return identity;
	}

	@Override
	public String getByAlias(String alias) {
		IdentityPo po = identityQueryDao.getByAlias(alias);
		if (po == null) {
			throw new BaseException("流水号不存在：" + alias);
		}
		// The number comes from the database increment, not the curValue just read: with cur_value
		// 5 and step 1 this returns "6". Calling next on the context bean lets its REQUIRES_NEW
		// transaction apply.
		return newInstance(po).next();
	}

	/**
	 * 在业务保存的事务之外读取，保存出错（事务已中止）后仍能据此退回流水号。
	 */
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public IdentityPo getPoByAlias(String alias) {
		return identityQueryDao.getByAlias(alias);
	}
}
