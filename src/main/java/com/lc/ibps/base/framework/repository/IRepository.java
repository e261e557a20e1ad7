/*
 * Reads an entity by key and creates domain objects with or without a given entity.
 */
package com.lc.ibps.base.framework.repository;

import java.io.Serializable;

/**
 * 仓库：按主键读取实体，并创建对应的领域对象。
 */
public interface IRepository<PK extends Serializable, P, D> {

	P get(PK id);

	D newInstance();

	D newInstance(P po);
}
