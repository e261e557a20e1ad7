/*
 * Shared base for data objects: holds the identity, version, tenant, user and BO definition of one
 * business record, and builds typed and nested accessors on top of get(key) and set(key). Scalar
 * getters read the value as text through getString and convert it, falling back to zero or false
 * when blank. Nested accessors resolve a sub-definition from the last dotted segment of the key
 * and wrap each stored value in a data object fetched from BoInstanceRepository, so boDef must be
 * a BoDefPo and be set before they are used.
 */
package com.lc.ibps.base.bo.persistence.data;

import com.lc.ibps.api.bo.model.IBoDef;
import com.lc.ibps.api.bo.model.IDataObject;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 抽象数据对象
 */
public abstract class AbstractDataObject implements IDataObject {
	protected String id;
	protected String tenantId;
	protected String curUserId;
	/**
	 * 操作者的IP。
	 */
	protected String optIp;
	/**
	 * 版本
	 */
	protected int version;
	/**
	 * 页面版本
	 */
	protected int pageVersion;
	/**
	 * 创建时间
	 */
	protected Date createTime;
	/**
	 * BO定义ID
	 */
	protected String defId;
	/**
	 * BO定义
	 */
	protected IBoDef boDef;
	/**
	 * 子BO属性名称
	 */
	protected String attrName;
	/**
	 * 保存类型
	 */
	protected String saveType;

