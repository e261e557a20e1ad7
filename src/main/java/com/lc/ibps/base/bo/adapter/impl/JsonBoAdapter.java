/*
 * Loads json data into a data object: empty input resets it to the definition's template, a String
 * must already be a JSON object, and any other value is turned into JSON text first. Every
 * non-empty path ends in merge, so existing values are combined rather than replaced.
 */
package com.lc.ibps.base.bo.adapter.impl;

import com.lc.ibps.api.bo.model.IDataObject;
import com.lc.ibps.base.bo.adapter.BoAdapter;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Component;

/**
 * json 数据对象的适配器：数据可以是 JSON 文本、Map 或 JSONObject。
 */
@Component
public class JsonBoAdapter implements BoAdapter {

	@Override
	public String getDataType() {
		return "json";
	}

	@Override
	public void loadData(Object data, IDataObject target) {
		// 无数据时只初始化为定义的模板
		if (BeanUtils.isEmpty(data)) {
			target.init();
			return;
		}
		String json;
		if (data instanceof String) {
			json = (String) data;
			if (!JsonUtil.isJsonObject(json)) {
				throw new BoBaseException("数据格式不合法，请传入json对象数据");
			}
		} else {
			// A Map or bean is serialised to JSON object text, so merge always receives a string.
			json = JSONObject.fromObject(data).toString();
		}
		target.merge(json);
	}
}
