package com.lc.ibps.base.bo.persistence.dao;

import java.util.List;

import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;

/**
 * 业务对象定义关系查询DAO。关系的 path 是从根定义到子定义的ID路径，以 "." 连接，如 rootId.subId。
 */
public interface BoDefRelQueryDao {

	/**
	 * 取父定义在该路径（根到父定义的ID路径）下的子关系。
	 */
	List<BoDefRelPo> findByPP(String parentId, String parentPath);

	/**
	 * 按父定义ID和子定义ID取关系，无则返回 null。
	 */
	BoDefRelPo getByPSID(String parentId, String subId);
}