	/**
	 * 是否初始化
	 */
	protected Boolean initialize = true;
	/**
	 * 表单选项
	 */
	protected String formOptions;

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
		return curUserId;
	}

	public void setCurUserId(String curUserId) {
		this.curUserId = curUserId;
	}

	@Override
	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public String getOptIp() {
		return optIp;
	}

	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public int getPageVersion() {
		return pageVersion;
	}

	public void setPageVersion(int pageVersion) {
		this.pageVersion = pageVersion;
	}

	@Override
	public String getDefId() {
		return defId;
	}

	@Override
	public void setDefId(String defId) {
		this.defId = defId;
	}

	@Override
	public void setIboDef(IBoDef boDef) {
		this.boDef = boDef;
	}

	@Override
	public IBoDef getIboDef() {
		return boDef;
	}

	@Override
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Override
	public Date getCreateTime() {
		return createTime;
	}

	public String getSaveType() {
		return saveType;
	}

	@Override
	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("id", id).append("defId", defId).append("instData", this.getData()).append("boDef", boDef).append("attrName", attrName).append("saveType", saveType).append("createTime", createTime).toString();
	}

	@Override
	public String getString(String key) {
		// Any empty value, as judged by BeanUtils.isEmpty, comes back as an empty string rather
		// than null, so the numeric getters below can test for blank.
		Object value = get(key);
		if (BeanUtils.isNotEmpty(value)) {
			return value.toString();
		}

		return "";
	}

	public Integer getInt(String key) {
		// Thousands separators are stripped and blank becomes zero, so "1,234" yields 1234 and a
		// missing key yields 0; other non-numeric text makes parseInt throw NumberFormatException.
		String value = getString(key).replaceAll(",", "");
		value = StringUtil.isBlank(value) ? "0" : value;
		return Integer.parseInt(value);

	}

	public Long getLong(String key) {
		String value = getString(key).replaceAll(",", "");
		value = StringUtil.isBlank(value) ? "0" : value;
		return Long.parseLong(value);
	}

	public Float getFloat(String key) {
		String value = getString(key).replaceAll(",", "");
		value = StringUtil.isBlank(value) ? "0" : value;
		return Float.parseFloat(value);
	}

	public Short getShort(String key) {
		String value = getString(key).replaceAll(",", "");
		value = StringUtil.isBlank(value) ? "0" : value;
		return Short.parseShort(value);
	}

	public Boolean getBoolean(String key) {
		String value = getString(key);
		// Blank reads as false; Boolean.parseBoolean then returns true only for the text true in
		// any letter case.
		value = StringUtil.isBlank(value) ? "false" : value;
		return Boolean.parseBoolean(value);
	}

	public Date getDate(String key) {
		BoAttributePo attr = null;

		// Bracketed indexes are removed and the second dotted segment is matched against the
		// definition's attribute codes to find a date format; key main.birthday[0] looks for
		// attribute code birthday.
		String fieldKey = key.replaceAll("\\[.*\\]", "");
		String[] fieldNameArr = fieldKey.split("\\.");
		if (fieldNameArr.length >= 2) {
			BoDefPo boDefPo = (BoDefPo) boDef;
			List<BoAttributePo> attrList = boDefPo.getAttrList();
			for (int i = 0; i < attrList.size(); i++) {
				BoAttributePo info = attrList.get(i);
				if (fieldNameArr[1].equals(info.getCode())) {
					attr = info;
					break;
				}
			}
		}
		String value = getString(key);
		if (BeanUtils.isEmpty(value)) {
			return null;
		}

		String pattern = "";
		if (BeanUtils.isNotEmpty(attr)) {
			pattern = attr.getFormat();
		}
		try {
			// Without a matching attribute or format the default parser is used; any parse failure
			// is rethrown as BoBaseException carrying the value and pattern.
			if (BeanUtils.isEmpty(pattern)) {
				return DateFormatUtil.parse(value);
			} else {
				return DateFormatUtil.parse(value, pattern);
			}
		} catch (Exception e) {
			throw new BoBaseException("将获取的值转换为Date类型时出错了,日期的值:" + value + ",日期的格式:" + pattern);
		}
	}

	public IDataObject getDataObject(String key) {
		// Null comes back when the key has no matching sub-definition or its value is empty.
		BoDefPo subDef = findSubDef(key);
		if (BeanUtils.isEmpty(subDef)) {
			return null;
		}

		Object value = get(key);
		if (BeanUtils.isEmpty(value)) {
			return null;
		}

		return toDataObject(subDef, value);
	}

	public void setDataObject(String key, IDataObject dataObject) {
		// A null data object stores null under the key; otherwise its raw data is stored.
		Object object = dataObject == null ? null : dataObject.getData();
		set(key, object);
	}

	public List<IDataObject> getDataObjects(String key) {
		BoDefPo subDef = findSubDef(key);
		List<IDataObject> dataObjects = new ArrayList<IDataObject>();

		// A list contributes one object per non-empty element; a string is read as a JSON array
		// and, if that parse fails, taken as one object; any other value becomes a single object.
		// With no matching sub-definition each entry is null.
		Object value = get(key);
		if (BeanUtils.isEmpty(value)) {
			return dataObjects;
		}

		if (value instanceof List) {
			List<Object> values = (List<Object>) value;
			if (BeanUtils.isEmpty(values)) {
				return dataObjects;
			}

			for (Object obj : values) {
				if (BeanUtils.isEmpty(obj)) {
					continue;
				}
				dataObjects.add(toDataObject(subDef, obj));
			}
		} else if (value instanceof String) {
			try {
				JSONArray arr = JSONArray.fromObject(value);
				for (Object obj : arr) {
					if (BeanUtils.isEmpty(obj)) {
						continue;
					}
					dataObjects.add(toDataObject(subDef, obj));
				}
			} catch (Exception e) {
				dataObjects.add(toDataObject(subDef, value));
			}
		} else {
			dataObjects.add(toDataObject(subDef, value));
		}

		return dataObjects;
	}

	public void setDataObjects(String key, List<IDataObject> dataObjects) {
		List<Object> values = new ArrayList<Object>();
		// Only each object's getData result goes into the stored list.
		for (IDataObject dataObject : dataObjects) {
			values.add(dataObject.getData());
		}
		set(key, values);
	}

	public void put(String key, IDataObject dataObject) {
		// Appends by reading the current list, adding the object and storing every element's data
		// again through setDataObjects.
		List<IDataObject> dataObjects = getDataObjects(key);
		dataObjects.add(dataObject);
		setDataObjects(key, dataObjects);
	}

	@Override
	public String getAttrName() {
		return attrName;
	}

	@Override
	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public Boolean isInitialize() {
		return initialize;
	}

	public void setInitialize(Boolean initialize) {
		this.initialize = initialize;
	}

	@Override
	public String getFormOptions() {
		return formOptions;
	}

	public void setFormOptions(String formOptions) {
		this.formOptions = formOptions;
	}

	// 按键的最后一段查找子BO定义
	private BoDefPo findSubDef(String key) {
		// The greedy pattern drops everything from the first [ to the last ], so
		// item[0].sub[1].name becomes item.name; keys with fewer than two segments have no
		// sub-definition, and the last segment is looked up in the parent's sub map.
		key = key.replaceAll("\\[.*\\]", "");
		String[] fieldName = key.split("\\.");
		int length = fieldName.length;
		if (length < 2) {
			return null;
		}

		BoDefPo parentDef = (BoDefPo) boDef;
		Map<String, BoDefPo> subDefMap = parentDef.getSubMap();
		return subDefMap.get(fieldName[fieldName.length - 1]);
	}

	private static IDataObject toDataObject(BoDefPo boDef, Object value) {
		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}

		StringBuilder json = new StringBuilder();
		// The value is embedded in its string form under the sub-definition code, so code order
		// and value {"x":1} give {order:{"x":1}}; the repository supplies the object for that code
		// and version before the data is set.
		json.append("{").append(boDef.getCode()).append(":").append(value).append("}");

		BoInstanceRepository repository = AppUtil.getBean(BoInstanceRepository.class);
		IDataObject dataObject = repository.getDataObjectByCode(boDef.getCode(), boDef.getVersion());
		dataObject.setData(json.toString());

		return dataObject;
	}
}
