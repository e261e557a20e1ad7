/*
 * Holds one business-object record as a JSON string and reads, writes and deletes its fields
 * through JsonPath expressions. Field names arrive prefixed with the definition code, which
 * findSubDef turns into a "$" root path. set then splits that path at its last dot and writes into
 * the parent object, or into every row of a sub-table array through putIntoArrayPath. get, set and
 * removeKeyAndValue each parse the json field afresh, work on the parsed tree and, when they
 * change it, serialize it back. init casts boDef to BoDefPo, so a definition must be set before
 * set is first called on empty data.
 */
package com.lc.ibps.base.bo.persistence.data;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;
import com.lc.ibps.api.bo.model.IBoDef;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 单条数据对象
 *
 */
public class JsonDataObject extends AbstractDataObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as "{}", the exact value isEmpty treats as holding no data.
	 */
	private String json = "{}";

	/**
	 * 根据定义生成对应的默认结构的值
	 */
	@Override
	public void init() {
		if (BeanUtils.isNotEmpty(json)) {
			StringBuilder builder = new StringBuilder();
			// For sub-definitions "items" with a child "lines" this yields {items:[{lines:[{}]}]},
			// giving each sub-table one empty row.
			builder.append("{").append(buildSubDefJson(((BoDefPo) boDef).getSubDefList())).append("}");
			json = builder.toString();
		}
	}

	@Override
	public void merge(String json) {
	}
	
	/**
	 * 按实体定义生成初始的json串。
	 * 
	 * @param subDefList
	 * @return
	 */
	private String buildSubDefJson(List<BoDefPo> subDefList) {
		StringBuilder builder = new StringBuilder();
		if (BeanUtils.isNotEmpty(subDefList)) {
			for (BoDefPo subDef : subDefList) {
				// Each sub-definition becomes code:[{...}] with its own sub-definitions nested
				// inside that single row, followed by a comma.
				builder.append(subDef.getCode()).append(":[{").append(buildSubDefJson(subDef.getSubDefList())).append("}],");
			}
			// Drops the trailing comma; an empty list returns "", so init produces "{}".
			if (builder.length() > 0) {
				// 去掉后面的,号。
				builder.setLength(builder.length() - 1);
			}
		}
		return builder.toString();
	}

	/**
	 * Same unwrapping as setData: the input is parsed and only the value under the definition code
	 * is kept when present.
	 */
	public void setInstData(String json) {
		if (BeanUtils.isEmpty(json)) return;
		ReadContext ctx = JsonPath.parse(JSONValue.parse(json));
		JSONObject temp = ctx.json();
		Object jsonObject = null;
		if (BeanUtils.isNotEmpty(boDef)) {
			jsonObject = temp.get(boDef.getCode());
		}
		if (BeanUtils.isNotEmpty(jsonObject)) {
			this.json = jsonObject.toString();
		} else {
			this.json = json;
		}
	}

	@Override
	public void setData(String json) {
		// With code "order", input {"order":{"no":1}} stores {"no":1}; input without that key, or
		// with no definition set, is stored whole.
		if (BeanUtils.isEmpty(json)) return;
		ReadContext ctx = JsonPath.parse(JSONValue.parse(json));
		JSONObject temp = ctx.json();
		Object jsonObject = null;
		if (BeanUtils.isNotEmpty(boDef)) {
			jsonObject = temp.get(boDef.getCode());
		}
		if (BeanUtils.isNotEmpty(jsonObject)) {
			this.json = jsonObject.toString();
		} else {
			this.json = json;
		}
	}

	public String getInstData() {
		return json;
	}

	@Override
	public String getData() {
		return json;
	}

	@Override
	public Object get(String fieldName) {
		try {
			ReadContext ctx = JsonPath.parse(JSONValue.parse(json));
			JSONObject temp = ctx.json();
			// "order.no" becomes "$.no" here; any parse or path failure below falls through to the
			// null return.
			String name = findSubDef(fieldName);
			return JsonPath.read(temp, name);
		} catch (Exception e) {
			// 解析或读取失败时返回null
		}
		return null;
	}

	@Override
	public void set(String fieldName, Object value) {
		// Initializing first ensures the sub-table arrays exist before a path into them is read.
		if (isEmpty()) { // 数据为空时按定义初始化
			init();
		}

		ReadContext ctx = JsonPath.parse(JSONValue.parse(json));

		JSONObject temp = ctx.json();

		// 获取字段的原始名称（可能包含有数组、子表之类的)
		fieldName = findSubDef(fieldName);

		// FORMAT：$.f1.f2.f3 --> ${group} $.${lastFieldName}
		String lastFieldName = "";
		// Greedy match splits at the last dot, e.g. "$.items.sub.qty" gives parent "$.items.sub"
		// and field "qty". A path with no dot leaves lastFieldName empty.
		Pattern pattern = Pattern.compile("^(\\$.*)\\.(.*)$");
		Matcher match = pattern.matcher(fieldName);
		while (match.find()) {
			fieldName = match.group(1);// $.xxx..
			lastFieldName = match.group(2);// []最后一个字段名称
		}

		// "$.no" leaves ["$"] and "$.items" gives ["$","items"], both handled directly;
		// "$.items.lines" has three segments and takes the sub-table branch.
		String[] paths = fieldName.split("\\.");
		if (paths.length < 3) { // 不是子表的数据
			Object parent = JsonPath.read(temp, fieldName);//获取父对象
			// When the parent is an array, the value is written into every element, not into one
			// row.
			if (parent instanceof JSONArray) {
				//列表中的json put值
				JSONArray arrays = (JSONArray) parent;
				for (Object val : arrays) {
					JSONObject subJson = (JSONObject) val;
					putValueAtPath(subJson, lastFieldName, value);
				}
			} else if (parent instanceof JSONObject) {
				// 字段写到上一级path
				putValueAtPath((JSONObject) parent, lastFieldName, value);
			}
		} else {// 写到子表或子表中复合数据
			// The first two segments name the top-level sub-table array; each of its rows is
			// resolved by the third segment and passed on with index 3 as the next segment to
			// consume.
			JSONArray subTableArr = (JSONArray) JsonPath.read(temp, paths[0] + "." + paths[1]);
			for (Object object : subTableArr) {
				JSONObject arrObject = (JSONObject) object;
				String rowPath = "$." + paths[2];
				Object nextNode = JsonPath.read(arrObject, rowPath);
				putIntoArrayPath(value, lastFieldName, paths, 3, nextNode);
			}
		}

		// The edits were made on the parsed tree, so the field is only updated by serializing it
		// here.
		json = temp.toString();
	}

	/**
	 * Descends one path segment per call, fanning out across every record of each array; once the
	 * segments are used up, or a plain object is reached, lastFieldName is written there.
	 */
	private Object putIntoArrayPath(Object value, String lastFieldName, String[] paths, int index, Object nextNode) {
		if (nextNode instanceof JSONArray) {
			JSONArray innerArr = (JSONArray) nextNode;
			for (Object record : innerArr) {
				JSONObject recJson = (JSONObject) record;
				if (index >= paths.length) {// 最后在数组里写值
					putValueAtPath(recJson, lastFieldName, value);
				} else {// 继续深入一级
					Object childNode = JsonPath.read(recJson, "$." + paths[index]);
					putIntoArrayPath(value, lastFieldName, paths, index + 1, childNode);
				}
			}
		} else if (nextNode instanceof JSONObject) {
			JSONObject parentObj = (JSONObject) nextNode;
			putValueAtPath(parentObj, lastFieldName, value);
		}
		return nextNode;
	}

	@Override
	public String getDataType() {
		return "json";
	}

	@Override
	public Boolean isEmpty() {
		return "{}".equals(json);
	}

	public void removeKeyAndValue(String key) {
		ReadContext ctx = JsonPath.parse(JSONValue.parse(json));
		JSONObject temp = ctx.json();
		String name = findSubDef(key);

		// "$.items.lines.qty" splits into "$.items" and "lines.qty"; "$.no" leaves the second
		// group empty.
		Pattern pattern = Pattern.compile("^(\\$\\.\\w+)\\.?(.*)?$");
		Matcher matcher = pattern.matcher(name);
		if (matcher.matches()) {
			String parentKey = matcher.group(1); // 父级key
			String propertyName = matcher.group(2); // 子级key
			if (StringUtil.isEmpty(propertyName)) { // 第一级直接移除
				// Strips the "$." prefix so "$.no" removes key "no" from the root.
				temp.remove(parentKey.replaceFirst("\\$.", ""));
			} else { // 子级递归移除
				Object parent = JsonPath.read(temp, parentKey);
				removeByPath(parent, propertyName);
			}
			// json is rewritten only when the path matched the expected form.
			json = temp.toString();
		}
	}

	@Override
	public void setIboDef(IBoDef boDef) {
		this.boDef = boDef;
	}

	public String getBoName() {
		if (BeanUtils.isEmpty(boDef)) return null;
		return boDef.getName();
	}

	public void setBoName(String boName) {
		if (BeanUtils.isNotEmpty(boDef)) {
			((BoDefPo) boDef).setName(boName);
		}
	}

	/**
	 * json写入值时最后一个字段要去掉，找出完整的定义对象。
	 * 
	 * @param fieldName
	 * @return
	 */
	private String findSubDef(String fieldName) {
		// Only the text before the first dot is checked; it is replaced by "$" when it equals the
		// definition code or no definition is set, so "order.items.qty" becomes "$.items.qty"
		// while "other.x" is returned unchanged.
		Pattern pattern = Pattern.compile("^(\\w+)\\..*");
		Matcher matcher = pattern.matcher(fieldName);
		while (matcher.find()) {
			String code = matcher.group(1);
			if (BeanUtils.isEmpty(boDef) || code.equals(boDef.getCode())) {
				return fieldName.replaceFirst(code, "\\$");// 把第一个.前面的换成$
			}
		}
		return fieldName;
	}

	/**
	 * 给JSONObject的某个属性赋值。
	 * 
	 * @param json
	 * @param absPath
	 * @param value
	 */
	private void putValueAtPath(JSONObject json, String absPath, Object value) {
		Object val = value;
		// List values are copied into a JSONArray, with net.sf.json objects first having empty
		// entries set to "".
		if (value instanceof List) {
			List<?> oldVal = (List<?>) value;
			JSONArray newArr = new JSONArray();
			for (Object object : oldVal) {
				if (object instanceof net.sf.json.JSONObject) {
					object = fillEmptyValues((net.sf.json.JSONObject) object);
				}
				newArr.add(object);
			}
			val = newArr;
		}
		Pattern pattern = Pattern.compile("^(\\w+)\\[(.*)\\]$");
		Matcher matcher = pattern.matcher(absPath);
		// For "tags[1]" the field is "tags" and the index "1"; if the path reads back as an array
		// the whole field is replaced, otherwise the single element at that index is set.
		if (matcher.find()) {// 数组类型[1]或[*]
			String path = matcher.group(1);// 数组字段
			String index = matcher.group(2);// 数组索引
			Object object = JsonPath.read(json, "$." + absPath);
			if (object instanceof JSONArray) {// 整个数组赋值 
				json.put(path, val);
			} else {
				JSONArray parentNode = (JSONArray) json.get(path);
				parentNode.set(Integer.parseInt(index), val);
			}
		} else{
			json.put(absPath, val);
		}
	}

	/**
	 * 遍历所以属性，value为地归属性时设置成&quot;&quot;字符串。
	 * 
	 * @param val
	 */
	private static Object fillEmptyValues(net.sf.json.JSONObject val) {
		// Mutates the given object in place, setting to "" every key whose value JsonUtil reports
		// as empty, and returns it.
		Iterator<?> iter = val.keys();
		while (iter.hasNext()) {
			Object key = iter.next();
			Object value = val.get(key);
			if (JsonUtil.isEmpty(value)) {
				val.element(key.toString(), "");
			}
		}
		return val;
	}

	private void removeByPath(Object temp, String propertyName) {
		// 先查找propertyName的父节点类型
		Pattern pattern = Pattern.compile("^(\\w+)\\.?(.*)?$");
		Matcher matcher = pattern.matcher(propertyName);
		if (matcher.matches()) {
			String parentKey = matcher.group(1); // 父级key
			String subKey = matcher.group(2); // 子级key

			if (StringUtil.isEmpty(subKey)) { // 递归循环结束，已经找到propertyName对应的json字符串
				if (temp instanceof JSONArray) {
					JSONArray parent = (JSONArray) temp;
					for (Object json : parent) {
						JSONObject jsonObject = (JSONObject) json;
						jsonObject.remove(parentKey);
					}
				} else if (temp instanceof JSONObject) {
					JSONObject parent = (JSONObject) temp;
					parent.remove(parentKey);
				}
				return;
			}

			if (temp instanceof JSONArray) {
				JSONArray parent = (JSONArray) temp;
				for (Object json : parent) {
					JSONObject jsonObject = (JSONObject) json;
					removeByPath(jsonObject.get(parentKey), subKey);
				}
			} else if (temp instanceof JSONObject) {
				JSONObject tempJson = (JSONObject) temp;
				removeByPath(tempJson.get(parentKey), subKey);
			}

		}
	}

	@Override
	public Map<String, Object> instData2Map() {
		// Wraps the data under the definition code, e.g. {order:{"no":1}}, so the resulting map
		// has that code as its single top-level key.
		String wrappedJson = new StringBuilder("{").append(boDef.getCode()).append(":").append(json).append("}").toString();
		Map<String, Object> resultMap = JsonUtil.getMapFromJson(wrappedJson);
		expandJsonValues(resultMap);
		return resultMap;
	}
	
	/**
	 * 遍历每一个属性，这个属性值看里面是否有其它json串，如果有则继续展开。
	 * 
	 * @param map
	 */
	private void expandJsonValues(Map<String, Object> map) {
		if (BeanUtils.isEmpty(map)) return;
		Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			// Values whose string form is a JSON object or array are replaced by parsed maps or
			// lists, expanded recursively; empty ones become null.
			String jsonStr = value.toString();
			if (JsonUtil.isJsonObject(jsonStr)) {
				Map<String, Object> innerMap = JsonUtil.getMapFromJson(jsonStr);
				if (BeanUtils.isEmpty(innerMap)) {
					innerMap = null;
				}
				map.put(key, innerMap);
				// A null inner map returns at once through the empty check at the top.
				expandJsonValues(innerMap);
			} else if (JsonUtil.isJsonArray(jsonStr)) {
				List<Map<String, Object>> innerArr = JsonUtil.getDTOList(jsonStr);
				if (BeanUtils.isEmpty(innerArr)) {
					innerArr = null;
				} else {
					for (Map<String, Object> record : innerArr) {
						// Each row of an array is expanded in place before the list replaces the
						// original value.
						expandJsonValues(record);
					}
				}
				map.put(key, innerArr);
			}
		}
	}
}
