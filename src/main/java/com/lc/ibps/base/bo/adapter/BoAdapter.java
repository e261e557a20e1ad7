package com.lc.ibps.base.bo.adapter;

import com.lc.ibps.api.bo.model.IDataObject;

/**
 * 把外部数据装入数据对象的适配器，每种数据对象类型一个实现。
 */
public interface BoAdapter {

	/**
	 * 适配的数据对象类型，与 IDataObject.getDataType() 相同
	 */
	String getDataType();

	/**
	 * 把数据装入数据对象：数据为空时数据对象取定义的模板，否则合并数据。
	 */
	void loadData(Object data, IDataObject target);
}
