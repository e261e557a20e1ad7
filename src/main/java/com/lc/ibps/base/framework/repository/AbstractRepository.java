/*
 * Implements get by delegating to the query DAO that the subclass supplies; subclasses can
 * override get to load more.
 */
package com.lc.ibps.base.framework.repository;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * 仓库基类：通过子类提供的查询DAO读取实体。
 */
public abstract class AbstractRepository<PK extends Serializable, P, D> implements IRepository<PK, P, D> {

	protected abstract IQueryDao<PK, P> getQueryDao();

	@Override
	public P get(PK id) {
		return getQueryDao().get(id);
	}

	/**
	 * 查询参数构建器，例如 b().a("code", code).p()。
	 */
	protected ParamBuilder b() {
		return new ParamBuilder();
	}

	protected static class ParamBuilder {
		/**
		 * a() overwrites a repeated key, and p() returns this same map, so later a() calls change
		 * a map already handed out.
		 */
		private final Map<String, Object> params = new HashMap<String, Object>();

		public ParamBuilder a(String key, Object value) {
			params.put(key, value);
			return this;
		}

		public Map<String, Object> p() {
			return params;
		}
	}
}
