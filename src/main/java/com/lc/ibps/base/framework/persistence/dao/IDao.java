/*
 * Write operations on entities of type P keyed by PK.
 */
package com.lc.ibps.base.framework.persistence.dao;

import java.io.Serializable;

/**
 * 写DAO：新增、更新、按主键删除实体。
 */
public interface IDao<PK extends Serializable, P> {

	void create(P po);

	void update(P po);

	void deleteByIds(PK... ids);
}
