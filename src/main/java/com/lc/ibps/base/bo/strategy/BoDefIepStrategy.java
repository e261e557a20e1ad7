/*
 * Declares the import and export conversions for business object definitions in one data format:
 * parse turns imported text into a bundle of definitions and relations, and the two load overloads
 * turn definitions back into export text.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;

import java.util.List;

/**
 * 业务对象定义的导入导出策略。
 */
public interface BoDefIepStrategy {

	DataFormat getDataFormat();

	/**
	 * 解析导入文本为定义及其关系
	 */
	BoDefImpExpVo parse(String data);

	/**
	 * 定义列表转为导出文本
	 */
	String load(List<BoDefPo> boDefs);

	/**
	 * 定义及其关系转为导出文本
	 */
	String load(BoDefImpExpVo vo);
}
