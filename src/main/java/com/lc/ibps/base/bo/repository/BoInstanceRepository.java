package com.lc.ibps.base.bo.repository;

import com.lc.ibps.api.bo.model.IDataObject;
import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.framework.repository.IRepository;

/**
 * 业务对象实例数据仓库：按定义创建数据对象，并从物理表或实例表读取已保存的数据对象。
 */
public interface BoInstanceRepository extends IRepository<String, BoInstancePo, BoInstance> {

	/**
	 * 按编码（最新版本）创建空数据对象，编码不存在时返回 null
	 */
	IDataObject getDataObjectByCode(String code);

	/**
	 * 按编码（最新版本）创建数据对象并合并数据，编码不存在时返回 null
	 */
	IDataObject getDataObjectByCode(String code, Object data);

	/**
	 * 按编码和版本创建空数据对象，不存在时返回 null
	 */
	IDataObject getDataObjectByCode(String code, Integer version);

	/**
	 * 按编码和版本创建数据对象并合并数据，不存在时抛出 BoBaseException
	 */
	IDataObject getDataObjectByCode(String code, Integer version, Object data);

	/**
	 * 由定义创建数据对象并合并数据
	 */
	IDataObject getDataObjectFromDefData(BoDefPo boDefPo, Object data, String attrName);

	/**
	 * 把数据合并到数据对象
	 */
	void mergerDataObject(IDataObject boData, Object data);

	/**
	 * 读取已保存的数据对象
	 *
	 * @param type table（物理表）或 instance（实例）
	 */
	IDataObject getDataObject(String type, String dataId, String defCode);

	/**
	 * 按定义版本读取已保存的数据对象
	 *
	 * @param type table（物理表）或 instance（实例）
	 */
	IDataObject getDataObject(String type, String dataId, String defCode, Integer version);
}
