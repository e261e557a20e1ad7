/*
 * Builds a BoTablePo tree, with its columns and nested sub-tables, from a table-shaped JSON that
 * uses tableName, tableDesc, pk, fk and attrs. buildBoTable sets the table-level fields and
 * recurses into subBoDefs. loadColumns turns each attrs entry into a BoColumnPo through
 * buildColumnFromJson, then flags primary and foreign keys by name and links each column to its
 * table. Every table built here is marked external.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.strategy.BoTableStrategy;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.id.UniqueIdUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;

@Service
public class JsonBoTableStrategy implements BoTableStrategy {

	private static final String TABLE_NAME="tableName";
	@Override
	public BoTablePo parseFromDB(String dbTableJson) {
		if (StringUtil.isEmpty(dbTableJson)) {
			return null;
		}

		JSONObject jsonObject = JSONObject.fromObject(dbTableJson);
		return buildBoTable(jsonObject);
	}
	
	
	/**
	 * 根据下列字段构建 BoTablePo
	 * {"dsName": "generic", "dsAlias": "", "typeId": "1427991093271040000", "options": "", "attrs": [],
	 * "boType": "OBJECT", "state": "NEW", "status": "ACTIVED", "isCreateTable": "N", "tableName": "F_NEWSINF",
	 * "tableDesc": "新闻", "pk": "id_", "fk": "", "fromAttr": "", "relation": ""}
	 * @param jsonObject
	 * @return
	 */
	private BoTablePo buildBoTable(JSONObject jsonObject) {
		if (JsonUtil.isEmpty(jsonObject)) {
			return null;
		}
		BoTablePo boTable = new BoTablePo();
		String id = UniqueIdUtil.getId();
		boTable.setCreateTime(new Date());
		// 设置外部表
		boTable.setIsExternal("Y");

		// An id is generated on every call but is used only when the JSON has no id. The id must
		// be set before loadColumns below, which copies it into each column's tableId.
		boTable.setId(JsonUtil.getString(jsonObject,"id",id));
		// tableName serves as both the table name and the definition code.
		boTable.setName(JsonUtil.getString(jsonObject, TABLE_NAME));
		boTable.setDefCode(JsonUtil.getString(jsonObject, TABLE_NAME));
		
		// 实体描述和备注为表描述
		boTable.setDesc(JsonUtil.getString(jsonObject, "tableDesc"));
		boTable.setComment(JsonUtil.getString(jsonObject, "tableDesc"));
		
		boTable.setPkColumn(JsonUtil.getString(jsonObject, "pk", ""));
		boTable.setFkColumn(JsonUtil.getString(jsonObject, "fk", ""));

		if (jsonObject.containsKey("attrs")) {
			loadColumns(boTable, jsonObject);
		}

		if (jsonObject.containsKey("subBoDefs")) { // 子表
			JSONArray subs = jsonObject.getJSONArray("subBoDefs");
			List<BoTablePo> subTables = new ArrayList<BoTablePo>();

			for (int i = 0; i < subs.size(); i++) {
				JSONObject sub = subs.getJSONObject(i);
				// Sub-tables go through this same method, so their ids, columns and own sub-tables
				// follow the same rules, and their columns carry the sub-table's id.
				BoTablePo subBoDef = buildBoTable(sub);
				subBoDef.setIsExternal("Y");
				subTables.add(subBoDef);
			}
			boTable.setSubTableList(subTables);
		}
		return boTable;
	}

	private void loadColumns(BoTablePo boTable, JSONObject jsonObject) {
		JSONArray attrsArray = jsonObject.getJSONArray("attrs");

		List<BoColumnPo> columns = new ArrayList<BoColumnPo>();

		BoColumnPo boColumn;
		String pkName = JsonUtil.getString(jsonObject, "pk");
		String fk = JsonUtil.getString(jsonObject, "fk");
		String tableName = JsonUtil.getString(jsonObject, TABLE_NAME);
		
		for (int i = 0; i < attrsArray.size(); i++) {
			JSONObject columnObject = attrsArray.getJSONObject(i);
			boColumn = buildColumnFromJson(columnObject);
			if (boColumn != null) {
				// Key flags need an exact, case-sensitive match between the column's raw code and
				// the table's pk or fk value. With the sample above, pk "id_" flags only a column
				// whose code is "id_".
				if (pkName.equals(boColumn.getName())) {
					boColumn.setIsPk("Y");
				} else {
					boColumn.setIsPk("N");
				}
				if (fk.equals(boColumn.getName())) {
					boColumn.setIsFk("Y");
				} else {
					boColumn.setIsFk("N");
				}
				boColumn.setTableName(tableName);
				boColumn.setTableId(boTable.getId());
				columns.add(boColumn);
			}
		}
		boTable.setBoColumnList(columns);
	}

	/**
	 * The attribute code becomes the column name, and the attribute name fills both comment and
	 * desc; isNull defaults to "Y".
	 */
	private BoColumnPo buildColumnFromJson(JSONObject object) {
		if (object == null) {
			return null;
		}
		BoColumnPo column = new BoColumnPo();
		column.setName(JsonUtil.getString(object, "code"));
		column.setComment(JsonUtil.getString(object, "name"));
		column.setDesc(JsonUtil.getString(object, "name"));
		String dataType = JsonUtil.getString(object, "dataType");
		column.setColumnType(dataType);
		int attrLength = JsonUtil.getInt(object, "attrLength");
		int precision = JsonUtil.getInt(object, "precision");
		column.setIsNull(JsonUtil.getString(object, "isNull", "Y"));
		// varchar lengths go to charLen, while number lengths go to intLen and precision to
		// decimalLen. A length of 0 becomes 200 for varchar or 18 for number, and a negative
		// precision becomes 0. Other types get no length.
		if ("varchar".equals(dataType)) {
			int length = 200;
			if (attrLength > 0) {
				length = attrLength;
			}
			column.setCharLen(length);

		} else if ("number".equals(dataType)) {
			int length = 18;
			if (attrLength > 0) {
				length = attrLength;
			}
			int preceVal = 0;
			if (precision >= 0) {
				preceVal = precision;
			}
			column.setIntLen(length);
			column.setDecimalLen(preceVal);
		}

		return column;
	}

	@Override
	public String getDataFormat() {
		return DataFormat.JSON.value();
	}

}
