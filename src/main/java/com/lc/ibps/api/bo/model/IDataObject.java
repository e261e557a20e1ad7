/*
 * Contract for a business object's data, held as text in the format getDataType names and read or
 * written through dotted paths whose first segment is the object code. Child objects sit under
 * their own code, either as a single object or as a list that put appends to. Identity values such
 * as id, version, defId and the attached definition travel alongside the data. Typed getters read
 * the same path as get, converted to the requested type.
 */
package com.lc.ibps.api.bo.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 业务对象的数据。路径形如 "code.attr"，子对象为 "code.subCode"。
 */
public interface IDataObject extends Serializable {
	void setId(String id);

	String getId();

	String getCurUserId();

	String getTenantId();

	String getOptIp();

	int getVersion();

	void setVersion(int version);

	/**
	 * 单据(表单)的页面版本号。
	 */
	int getPageVersion();

	String getDefId();

	void setDefId(String defId);

	void setCreateTime(Date createTime);

	Date getCreateTime();

	void setSaveType(String saveType);

	IBoDef getIboDef();

	void setIboDef(IBoDef iboDef);

	String getAttrName();

	void setAttrName(String attrName);

	/**
	 * 表单配置（json），保存前据此处理流水号、日期等字段。
	 */
	String getFormOptions();

	/**
	 * 按定义初始化数据。
	 */
	void init();

	/**
	 * 将新数据合并到当前数据。
	 */
	void merge(String data);

	/**
	 * Replaces the whole data text, whereas merge combines new data into what is already held.
	 */
	void setData(String data);

	String getData();

	/**
	 * 数据格式，如 json。
	 */
	String getDataType();

	Boolean isEmpty();

	Object get(String path);

	void set(String path, Object value);

	String getString(String path);

	Integer getInt(String path);

	Long getLong(String path);

	Float getFloat(String path);

	Short getShort(String path);

	Boolean getBoolean(String path);

	Date getDate(String path);

	IDataObject getDataObject(String path);

	void setDataObject(String path, IDataObject dataObject);

	/**
	 * Returns the list of child objects stored under a path such as code.subCode.
	 */
	List<IDataObject> getDataObjects(String path);

	void setDataObjects(String path, List<IDataObject> dataObjects);

	/**
	 * 向路径下的子对象列表追加一个对象。
	 */
	void put(String path, IDataObject dataObject);

	void removeKeyAndValue(String path);

	/**
	 * 数据转为 Map，以对象 code 为键。
	 */
	Map<String, Object> instData2Map();
}
