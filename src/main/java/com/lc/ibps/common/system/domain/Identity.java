/*
 * Prototype-scoped domain object that holds one IdentityPo and draws serial numbers from it. init
 * hands the injected IdentityDao to the base class. next advances the row with a single database
 * statement and copies the returned value into the held data, so a later recover steps back from
 * that value.
 */
package com.lc.ibps.common.system.domain;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.common.system.persistence.dao.IdentityDao;
import com.lc.ibps.common.system.persistence.entity.IdentityPo;

/**
 * 流水号领域对象：取下一个号，或把最后取出的号退回。
 */
@Component
@Scope("prototype")
public class Identity extends AbstractDomain<String, IdentityPo> {

	@Resource
	private IdentityDao identityDao;

	@Override
	protected void init() {
		setDao(identityDao);
	}

	/**
	 * 取下一个号：当前值加一个步长并保存，返回新的当前值（文本）。在独立事务中提交，不随业务保存回滚。
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public String next() {
		Long value = identityDao.increase(getData().getId());
		getData().setCurValue(value);
		return String.valueOf(value);
	}

	/**
	 * 退回最后取出的号：当前值减一个步长并保存。在独立事务中提交，业务保存的事务已出错时也能退回。
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void recover() {
		IdentityPo po = getData();
		// Uses the held value, not a fresh read: curValue 5 with step 1 writes 4, along with the
		// held alias, name and step.
		po.setCurValue(po.getCurValue() - po.getStep());
		identityDao.update(po);
	}
}
