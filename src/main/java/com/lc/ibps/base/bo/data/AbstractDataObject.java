/*
 * Holds the common fields of one business-object data record, such as id, tenant, user, IP,
 * versions and definition, and adds typed, path-based reads on top of the get and set methods.
 * Every typed getter starts from getString, which turns an empty value into "". The numeric
 * getters strip commas and treat blank as zero. Child-object access depends on three abstract
 * hooks: one finds the attribute definition that holds the date format, one finds the child
 * definition, and one wraps raw values. Children are written back as their raw getData() values,
 * so put reads the list, appends to it and rewrites it.
 */
package com.lc.ibps.base.bo.data;

import com.lc.ibps.api.bo.model.IBoDef;
import com.lc.ibps.api.bo.model.IDataObject;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 基于业务模型某一对象的数据。
 */
@SuppressWarnings("serial")
public abstract class AbstractDataObject implements IDataObject {
	/**
	 * 数据主键
	 */
	protected String id;
	/**
	 * 租户ID。
	 */
	protected String tenantId;
	/**
	 * 登陆人账号。
	 */
	protected String curUserId;
	/**
	 * 操作IP。
	 */
	protected String optIp;
	/**
	 * 版本号。
	 */
	protected int version;

	/**
	 * 单据(表单)的页面版本号。
	 */
	protected int pageVersion;
	/**
	 * 创建时间
	 */
	protected Date createTime;
	/**
	 * BO模型定义ID。
	 */
	protected String defId;

	protected IBoDef iboDef;

	/**
	 * 此对象对应的属性名称。
	 */
	protected String attrName;

	/**
	 * 保存类型。
	 */
	protected String saveType;

	/**
	 * 是否初始化，默认不执行初始化。
	 */
	protected Boolean initialize = false;
	
	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getCurUserId() {
		return this.curUserId;
	}
	public void setCurUserId(String curUserId) {
		this.curUserId = curUserId;
	}
	@Override
	public String getTenantId() {
		return this.tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public String getOptIp() {
		return this.optIp;
	}
	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}
	@Override
	public int getVersion() {
		return this.version;
	}

	@Override
	public void setVersion(int version) {
		this.version = version;
	}
	
	@Override
	public int getPageVersion() {
		return this.pageVersion;
	}
	public void setPageVersion(int pageVersion) {
		this.pageVersion = pageVersion;
	}

	@Override
	public String getDefId() {
		return this.defId;
	}

	@Override
	public void setDefId(String defId) {
		this.defId = defId;
	}

	@Override
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Override
	public Date getCreateTime() {
		return this.createTime;
	}
	public String getSaveType() {
		return saveType;
	}

	@Override
	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	@Override
	public IBoDef getIboDef() {
		return this.iboDef;
	}

	@Override
	public void setIboDef(IBoDef iboDef) {
		this.iboDef = iboDef;
	}
	/**
	 * Calls getData(), so the record's payload as the subclass supplies it appears in the text
	 * alongside the fixed fields.
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this)
		.append("id",id)
		.append("defId",defId)
		.append("data",this.getData())
		.append("boDef",iboDef)
		.append("attrName",attrName)
		.append("saveType",saveType)
		.append("createTime",createTime)
		.toString();
	}
	

	@Override
	@SuppressWarnings("unchecked")
	public String getString(String path){
		// Any value BeanUtils treats as empty yields "" rather than null. Any other value becomes
		// its own toString().
		Object obj = get(path);
		if(BeanUtils.isNotEmpty(obj)){
			return obj.toString();
		}
		
		return "";
	}
	
	public Integer getInt(String path) {
		// Removes commas so that "1,234" parses as 1234, and turns blank into "0". Other
		// non-numeric text makes parseInt throw NumberFormatException.
		String data = getString(path).replaceAll(",", "");
		data = StringUtil.isBlank(data) ? "0" : data;
		return Integer.parseInt(data);
	}

	public Long getLong(String path) {
		String data = getString(path).replaceAll(",", "");
		data = StringUtil.isBlank(data) ? "0" : data;
		return Long.parseLong(data);
	}

	/**
	 * Uses the same comma and blank handling, so "1,234.5" gives 1234.5.
	 */
	public Float getFloat(String path) {
		String data = getString(path).replaceAll(",", "");
		data = StringUtil.isBlank(data) ? "0" : data;
		return Float.parseFloat(data);
	}

	public Short getShort(String path) {
		String data = getString(path).replaceAll(",", "");
		data = StringUtil.isBlank(data) ? "0" : data;
		return Short.parseShort(data);
	}

	public Boolean getBoolean(String path) {
		// Commas are not stripped here, and blank gives false. Boolean.parseBoolean returns true
		// only for "true" in any case, so "yes" or "1" also give false.
		String data = getString(path);
		data = StringUtil.isBlank(data) ? "false" : data;
		return Boolean.parseBoolean(data);
	}

