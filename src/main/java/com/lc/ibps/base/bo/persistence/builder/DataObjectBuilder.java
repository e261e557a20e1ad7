/*
 * Fills a caller-supplied data object from a stored BO instance and its definition, copying id,
 * definition id, instance data, version and creation time, and returns that same object rather
 * than a copy.
 */
package com.lc.ibps.base.bo.persistence.builder;

import com.lc.ibps.api.bo.model.IDataObject;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;

/**
 * 数据对象构建器
 */
public class DataObjectBuilder {
	private DataObjectBuilder() {
	}

	public static IDataObject build(IDataObject dataObject, BoInstancePo instance, BoDefPo boDef) {
		dataObject.setId(instance.getId());
		dataObject.setIboDef(boDef);
		dataObject.setDefId(instance.getDefId());
		dataObject.setData(instance.getInstData());// 业务数据
		dataObject.setVersion(instance.getVersion());
		dataObject.setCreateTime(instance.getCreateTime());

		return dataObject;
	}
}
