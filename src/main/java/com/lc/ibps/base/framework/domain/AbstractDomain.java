/*
 * Keeps one entity and one write DAO per domain instance; the subclass supplies the DAO in init,
 * which the @PostConstruct hook calls once Spring has built the bean, and both delete methods
 * forward to that DAO.
 */
package com.lc.ibps.base.framework.domain;

import java.io.Serializable;
import java.lang.reflect.Array;

import javax.annotation.PostConstruct;

import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * 领域对象基类：持有实体数据和写DAO，由子类在 init() 中设置DAO。
 */
public abstract class AbstractDomain<PK extends Serializable, P> {
	private IDao<PK, P> dao;
	private P data;

	/**
	 * 设置领域对象的DAO，bean 创建完成后调用。
	 */
	protected abstract void init();

	@PostConstruct
	protected void initDomain() {
		init();
	}

	protected void setDao(IDao<PK, P> dao) {
		this.dao = dao;
	}

	public P getData() {
		return data;
	}

	public void setData(P data) {
		this.data = data;
	}

	/**
	 * 数组按ID的实际类型创建：泛型可变参数会生成 Serializable[]，DAO 实现（如 String...）的桥接方法转型时出错。
	 */
	@SuppressWarnings("unchecked")
	public void delete(PK id) {
		// id must be non-null because its runtime class sizes the array; a String id gives a
		// String[] of length one.
		PK[] ids = (PK[]) Array.newInstance(id.getClass(), 1);
		ids[0] = id;
		dao.deleteByIds(ids);
	}

	@SuppressWarnings("unchecked")
	public void deleteByIds(PK... ids) {
		dao.deleteByIds(ids);
	}
}