	public Date getDate(String path) {
		// The attribute definition is read only for its format. When there is no attribute or its
		// format is empty, the single-argument parse is used.
		BoAttributePo boAttr =getAttributeByPath(path);
		String data =getString(path);
		if(BeanUtils.isEmpty(data)){
			return null;
		}
		
		String fmt="";
		if(BeanUtils.isNotEmpty(boAttr)){
			fmt= boAttr.getFormat();
		}	
		try{
			
			if(BeanUtils.isEmpty(fmt)) return DateFormatUtil.parse(data);
			else{
				return DateFormatUtil.parse(data,fmt);
			}
		}catch (Exception e) {
			throw new BoBaseException("将获取的值转换为Date类型时出错了,日期的值:" + data + ",日期的格式:"
					+ fmt);
		}
		
	}

	public IDataObject getDataObject(String path) {
		// Returns null when the path has no child definition or holds an empty value. Otherwise
		// the subclass wraps the value.
		BoDefPo defPo=getSubBoDefByPath(path);
		if(BeanUtils.isEmpty(defPo)){
			return null;
		}
		Object value=get(path);
		if(BeanUtils.isEmpty(value)){
			return null;
		}
		return createSubDataObject(defPo, value);
	}
	
	public void setDataObject(String path, IDataObject dataObject) {
		// A null dataObject stores null at the path. Otherwise only its raw data is stored, not
		// the wrapper.
		Object value=dataObject==null?null:dataObject.getData();
		set(path,value);		
	}
	
	public List<IDataObject> getDataObjects(String path) {
		// Accepts three shapes of stored value: a List, a String holding a JSON array, or a single
		// object. The result is a list in every case, never null. Empty elements and empty wrap
		// results are skipped.
		BoDefPo defPo=getSubBoDefByPath(path);
		List<IDataObject> rtnList=new ArrayList<IDataObject>(); 
		Object value=get(path);
		if(BeanUtils.isEmpty(value)){
			return rtnList;
		}
		if(value instanceof List<?>){
			List<?> srcList=(List<?>)value;
			if(BeanUtils.isEmpty(srcList)){
				return rtnList;
			}
			for(Object obj:srcList){
				if(BeanUtils.isEmpty(obj)){
					continue;
				}
				IDataObject rtnObj=createSubDataObject(defPo, obj);
				if(BeanUtils.isEmpty(rtnObj)){
					continue;
				}
				rtnList.add(rtnObj);					
			}			
		}
		else if(value instanceof String){
			JSONArray jsonArray=null;
			try{
				// For "[{..},{..}]" this yields two children. If parsing or any wrap throws, the
				// catch wraps the whole string as one more child, so "abc" yields a single child.
				// Children already added before the throw are kept.
				jsonArray=JSONArray.fromObject(value);
				for(Object obj:jsonArray){
					if(BeanUtils.isEmpty(obj)){
						continue;
					}					
					IDataObject rtnObj=createSubDataObject(defPo, obj);
					if(BeanUtils.isEmpty(rtnObj)){
						continue;
					}
					rtnList.add(rtnObj);					
				}
			}
			catch (Exception e) {
				IDataObject rtnObj=createSubDataObject(defPo, value);
				if(BeanUtils.isEmpty(rtnObj)){
					return rtnList;
				}
				rtnList.add(rtnObj);
			}			
			
		}
		else if(value != null){
			//单个对象也作为列表的一个元素返回。
			IDataObject rtnObj=createSubDataObject(defPo, value);
			if(BeanUtils.isEmpty(rtnObj)){
				return rtnList;
			}
			rtnList.add(rtnObj);
		}
		return rtnList;
	}
	
	public void setDataObjects(String path, List<IDataObject> objList) {
		List<Object> mapList=new ArrayList<Object>();
		// objList must not be null. Each child is reduced to getData(), so the path ends up
		// holding a plain list of raw values.
		for(IDataObject dataObj:objList){
			mapList.add(dataObj.getData());
		}
		set(path,mapList);
	}

	/**
	 * 根据指定的路径获取属性定义。
	 *
	 * @param path
	 * @return
	 */
	public abstract BoAttributePo getAttributeByPath(String path);


	/**
	 * 按照路径获取子Bo的定义。
	 *
	 * @param path
	 * @return
	 */
	public abstract BoDefPo getSubBoDefByPath(String path) ;


	/**
	 * 按照指定的boDef生成IDataObject
	 *
	 * @param defPo
	 * @param obj
	 * @return
	 */
	public abstract IDataObject createSubDataObject(BoDefPo defPo,Object obj) ;
	
	@SuppressWarnings("unchecked")
	public void put(String path, IDataObject dataObject) {
		// Reads the current children, appends one, and writes the whole list back. A path that
		// held a single object therefore becomes a two-element list.
		List<IDataObject> subObjDatas=getDataObjects(path);
		subObjDatas.add(dataObject);
		setDataObjects(path,subObjDatas);
	}
	@Override
	public String getAttrName() {
		return this.attrName;
	}
	@Override
	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	/**
	 * Returns the Boolean field, which starts as false. It could become null only through
	 * setInitialize(null).
	 */
	public Boolean isInitialize() {
		return this.initialize;
	}

	public void setInitialize(Boolean initialize) {
		this.initialize = initialize;
	}
	
	
}
