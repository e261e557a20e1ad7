/*
 * Wraps json-lib for parsing text into JSONObject, JSONArray or plain maps, testing whether text
 * is JSON, checking emptiness of json-lib values, and reading typed values from a JSONObject with
 * fallbacks instead of exceptions. Parsed values keep their json-lib types, so JSON null arrives
 * as JSONNull, and the emptiness check and getString treat it like Java null.
 */
package com.lc.ibps.base.core.util.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * json-lib 工具。解析宽松：键可以不带引号。
 */
public class JsonUtil {
	/**
	 * 对象（Map、List、bean、JSON）转为 JSON 字符串。
	 */
	public static String getJSONString(Object obj) {
		return JSONSerializer.toJSON(obj).toString();
	}

	public static boolean isJsonObject(String str) {
		try {
			return !JSONObject.fromObject(str).isNullObject();
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean isJsonArray(String str) {
		try {
			// Only whether parsing throws matters; the parsed array is discarded.
			JSONArray.fromObject(str);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * 既不是 JSON 对象也不是 JSON 数组。
	 */
	public static boolean isNotJson(String str) {
		// The text may be parsed twice, first as an object and then as an array.
		return !isJsonObject(str) && !isJsonArray(str);
	}

	/**
	 * JSON 对象字符串转为 Map，值保持 json-lib 类型（null 值为 JSONNull）。
	 */
	public static Map<String, Object> getMapFromJson(String json) {
		return toMap(JSONObject.fromObject(json));
	}

	/**
	 * JSON 数组字符串（元素为对象）转为 Map 列表。
	 */
	public static List<Map<String, Object>> getDTOList(String json) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Each element is cast to JSONObject, so an array holding a number or a string throws
		// ClassCastException.
		for (Object item : JSONArray.fromObject(json)) {
			list.add(toMap((JSONObject) item));
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> toMap(JSONObject obj) {
		// Copies the entries into a new LinkedHashMap in the JSONObject's iteration order, so
		// putting into the result leaves the JSONObject unchanged, while nested objects and arrays
		// are shared.
		return new LinkedHashMap<String, Object>(obj);
	}

	/**
	 * null、JSONNull、空字符串、空 JSON 对象/数组、空集合、空 Map 为空。
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null || obj instanceof JSONNull) {
			return true;
		}
		// json-lib can produce a JSONObject that stands for null, and it counts as empty; an
		// ordinary empty {} is caught by the Map check below, because JSONObject is a Map.
		if (obj instanceof JSONObject && ((JSONObject) obj).isNullObject()) {
			return true;
		}
		if (obj instanceof String) {
			return ((String) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		// Unlike BeanUtils.isEmpty, an empty Java array is not empty here.
		return false;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/**
	 * 键不存在或值不是数组时返回 null。
	 */
	public static JSONArray getJSONArray(JSONObject obj, String key) {
		return obj.optJSONArray(key);
	}

	/**
	 * 键不存在或值不是对象时返回 null。
	 */
	public static JSONObject getJSONobject(JSONObject obj, String key) {
		return obj.optJSONObject(key);
	}

	/**
	 * 键不存在或值为 JSONNull 时返回 null。
	 */
	public static String getString(JSONObject obj, String key) {
		Object value = obj.opt(key);
		return value == null || value instanceof JSONNull ? null : value.toString();
	}

	/**
	 * 值为空时返回默认值。
	 */
	public static String getString(JSONObject obj, String key, String defaultValue) {
		String value = getString(obj, key);
		// An empty string is replaced by the default too, not only a missing key.
		return isEmpty(value) ? defaultValue : value;
	}

	/**
	 * true 或 "true" 为真，其余（含不存在）为假。
	 */
	public static boolean getBoolean(JSONObject obj, String key) {
		return obj.optBoolean(key);
	}

	/**
	 * 数字或数字字符串取整数，不存在或不是数字时为 0。
	 */
	public static int getInt(JSONObject obj, String key) {
		return obj.optInt(key);
	}
}
