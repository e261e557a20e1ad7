/*
 * Single read by primary key, used by AbstractRepository.get.
 */
package com.lc.ibps.base.framework.persistence.dao;

import java.io.Serializable;

/**
 * 查询DAO：按主键读取实体。
 */
public interface IQueryDao<PK extends Serializable, P> {

	P get(PK id);
}
