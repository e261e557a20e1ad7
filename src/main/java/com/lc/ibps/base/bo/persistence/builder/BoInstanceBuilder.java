/*
 * Copies a data object's id, definition id, data text, version and create time into a new instance
 * record.
 */
package com.lc.ibps.base.bo.persistence.builder;

import com.lc.ibps.api.bo.model.IDataObject;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;

/**
 * 实例构建器：由数据对象构建实例表记录。
 */
public class BoInstanceBuilder {
	private BoInstanceBuilder() {
	}

	public static BoInstancePo build(IDataObject dataObject) {
		BoInstancePo po = new BoInstancePo();
		po.setId(dataObject.getId());
		po.setDefId(dataObject.getDefId());
		// The whole data text is stored as a single value, child objects included.
		po.setInstData(dataObject.getData());// 业务数据
		po.setVersion(dataObject.getVersion());
		po.setCreateTime(dataObject.getCreateTime());
		return po;
	}
}
