/*
 * Domain object for business object definitions, created fresh on every lookup as a prototype
 * bean. Its init hook hands the injected definition DAO to the base class, which performs the
 * writes.
 */
package com.lc.ibps.base.bo.domain;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.bo.persistence.dao.BoDefDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.domain.AbstractDomain;

/**
 * 业务对象定义领域对象（原型 bean）。
 */
@Component
@Scope("prototype")
public class BoDef extends AbstractDomain<String, BoDefPo> {
	@Resource
	private BoDefDao boDefDao;

	@Override
	protected void init() {
		setDao(boDefDao);
	}
}
