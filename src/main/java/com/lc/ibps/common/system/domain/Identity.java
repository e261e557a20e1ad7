package com.lc.ibps.common.system.domain;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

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
	 * 取下一个号：当前值加一个步长并保存，返回新的当前值（文本）。
	 */
	public String next() {
		Long value = identityDao.increase(getData().getId());
		getData().setCurValue(value);
		return String.valueOf(value);
	}

	/**
	 * 退回最后取出的号：当前值减一个步长并保存。
	 */
	public void recover() {
		IdentityPo po = getData();
		po.setCurValue(po.getCurValue() - po.getStep());
		identityDao.update(po);
	}
}
