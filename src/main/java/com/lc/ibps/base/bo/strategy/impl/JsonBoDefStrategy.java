/*
 * Converts business-object definitions between JSON text and BoDefPo trees, and rebuilds attribute
 * lists from database table metadata. parse walks a definition JSON through buildBoDef, which
 * fills attributes via loadAttrsFromJson and fillAttribute and recurses into each subBoDefs entry.
 * load goes the other way via toJsonObject, attrsToJson and subDefsToJson. parseFromDB reads a
 * table-shaped JSON whose keys are table and column names, converting them to field style and
 * giving each attribute a fresh id. updateFromTable replaces the attributes of a definition tree
 * with the columns of matching Table objects; the class keeps no state besides its logger.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.lc.ibps.api.bo.constants.BoState;
import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.base.bo.constants.BoStatus;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.strategy.BoDefStrategy;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringDBUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.id.UniqueIdUtil;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service("jsonBoDefStrategy")
public class JsonBoDefStrategy implements BoDefStrategy {
	protected Logger logger = Logger.getLogger(JsonBoDefStrategy.class);

	/**
	 * These keys are shared by the parse and serialise paths, so a key that toJsonObject writes
	 * under one of these names is read back under the same name by buildBoDef.
	 */
	private static final String STATUS = "status";
	private static final String IS_CREATE_TABLE = "isCreateTable";
	private static final String BOTYPE = "boType";
	private static final String STATE = "state";
	private static final String DSALIAS = "dsAlias";
	private static final String DSNAME = "dsName";
	private static final String TYPEID = "typeId";
	private static final String OPTIONS = "options";
	private static final String FROMATTR = "fromAttr";
	private static final String RELATION = "relation";
	private static final String DATA_FORMAT = "dataFormat";
	private static final String ATTRS = "attrs";
	private static final String SUB_BODEFS = "subBoDefs";

	@Override
	public BoDefPo parse(String defJson) {
		// An empty or null string yields null rather than an empty definition, so callers must
		// check the result.
		if (StringUtil.isEmpty(defJson)) {
			return null;
		}

		JSONObject jsonObject = JSONObject.fromObject(defJson);
		return buildBoDef(jsonObject);
	}

	/**
	 * Creation time is always the current time and is never read from the JSON. status,
	 * isCreateTable, boType and state are read with the defaults ACTIVED, N, OBJECT and NEW, while
	 * the other scalar fields are read without a default.
	 */
	private BoDefPo buildBoDef(JSONObject jsonObject) {
		if (JsonUtil.isEmpty(jsonObject)) {
			return null;
		}
		BoDefPo boDef = new BoDefPo();
		boDef.setCreateTime(new Date());

		boDef.setStatus(JsonUtil.getString(jsonObject, STATUS, BoStatus.ACTIVED.value()));
		boDef.setIsCreateTable(JsonUtil.getString(jsonObject, IS_CREATE_TABLE, "N"));

		boDef.setId(JsonUtil.getString(jsonObject, "id"));
		boDef.setName(JsonUtil.getString(jsonObject, "name"));
		boDef.setCode(JsonUtil.getString(jsonObject, "code"));

		boDef.setTblName(JsonUtil.getString(jsonObject, "tblName"));
		boDef.setDesc(JsonUtil.getString(jsonObject, "desc"));

		boDef.setBoType(JsonUtil.getString(jsonObject, BOTYPE, BoType.OBJECT.getValue()));
		boDef.setState(JsonUtil.getString(jsonObject, STATE, BoState.NEW.getValue()));
		boDef.setDsAlias(JsonUtil.getString(jsonObject, DSALIAS));
		boDef.setDsName(JsonUtil.getString(jsonObject, DSNAME));

		boDef.setPk(JsonUtil.getString(jsonObject, "pk"));
		boDef.setTypeId(JsonUtil.getString(jsonObject, TYPEID));
		boDef.setOptions(JsonUtil.getString(jsonObject, OPTIONS));

		boDef.setFk(JsonUtil.getString(jsonObject, "fk"));
		boDef.setFromAttr(JsonUtil.getString(jsonObject, FROMATTR));
		boDef.setRelation(JsonUtil.getString(jsonObject, RELATION));
		boDef.setDataFormat(JsonUtil.getString(jsonObject, DATA_FORMAT));

		// Attributes must be loaded before the sub-definitions below, because each sub-definition
		// looks up its link attribute in this node's attribute list.
		if (jsonObject.containsKey(ATTRS)) {
			loadAttrsFromJson(boDef, jsonObject);
		}

		if (jsonObject.containsKey(SUB_BODEFS)) { // 子表
			JSONArray subs = jsonObject.getJSONArray(SUB_BODEFS);
			List<BoDefPo> subDefs = new ArrayList<BoDefPo>();

			for (int i = 0; i < subs.size(); i++) {
				JSONObject sub = subs.getJSONObject(i);
				BoDefPo subBoDef = buildBoDef(sub);

				// 设置关联属性
				BoAttributePo fkRelAttribute = boDef.getAttr(subBoDef.getFromAttr());
				// The sub-definition's fromAttr names an attribute of this parent, and whatever
				// the parent's getAttr returns for that name becomes the sub's fkRelAttribute.
				subBoDef.setFkRelAttribute(fkRelAttribute);

				subDefs.add(subBoDef);
			}
			boDef.setSubDefList(subDefs);
		}
		return boDef;
	}

	private void loadAttrsFromJson(BoDefPo boDef, JSONObject jsonObject) {
		JSONArray attrsArray = jsonObject.getJSONArray(ATTRS);

		List<BoAttributePo> attrs = new ArrayList<BoAttributePo>();

		BoAttributePo attr;

		for (int i = 0; i < attrsArray.size(); i++) {
			JSONObject attrObject = attrsArray.getJSONObject(i);
			attr = buildAttrFromJson(attrObject);
			// Null results are dropped, so the attribute list can be shorter than the JSON array.
			if (attr != null) {
				attrs.add(attr);
			}
		}

		boDef.setAttrList(attrs);

	}

	private BoAttributePo buildAttrFromJson(JSONObject object) {
		if (object == null) {
			return null;
		}
		BoAttributePo attr = new BoAttributePo();
		// Unlike the database path, code and fieldName are copied as given, with no lowercasing or
		// name conversion.
		attr.setCode(JsonUtil.getString(object, "code"));
		attr.setFieldName(JsonUtil.getString(object, "fieldName"));

		fillAttribute(object, attr);
		return attr;
	}

	@Override
	public String load(BoDefPo boDef) {
		// A null definition gives an empty string, never null, and so does a conversion that
		// yields no object.
		if (boDef == null) {
			return "";
		}

		JSONObject json = toJsonObject(boDef);
		if (json != null) {
			return json.toString();
		}
		return "";
	}

	/**
	 * The keys match those that buildBoDef reads, so load output can be parsed back. isMain and
	 * version are also written, but buildBoDef does not read them.
	 */
	private JSONObject toJsonObject(BoDefPo boDef) {
		if (boDef == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		json.element("id", boDef.getId());
		json.element("name", boDef.getName());
		json.element("code", boDef.getCode());
		json.element("isMain", boDef.getIsMain());

		json.element("tblName", boDef.getTblName());
		json.element("desc", boDef.getDesc());

		json.element(DATA_FORMAT, boDef.getDataFormat());
		json.element(BOTYPE, boDef.getBoType());

		json.element(STATE, boDef.getState());
		json.element(STATUS, boDef.getStatus());
		json.element(IS_CREATE_TABLE, boDef.getIsCreateTable());

		json.element(DSALIAS, boDef.getDsAlias());
		json.element(DSNAME, boDef.getDsName());

		json.element("pk", boDef.getPk());
		json.element(TYPEID, boDef.getTypeId());
		json.element(OPTIONS, boDef.getOptions());

		json.element("fk", boDef.getFk());
		json.element(FROMATTR, boDef.getFromAttr());
		json.element(RELATION, boDef.getRelation());
		json.element("version", boDef.getVersion());

		// attrs is always written, as an empty array when there are no attributes, whereas
		// subBoDefs is left out entirely when the sub-definition list is null or empty.
		JSONArray attrsArray = attrsToJson(boDef.getAttrList());
		json.element(ATTRS, attrsArray);

		// 子表
		JSONArray subBoDefsArray = subDefsToJson(boDef.getSubDefList());
		if (JsonUtil.isNotEmpty(subBoDefsArray)) {
			json.element(SUB_BODEFS, subBoDefsArray);
		}
		return json;
	}

	private JSONArray attrsToJson(List<BoAttributePo> boAttrs) {
		JSONArray attrsArray = new JSONArray();
		if (BeanUtils.isEmpty(boAttrs)) {
			return attrsArray;
		}

		JSONObject json = null;

		for (BoAttributePo attr : boAttrs) {
			// json-lib serialises each attribute from its bean properties, so the keys follow
			// BoAttributePo's getters.
			json = attr == null ? null : JSONObject.fromObject(attr);
			if (json != null) {
				attrsArray.add(json);
			}
		}
		return attrsArray;
	}

	private JSONArray subDefsToJson(List<BoDefPo> boDefList) {
		if (BeanUtils.isEmpty(boDefList)) {
			return null;
		}

		JSONArray subBoDefsArray = new JSONArray();
		for (BoDefPo subBoDef : boDefList) {
			JSONObject json = toJsonObject(subBoDef);
			subBoDefsArray.add(json);
		}

		return subBoDefsArray;
	}

	@Override
	public DataFormat getDataFormat() {
		return DataFormat.JSON;
	}

	@Override
	public BoDefPo parseFromDB(String dbTableJson) {
		if (StringUtil.isEmpty(dbTableJson)) {
			return null;
		}

		JSONObject jsonObject = JSONObject.fromObject(dbTableJson);
		return buildBoDefFromDb(jsonObject);
	}

	/**
	 * Here tableName becomes the code and tableDesc fills both name and desc; no id or tblName is
	 * read. Unlike buildBoDef, sub-definitions built here get no fkRelAttribute link, and
	 * dataFormat defaults to JSON.
	 */
	private BoDefPo buildBoDefFromDb(JSONObject jsonObject) {
		if (JsonUtil.isEmpty(jsonObject)) {
			return null;
		}
		BoDefPo boDef = new BoDefPo();
		boDef.setCreateTime(new Date());

		boDef.setStatus(JsonUtil.getString(jsonObject, STATUS, BoStatus.ACTIVED.value()));
		boDef.setIsCreateTable(JsonUtil.getString(jsonObject, IS_CREATE_TABLE, "N"));

		boDef.setName(JsonUtil.getString(jsonObject, "tableDesc"));
		boDef.setCode(JsonUtil.getString(jsonObject, "tableName"));

		boDef.setDesc(JsonUtil.getString(jsonObject, "tableDesc"));

		boDef.setBoType(JsonUtil.getString(jsonObject, BOTYPE, BoType.OBJECT.getValue()));
		boDef.setState(JsonUtil.getString(jsonObject, STATE, BoState.NEW.getValue()));

		boDef.setDsAlias(JsonUtil.getString(jsonObject, DSALIAS));
		boDef.setDsName(JsonUtil.getString(jsonObject, DSNAME));

		String pkName = JsonUtil.getString(jsonObject, "pk");
		// The pk, fk and fromAttr column names are lowercased before dbFieldToField, so "ID_" and
		// "id_" convert the same way.
		boDef.setPk(StringDBUtil.dbFieldToField(pkName.toLowerCase()));
		boDef.setTypeId(JsonUtil.getString(jsonObject, TYPEID));
		boDef.setOptions(JsonUtil.getString(jsonObject, OPTIONS));

		String fkName = JsonUtil.getString(jsonObject, "fk");
		boDef.setFk(StringDBUtil.dbFieldToField(fkName.toLowerCase()));

		String fromAttrName = JsonUtil.getString(jsonObject, FROMATTR);
		boDef.setFromAttr(StringDBUtil.dbFieldToField(fromAttrName.toLowerCase()));
		boDef.setRelation(JsonUtil.getString(jsonObject, RELATION));
		boDef.setDataFormat(JsonUtil.getString(jsonObject, DATA_FORMAT, DataFormat.JSON.value()));

		if (jsonObject.containsKey(ATTRS)) {
			loadAttrsFromDb(boDef, jsonObject);
		}
		if (jsonObject.containsKey(SUB_BODEFS)) { // 子表
			JSONArray subs = jsonObject.getJSONArray(SUB_BODEFS);
			List<BoDefPo> subDefs = new ArrayList<BoDefPo>();

			for (int i = 0; i < subs.size(); i++) {
				JSONObject sub = subs.getJSONObject(i);
				BoDefPo subBoDef = buildBoDefFromDb(sub);
				subDefs.add(subBoDef);
			}
			boDef.setSubDefList(subDefs);
		}
		return boDef;
	}

	private void loadAttrsFromDb(BoDefPo boDef, JSONObject jsonObject) {
		JSONArray attrsArray = jsonObject.getJSONArray(ATTRS);

		List<BoAttributePo> attrs = new ArrayList<BoAttributePo>();

		BoAttributePo attr;

		for (int i = 0; i < attrsArray.size(); i++) {
			JSONObject attrObject = attrsArray.getJSONObject(i);
			attr = buildAttrFromDbJson(attrObject);
			if (attr != null) {
				// Each attribute gets a freshly generated id, so parsing the same JSON twice gives
				// different attribute ids.
				attr.setId(UniqueIdUtil.getId());
				attrs.add(attr);
			}
		}

		boDef.setAttrList(attrs);

	}

	private BoAttributePo buildAttrFromDbJson(JSONObject object) {
		if (object == null) {
			return null;
		}
		BoAttributePo attr = new BoAttributePo();
		String code = JsonUtil.getString(object, "code");
		// code holds the converted field-style name, while fieldName keeps the raw column name
		// exactly as given in the JSON.
		attr.setCode(StringDBUtil.dbFieldToField(code.toLowerCase()));
		attr.setFieldName(JsonUtil.getString(object, "code"));

		fillAttribute(object, attr);
		return attr;
	}

	/**
	 * Both JSON paths share this method, and type is always "base". Lengths are set only for
	 * varchar and number; other data types leave attrLength and precision unset.
	 */
	private static void fillAttribute(JSONObject object, BoAttributePo attr) {
		attr.setName(JsonUtil.getString(object, "name"));
		attr.setDesc(JsonUtil.getString(object, "desc"));
		attr.setDefValue(JsonUtil.getString(object, "defValue"));

		attr.setType("base");

		String dataType = JsonUtil.getString(object, "dataType");
		attr.setDataType(dataType);

		int attrLength = JsonUtil.getInt(object, "attrLength");
		int precision = JsonUtil.getInt(object, "precision");
		// For example, a varchar with attrLength 0 gets 200, while one with 50 keeps 50.
		if ("varchar".equals(dataType)) {
			int length = 200;
			if (attrLength > 0) {
				length = attrLength;
			}
			attr.setAttrLength(length);

		} else if ("number".equals(dataType)) {
			// For example, a number with attrLength 0 gets 18 and one with 10 keeps 10. A
			// precision of -1 becomes 0, while 2 stays 2.
			int length = 18;
			if (attrLength > 0) {
				length = attrLength;
			}
			attr.setAttrLength(length);

			int preceVal = 0;
			if (precision >= 0) {
				preceVal = precision;
			}
			attr.setPrecision(preceVal);
		}
		attr.setFormat(JsonUtil.getString(object, "format"));
		attr.setIsNull(JsonUtil.getString(object, "isNull", "Y"));
	}

	@Override
	public void updateFromTable(BoDefPo rootBoDef, Map<String, Table> tables) {
		if (BeanUtils.isEmpty(rootBoDef) || BeanUtils.isEmpty(tables)) {
			return;
		}

		String defId = rootBoDef.getId();
		if (tables.containsKey(defId)) {
			Table table = tables.get(defId);
			List<Column> columns = table.getColumnList();

			// The whole attribute list is replaced rather than merged, and every new attribute
			// gets a fresh id.
			rootBoDef.setAttrList(columnsToAttrs(columns));

			if (BeanUtils.isNotEmpty(rootBoDef.getSubDefList())) { // 把子表的内容替换
				List<BoDefPo> subDefList = rootBoDef.getSubDefList();
				for (BoDefPo subDef : subDefList) {
					updateFromTable(subDef, tables);
				}
			}
		}
	}

	private List<BoAttributePo> columnsToAttrs(List<Column> columns) {
		List<BoAttributePo> attrs = new ArrayList<BoAttributePo>();

		BoAttributePo attr;
		for (int i = 0; i < columns.size(); i++) {
			Column column = columns.get(i);
			attr = buildAttrFromColumn(column);

			if (attr != null) {
				attr.setId(UniqueIdUtil.getId());
				attrs.add(attr);
			}
		}
		return attrs;
	}

	/**
	 * This mirrors fillAttribute but reads from a Column. The column comment supplies both name
	 * and desc, and no format or default value is set.
	 */
	private BoAttributePo buildAttrFromColumn(Column column) {
		if (column == null) {
			return null;
		}
		BoAttributePo attr = new BoAttributePo();
		String columnName = column.getName();
		attr.setCode(StringDBUtil.dbFieldToField(columnName.toLowerCase()));
		attr.setFieldName(column.getName());
		attr.setName(column.getComment());
		attr.setDesc(column.getComment());

		attr.setType("base");

		String dataType = column.getColumnType();
		attr.setDataType(dataType);

		// The integer length is preferred, and the character length is used only when that is not
		// positive. For example, intLen 10 gives 10, and intLen 0 with charLen 64 gives 64. The
		// result then gets the same varchar and number defaults as the JSON path.
		int attrLength = column.getIntLen() > 0 ? column.getIntLen() : column.getCharLen();
		int precision = column.getDecimalLen();
		if ("varchar".equals(dataType)) {
			int length = 200;
			if (attrLength > 0) {
				length = attrLength;
			}
			attr.setAttrLength(length);

		} else if ("number".equals(dataType)) {
			int length = 18;
			if (attrLength > 0) {
				length = attrLength;
			}
			attr.setAttrLength(length);

			int preceVal = 0;
			if (precision >= 0) {
				preceVal = precision;
			}
			attr.setPrecision(preceVal);
		}
		attr.setIsNull(column.getIsNull());
		return attr;
	}
}
