package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * 业务数据实例写DAO。
 */
public interface BoInstanceDao extends IDao<String, BoInstancePo> {
}
