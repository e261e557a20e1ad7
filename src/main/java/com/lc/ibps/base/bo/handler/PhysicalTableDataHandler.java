package com.lc.ibps.base.bo.handler;

import com.lc.ibps.api.bo.vo.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;

import java.util.List;
import java.util.Map;

/**
 * 生成业务对象物理表的查询、保存、删除SQL及参数。
 */
public interface PhysicalTableDataHandler {

	/**
	 * 按主键查询主表一行的SQL
	 */
	SqlMapVo genSqlMap(BoTablePo po, String pkValue);

	/**
	 * 查询SQL：isMain 为 true 时按主键查主表，否则按外键查子表的行
	 */
	SqlMapVo genSqlMap(BoTablePo po, String pkValue, boolean isMain);

	/**
	 * 保存（add/upd）或删除（del）主表及子表数据的SQL，按执行顺序排列
	 *
	 * @param data 以业务对象编码为键的数据
	 * @param saveMode add、upd 或 del
	 * @param extra 租户、用户、IP、版本等附加值
	 */
	List<SqlMapVo> genSqlMap(BoTablePo po, Map<String, Object> data, String saveMode, Map<String, Object> extra);
}
