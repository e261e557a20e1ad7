package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;

import java.util.List;

/**
 * 表与子表关系DAO（表 bo_table_rel）。path 为根表到子表的表ID路径，以 . 连接：rootId.subId、rootId.subId.subSubId
 */
public interface BoTableRelDao {

	void create(BoTableRelPo po);

	/**
	 * 删除路径在 path 之下的全部关系（path 以 "path." 开头）
	 */
	void deleteByPath(String path);

	void deleteByParentId(String parentId);

	/**
	 * 父表的直接子表关系
	 */
	List<BoTableRelPo> findByParentId(String parentId);
}
