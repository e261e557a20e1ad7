package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * 业务对象定义写DAO。
 */
public interface BoDefDao extends IDao<String, BoDefPo> {
}
