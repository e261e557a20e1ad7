/*
 * Holds one business object's instance data as a JSON string, shaped by a BoDefPo definition of
 * attributes and one-to-one or one-to-many sub-definitions. init, or set on empty data, builds an
 * empty template from the definition; setData replaces the text outright; merge folds incoming
 * JSON into the current text key by key, matching sub-rows by primary key. Every read or write
 * parses the string with JsonPath and, for writes, stores the serialized result back, so the text,
 * the initialize flag, the definition and formOptions are the whole state. Dotted paths that start
 * with the root code are rewritten to $-rooted JsonPath before use. instData2Map and
 * createSubDataObject hand the data out as nested maps or as data objects for sub-definitions.
 */
package com.lc.ibps.base.bo.data;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.Criteria;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.Predicate;
import com.jayway.jsonpath.ReadContext;
import com.jayway.jsonpath.WriteContext;
import com.lc.ibps.api.bo.constants.BoRelation;
import com.lc.ibps.api.bo.model.IDataObject;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Json 数据对象的实现类
 *
 */
@Service("jsonDataObject")
@Scope("prototype")
public class JsonDataObject extends AbstractDataObject {
    private static final long serialVersionUID = 1L;

    /**
     * 业务数据
     */
    private String json = "{}";

    /**
     * 关联的表单的选项，json字符串
     */
    private String formOptions = "[]";

    /**
     * 初始化数据对象。
     */
    @Override
    public void init() {
        // Once initialized, whether by an earlier init or by setData, the template is never
        // rebuilt, so data loaded through setData survives the init calls made from merge and set.
        if (initialize) {
            return;
        }
        // A definition is required because the template is derived entirely from it.
        if (BeanUtils.isEmpty(this.getIboDefPo())) {
            throw new BoBaseException("\u521d\u59cb\u5316\u5931\u8d25\uff0c\u4e1a\u52a1\u5bf9\u8c61\u4e3a\u7a7a\uff01");
        }
        this.json = this.buildJsonTemplate(this.getIboDefPo());

        this.initialize = true;
    }

    /**
     * 创建表字典关联的json数据模版。
     */
    private String buildJsonTemplate(BoDefPo boDef) {
        // Builds the template as text: each attribute becomes code:default, falling back to ''
        // when it has no default, followed by the sub-definition entries. The result is not strict
        // JSON, since keys are unquoted and defaults are inserted verbatim. Example: attributes
        // name (no default) and age (default 0) plus a one-to-many sub items with attribute qty
        // give {name:'',age:0,items:[{qty:''}]}.
        StringBuilder json = new StringBuilder();
        json.append("{");

        // 构建节点属性
        StringBuilder node = new StringBuilder();
        List<BoAttributePo> attributeList = boDef.getAttrList();
        for (BoAttributePo attribute : attributeList) {
            String value = "''";
            if (BeanUtils.isNotEmpty(attribute.getDefValue())) {
                value = attribute.getDefValue();
            }
            node.append(attribute.getCode()).append(":").append(value).append(",");
        }
        // Drops the comma after the last attribute; skipped when there are no attributes so
        // nothing else is cut.
        if (node.length() > 0) {
            node.setLength(node.length() - 1);
            json.append(node);
        }

        // 递归构建子节点
        String subDefs = buildSubDefsJson(boDef.getSubDefList());
        // buildSubDefsJson returns null when there are no sub-definitions, so no comma is added
        // then.
        if (StringUtil.isNotEmpty(subDefs)) {
            json.append(",").append(subDefs);
        }
        json.append("}");

        return json.toString();
    }

    /**
     * 递归构建子对象的json模版。
     */
    private String buildSubDefsJson(List<BoDefPo> subDefList) {
        // Returns null, not an empty string, for a null or empty list; the caller tests with
        // isNotEmpty, which covers both.
        if (BeanUtils.isEmpty(subDefList)) {
            return null;
        }
        StringBuilder json = new StringBuilder();
        for (BoDefPo subDef : subDefList) {
            json.append(subDef.getCode()).append(":");
            // Recursion through buildJsonTemplate nests templates to any depth; a one-to-many
            // child becomes a one-element array holding a single empty row, and any other relation
            // value throws.
            if (BoRelation.ONE2ONE.getValue().equals(subDef.getRelation())) {
                json.append(buildJsonTemplate(subDef));
            } else if (BoRelation.ONE2MANY.getValue().equals(subDef.getRelation())) {
                json.append("[");
                json.append(buildJsonTemplate(subDef));
                json.append("]");
            } else {
                throw new BoBaseException("\u6682\u4e0d\u4e0d\u652f\u6301\u3010" + subDef.getRelation() + "\u3011\u5173\u7cfb\u7c7b\u578b\uff01");
            }
            json.append(",");
        }
        // Removes the comma after the last entry.
        if (json.length() > 0) {
            json.setLength(json.length() - 1);
        }

        return json.toString();
    }

    /**
     * 将json合并到当前数据对象中。
     *
     * @param newJson
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void merge(String newJson) {
        // Only the top-level keys of the definition's template are visited: a key absent from
        // newJson keeps its current value, and keys in newJson outside the definition are ignored.
        // Attributes are overwritten, one-to-one sub-objects are replaced or updated field by
        // field when primary keys match, and one-to-many lists are reconciled row by row by
        // primary key.
        LoggerFactory.getLogger(this.getClass()).debug("json data ### {}", newJson);

        // init throws without a definition, so the branch below is reached only when initialize
        // was already set, for example by setData; newJson then replaces the data unmerged.
        if (!initialize) {
            init();
        }
        if (BeanUtils.isEmpty(this.getIboDefPo())) {
            LoggerFactory.getLogger(this.getClass()).warn("\u4e1a\u52a1\u6570\u636e\u4e3a\u7a7a\uff01");
            this.json = newJson;
            return;
        }

        // Null or empty input leaves the data unchanged.
        if (StringUtil.isEmpty(newJson)) {
            return;
        }

        // With these options a read of a missing path yields null instead of throwing, which the
        // null checks below rely on.
        Configuration conf = Configuration.defaultConfiguration().addOptions(Option.SUPPRESS_EXCEPTIONS).addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL);
        // 是否存在该业务的数据
        ReadContext readContext = JsonPath.using(conf).parse(newJson);
        Object newData = null;
        if (BeanUtils.isNotEmpty(this.getIboDefPo())) {
            // Accepts input wrapped in the root code: with root code order, {"order":{"id":1}} is
            // unwrapped to {"id":1}; otherwise newJson is used as given.
            newData = readContext.read("$." + this.getIboDefPo().getCode());
        }
        if (BeanUtils.isNotEmpty(newData)) {
            newJson = JsonUtil.getJSONString(newData);
        }
        // 从结构中获取到header。
        String headerJson = buildJsonTemplate(this.getIboDefPo());
        // A fresh template supplies the key set to visit.
        DocumentContext headerContext = JsonPath.using(conf).parse(headerJson);
        Map<String, Object> header = headerContext.json();
        // Two separate parses of the current data: dataContext and baseMap keep the pre-merge
        // state while every change goes to dataContextWriter, so later reads of current keys and
        // rows are not affected by deletes made earlier in the loop.
        ReadContext dataContext = JsonPath.using(conf).parse(this.json);
        WriteContext dataContextWriter = JsonPath.using(conf).parse(this.json);
        Map<String, Object> baseMap = dataContext.json();

        //  新的数据。
        ReadContext instDataCtx = JsonPath.using(conf).parse(newJson);
        Map<String, Object> instDataMap = instDataCtx.json();

        Set<String> keys = header.keySet();
        for (String key : keys) {
            Map<String, Object> curSubData = null;
            Map<String, Object> instDataSubData = null;

            List<Map<String, Object>> curSubDataList = null;
            List<Map<String, Object>> instDataSubDataList = null;

            String path = "$." + key;
            LoggerFactory.getLogger(this.getClass()).debug("path------>{}", path);
            if (!instDataMap.containsKey(key)) {
                continue;
            }
            // Sub-definition keys are tested before attribute keys.
            if (this.getIboDefPo().isSubDef(key)) {
                // 是子对象，根据关系类型分别处理
                BoDefPo subDef = this.getIboDefPo().getSubDef(key);
                // The sub-definition's primary-key attribute code is what current and incoming
                // data are matched on.
                String pkKey = subDef.getPkAttr().getCode();
                if (BoRelation.ONE2ONE.getValue().equals(subDef.getRelation())) {
                    // The current value must be an object; a missing or empty one is removed from
                    // the writer so what follows starts from nothing.
                    Object curObj = baseMap.get(key);
                    if (BeanUtils.isNotEmpty(curObj)) {
                        if (curObj instanceof Map) {
                            curSubData = (Map<String, Object>) curObj;
                        } else {
                            throw new BoBaseException("\u5b50\u5bf9\u8c61\u6570\u636e\u683c\u5f0f\u8981\u6c42\u5bf9\u8c61\uff0c\u5e76\u975e\u96c6\u5408\u6216\u5217\u8868\uff0c\u8bf7\u68c0\u67e5\u4f20\u5165\u503c\uff01");
                        }
                    }
                    if (curSubData == null || curSubData.size() == 0) {
                        dataContextWriter.delete(path);
                        LoggerFactory.getLogger(this.getClass()).debug("data------>{}", dataContextWriter.jsonString());
                    }
                    // An empty incoming object removes the sub-object from the result.
                    Object instDataSubObj = instDataMap.get(key);
                    if (BeanUtils.isNotEmpty(instDataSubObj)) {
                        if (instDataSubObj instanceof Map) {
                            instDataSubData = (Map<String, Object>) instDataSubObj;
                        } else {
                            throw new BoBaseException("\u5b50\u5bf9\u8c61\u6570\u636e\u683c\u5f0f\u8981\u6c42\u5bf9\u8c61\uff0c\u5e76\u975e\u96c6\u5408\u6216\u5217\u8868\uff0c\u8bf7\u68c0\u67e5\u4f20\u5165\u503c\uff01");
                        }
                    }
                    if (instDataSubData == null || instDataSubData.size() == 0) {
                        dataContextWriter.delete(path);
                        LoggerFactory.getLogger(this.getClass()).debug("data------>{}", dataContextWriter.jsonString());
                        continue;
                    }

                    // Read from the untouched dataContext, where a missing key reads as null;
                    // without a current key the writer's copy is removed.
                    Object curPkObj = dataContext.read(path + "." + pkKey);
                    if (curPkObj == null || "".equals(curPkObj)) {
                        dataContextWriter.delete(path);
                        LoggerFactory.getLogger(this.getClass()).debug("data------>{}", dataContextWriter.jsonString());
                    }

                    // Incoming data without the key field replaces the whole sub-object.
                    if (!instDataSubData.containsKey(pkKey)) {
                        Object object = instDataCtx.read(path);
                        dataContextWriter.set(path, object);
                        LoggerFactory.getLogger(this.getClass()).debug("data------>{}", dataContextWriter.jsonString());
                        continue;
                    }
                    Object instDataPkObj = instDataCtx.read(path + "." + pkKey);
                    // equals is type-sensitive, so a current key 1 and an incoming key "1" count
                    // as different and cause a full replacement, as do a null or empty incoming
                    // key.
                    if (instDataPkObj == null || "".equals(instDataPkObj) || !instDataPkObj.equals(curPkObj)) {
                        Object object = instDataCtx.read(path);
                        dataContextWriter.set(path, object);
                        LoggerFactory.getLogger(this.getClass()).debug("data------>{}", dataContextWriter.jsonString());
                        continue;
                    }

                    if (curSubData == null || curSubData.size() == 0) {
                        continue;
                    }

                    // 主键相同时，逐个属性合并
                    Set<String> subAttrs = curSubData.keySet();
                    // Keys match: only fields the current sub-object already has are overwritten,
                    // and fields only in the incoming one are not added. Example: current
                    // {id:1,a:1,b:2} and incoming {id:1,a:5,c:9} give {id:1,a:5,b:2}. A field that
                    // is itself a sub-definition throws, so merging stops at one level.
                    for (String subAttr : subAttrs) {
                        String attrPath = "$." + key + "." + subAttr;
                        LoggerFactory.getLogger(this.getClass()).debug("path------>{}", attrPath);
                        if (instDataSubData.containsKey(subAttr)) {
                            if (subDef.isSubDef(subAttr)) {
                                throw new BoBaseException("\u6682\u4e0d\u652f\u6301N\u7ea7\u5b50\u5bf9\u8c61\u7684\u5408\u5e76\uff01");
                            } else {
                                Object object = instDataCtx.read(attrPath);
                                dataContextWriter.set(attrPath, object);
                                LoggerFactory.getLogger(this.getClass()).debug("data------>{}", dataContextWriter.jsonString());
                            }

                        }
                    }
                } else if (BoRelation.ONE2MANY.getValue().equals(subDef.getRelation())) {

                    // The current value must be a list; an empty one is removed from the writer.
                    Object curObj = baseMap.get(key);
                    if (BeanUtils.isNotEmpty(curObj)) {
                        if (curObj instanceof List) {
                            curSubDataList = (List<Map<String, Object>>) curObj;
                        } else {
                            throw new BoBaseException("\u5b50\u5bf9\u8c61\u6570\u636e\u683c\u5f0f\u8981\u6c42\u96c6\u5408\u6216\u5217\u8868\uff0c\u8bf7\u68c0\u67e5\u4f20\u5165\u503c\uff01");
                        }
                    }
                    if (curSubDataList == null || curSubDataList.isEmpty()) {
                        dataContextWriter.delete(path);
                        LoggerFactory.getLogger(this.getClass()).debug("data------>{}", dataContextWriter.jsonString());
                    }
                    Object instDataSubObj = instDataMap.get(key);
                    if (BeanUtils.isNotEmpty(instDataSubObj)) {
                        if (instDataSubObj instanceof List) {
                            instDataSubDataList = (List<Map<String, Object>>) instDataSubObj;
                        } else {
                            throw new BoBaseException("\u5b50\u5bf9\u8c61\u6570\u636e\u683c\u5f0f\u8981\u6c42\u96c6\u5408\u6216\u5217\u8868\uff0c\u8bf7\u68c0\u67e5\u4f20\u5165\u503c\uff01");
                        }
                    }
                    // An empty incoming list removes the list from the result.
                    if (instDataSubDataList == null || instDataSubDataList.isEmpty()) {
                        dataContextWriter.delete(path);
                        LoggerFactory.getLogger(this.getClass()).debug("data------>{}", dataContextWriter.jsonString());
                        continue;
                    }

                    // Matches rows whose key field exists and is not empty.
                    Filter filter = Filter.filter(Criteria.where(pkKey).exists(true)).and(Criteria.where(pkKey).empty(false));

                    //从新数据找到有pk的数据。
                    List<Map<String, Object>> partNewData = instDataCtx.read(path + "[?]", filter);

                    // No incoming row carries a key, so the incoming list replaces the current one
                    // entirely.
                    if (partNewData.isEmpty()) {
                        //写入整块新数据
                        Object object = instDataCtx.read(path);
                        dataContextWriter.set(path, object);
                        continue;
                    }

                    //收集所有有pk的new data
                    List<Object> pkValues = new ArrayList<Object>();
                    for (Map<String, Object> datum : partNewData) {
                        pkValues.add(datum.get(pkKey));
                    }
                    LoggerFactory.getLogger(this.getClass()).debug("data------>{}", dataContextWriter.jsonString());

                    //删除老数据在新数据中没有的，数据。(没有pk的数据，肯定是新数据)
                    Filter pkIsEmptyFilter = Filter.filter(Criteria.where(pkKey).exists(false)).or(Criteria.where(pkKey).empty(true));
                    Filter pkNotInFilter = Filter.filter(Criteria.where(pkKey).exists(true)).and(Criteria.where(pkKey).empty(false)).and(Criteria.where(pkKey).nin(pkValues));

                    // Deletes current rows that have no key or whose key is not among the incoming
                    // keys, so rows the caller left out disappear.
                    dataContextWriter.delete(path + "[?]", pkIsEmptyFilter.or(pkNotInFilter));
                    LoggerFactory.getLogger(this.getClass()).debug("data------>{}", dataContextWriter.jsonString());

                    //找出共同的。（新数据的子数据项在老数据中没有的，不处理。老数据有的，在老数据相应项中填上新数据相应的值）
                    Filter pkInFilter = Filter.filter(Criteria.where(pkKey).exists(true)).and(Criteria.where(pkKey).empty(false)).and(Criteria.where(pkKey).in(pkValues));
                    // Reads from dataContext, which still holds the pre-merge list, the current
                    // rows whose key appears in the incoming data.
                    List<Map<String, Object>> curData = dataContext.read(path + "[?]", pkInFilter);

                    //针对每条数据，找到有pk的数据。
                    for (Map<String, Object> curDatum : curData) {
                        for (Map<String, Object> newDatum : partNewData) {
                            // Pairs each kept current row with the incoming row of the same key,
                            // compared with equals, so the key types must match.
                            if (!newDatum.get(pkKey).equals(curDatum.get(pkKey))) {
                                continue;
                            }

                            //给相应的值赋新数据的值
                            Object pkValue = newDatum.get(pkKey);
                            // Each write is filtered on the key value so it touches only the row
                            // with that key; current rows sharing a key are all written.
                            Filter pkFilter = Filter.filter(Criteria.where(pkKey).exists(true)).and(Criteria.where(pkKey).is(pkValue));

                            Set<String> curDatumKeys = curDatum.keySet();

                            // As in the one-to-one case, only fields the current row already has
                            // are updated.
                            for (String curDatumKey : curDatumKeys) {
                                LoggerFactory.getLogger(this.getClass()).debug("path------>{}", path + "[?]" + "." + curDatumKey);
                                if (!newDatum.containsKey(curDatumKey)) {
                                    continue;
                                }
                                if (subDef.isSubDef(curDatumKey)) {
                                    throw new BoBaseException("\u6682\u4e0d\u652f\u6301N\u7ea7\u5b50\u5bf9\u8c61\u7684\u5408\u5e76\uff01");
                                } else {
                                    String attrPath = path + "[?]" + "." + curDatumKey;
                                    Object value = newDatum.get(curDatumKey);
                                    dataContextWriter.set(attrPath, value, pkFilter);
                                    LoggerFactory.getLogger(this.getClass()).debug("data------>{}", dataContextWriter.jsonString());
                                }
                            }

                        }
                    }

                    //加入新的（新数据的子数据项老数据中没有的,也就是pk为空的数据）
                    Filter noPkFilter = Filter.filter(Criteria.where(pkKey).exists(false)).or(Criteria.where(pkKey).empty(true));
                    // Incoming rows without a key are appended. Example with key id: current
                    // [{id:1,q:1},{id:2,q:2},{q:3}] and incoming [{id:2,q:7},{q:9}] end as
                    // [{id:2,q:7},{q:9}].
                    List<Map<String, Object>> newRows = instDataCtx.read(path + "[?]", noPkFilter);
                    if (!newRows.isEmpty()) {
                        for (Map<String, Object> newRow : newRows) {
                            dataContextWriter.add(path, newRow);
                            LoggerFactory.getLogger(this.getClass()).debug("data------>{}", dataContextWriter.jsonString());
                        }
                    }
                } else {
                    throw new BoBaseException("\u6682\u4e0d\u652f\u6301\u6839\u5bf9\u8c61\u7c7b\u578b\u4e3a\u3010" + subDef.getRelation() + "\u3011\u7684\u6570\u636e\u5408\u5e76\uff01");
                }
            } else if (this.getIboDefPo().isAttr(key)) {
                // 否则当成属性处理
                Object object = instDataCtx.read(path);
                // Plain attribute: the incoming value, null included, replaces the current one.
                dataContextWriter.set(path, object);
                LoggerFactory.getLogger(this.getClass()).debug("data------>{}", dataContextWriter.jsonString());
            }
        }
        // The writer's serialized text becomes the new data.
        this.json = dataContextWriter.jsonString();
    }

    /**
     * Alias of setData.
     */
    @Deprecated
    public void setInstData(String instData) {
        setData(instData);
    }

    /**
     * Alias of getData.
     */
    @Deprecated
    public String getInstData() {
        return getData();
    }

    /**
     * 设置业务数据。
     *
     * @param instData
     */
    @Override
    public void setData(String instData) {
        // Empty input is ignored and keeps the current data; text that is not JSON throws. Setting
        // initialize stops a later init from overwriting this data with the template.
        if (StringUtil.isEmpty(instData)) {
            return;
        }
        if (JsonUtil.isNotJson(instData)) {
            throw new BoBaseException("\u6570\u636e\u683c\u5f0f\u4e0d\u5408\u6cd5\uff0c\u8bf7\u4f20\u5165json\u6570\u636e");
        }
        this.initialize = true;
        this.json = instData;
    }

    @Override
    public String getData() {
        // Returns "{}" until init, set or setData has run.
        return this.json;
    }

    /**
     * 获取节点字段数据。
     *
     * @param path
     */
    @Override
    public Object get(String path) {
        // Accepts dotted paths rooted at the root code, such as order.total, or JsonPath; a
        // missing leaf and any failure, a malformed path included, both give null.
        try {
            Configuration conf = Configuration.defaultConfiguration().addOptions(Option.SUPPRESS_EXCEPTIONS).addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL);
            ReadContext readContext = JsonPath.using(conf).parse(json);
            return readContext.read(toJsonPath(path));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 设置节点字段数据。
     *
     * @param path
     * @param value
     */
    @Override
    public void set(String path, Object value) {
        // The template is built only when the data is exactly {}, so the field's slot exists
        // before the write; init does nothing if initialize is already set.
        if (isEmpty()) {
            this.init();
        }

        Configuration conf = Configuration.defaultConfiguration().addOptions(Option.SUPPRESS_EXCEPTIONS).addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL);
        WriteContext writerContext = JsonPath.using(conf).parse(json);
        writerContext.set(toJsonPath(path), value);
        this.json = writerContext.jsonString();
    }

    @Override
    public String getDataType() {
        return "json";
    }

    /**
     * 是否为空的实体
     *
     * @return
     */
    @Override
    public Boolean isEmpty() {
        // Literal comparison: a {} containing whitespace, or an unfilled template, counts as not
        // empty.
        return "{}".equals(this.json);
    }

    /**
     * 移除节点。
     *
     * @param path
     */
    public void removeKeyAndValue(String path) {
        // The path goes through toJsonPath, as in get and set.
        Configuration conf = Configuration.defaultConfiguration().addOptions(Option.SUPPRESS_EXCEPTIONS).addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL);
        WriteContext writerContext = JsonPath.using(conf).parse(this.json);
        writerContext.delete(toJsonPath(path));
        this.json = writerContext.jsonString();
    }


    public String getBoName() {
        // Returns null without a definition; setBoName then does nothing, and otherwise renames
        // the definition object itself.
        if (BeanUtils.isEmpty(iboDef)) {
            return null;
        }
        return getIboDefPo().getName();
    }

    public void setBoName(String boName) {
        if (BeanUtils.isNotEmpty(iboDef)) {
            getIboDefPo().setName(boName);
        }
    }

    /*
     * 将.点号表达式，转为$.表达式。
     */
    private String toJsonPath(String path) {
        //如果使用的是根对象，则返回 $. ... ，否则返回原表达式！
        Pattern pattern = Pattern.compile("^(\\w+)\\..*");
        // Matches a leading word segment followed by a dot. When there is no definition, or that
        // segment equals the root code, it is replaced by $: with root code order,
        // order.items[0].qty becomes $.items[0].qty, while customer.name and $.a stay unchanged.
        // The code holds only word characters, so replaceFirst matches it literally, and the
        // escaped $ in the replacement yields a literal $.
        Matcher matcher = pattern.matcher(path);
        if (matcher.find()) {
            String code = matcher.group(1);
            if (BeanUtils.isEmpty(this.getIboDefPo()) || code.equals(this.getIboDefPo().getCode())) {
                return path.replaceFirst(code, "\\$");
            }
        }
        return path;
    }

    @Override
    public Map<String, Object> instData2Map() {
        // Wraps the data under the root code, so with code order the text {"id":1} becomes
        // {order:{"id":1}} and the returned map has that one root key; nested JSON strings are
        // then expanded.
        String tempJSON = new StringBuilder().append("{").append(this.getIboDefPo().getCode()).append(":").append(this.json).append("}").toString();

        Map<String, Object> map = JsonUtil.getMapFromJson(tempJSON);

        expandNestedJson(map);


        return map;
    }

    /**
     * 根据路径获取属性。
     *
     * @param path 路径如：$.acceptListParty.cameraNo
     * @return
     */
    @Override
    public BoAttributePo getAttributeByPath(String path) {
        // Greedy removal from the first [ to the last ]: $.items[0].qty becomes $.items.qty, and
        // $.a[0].b[1].c becomes $.a.c.
        path = path.replaceAll("\\[.*\\]", "");

        String codes[] = path.split("\\.");

        int size = codes.length;

        // At least a root and one further segment are needed.
        if (size < 2) {
            return null;
        }

        // Only the second segment is looked up, and only among the root definition's attributes:
        // $.name finds root attribute name, while $.items.qty looks for a root attribute items,
        // not qty.
        String attrCode = codes[1];
        int listSize = 0;

        BoAttributePo attribute = null;

        List<BoAttributePo> attributeDefList = this.getIboDefPo().getAttrList();
        listSize = attributeDefList.size();

        // Linear search; the first attribute with a matching code wins.
        for (int i = 0; i < listSize; i++) {

            attribute = attributeDefList.get(i);

            if (attrCode.equals(attribute.getCode())) {
                return attribute;
            }
        }

        return null;

    }

    /**
     * 根据路径获取子对象。
     *
     * @param path 路径如：$.acceptListParty.acceptListCar
     * @return
     */
    @Override
    public BoDefPo getSubBoDefByPath(String path) {
        // Strips indexes as getAttributeByPath does, then looks up the last segment in the root
        // definition's sub map, so $.items[2] yields sub-definition items; an unknown code gives
        // null.
        path = path.replaceAll("\\[.*\\]", "");

        String codes[] = path.split("\\.");

        int size = codes.length;

        if (size < 2) {
            return null;
        }

        String boCode = codes[size - 1];
        Map<String, BoDefPo> subDef = this.getIboDefPo().getSubMap();

        return subDef.get(boCode);
    }

    @Override
    public IDataObject createSubDataObject(BoDefPo boDef, Object data) {
        // No definition means no sub-object.
        if (BeanUtils.isEmpty(boDef)) {
            return null;
        }

        // The sub-object holds the row itself, as JSON text.
        BoInstanceRepository boInstanceRepository = AppUtil.getBean(BoInstanceRepository.class);
        // Obtains a data object for the sub-definition's code and version from the repository bean
        // in the application context, then loads the row into it; row text that is not JSON makes
        // setData throw.
        IDataObject dataObject = boInstanceRepository.getDataObjectByCode(boDef.getCode(), boDef.getVersion());

        dataObject.setData(JsonUtil.getJSONString(data));
        return dataObject;
    }


    /**
     * 将map中为json对象或json数组字符串的值展开为Map或List（递归）。
     *
     * @param map
     */
    private void expandNestedJson(Map<String, Object> map) {
        // Replaces, recursively, values whose text is a JSON object with maps and JSON arrays with
        // lists of maps, storing empty results as null; values are tested by their toString text,
        // and others are left as they are.
        if (BeanUtils.isEmpty(map)) {
            return;
        }
        Set<Map.Entry<String, Object>> entrySet = map.entrySet();

        for (Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();

            Object object = entry.getValue();

            String jsonString = object.toString();

            if (JsonUtil.isJsonObject(jsonString)) {
                Map<String, Object> subMap = JsonUtil.getMapFromJson(jsonString);

                // An empty object is stored as null, and recursing on null returns at once.
                if (BeanUtils.isEmpty(subMap)) {
                    subMap = null;
                }

                map.put(key, subMap);

                expandNestedJson(subMap);

            } else if (JsonUtil.isJsonArray(jsonString)) {
                List<Map<String, Object>> rows = JsonUtil.getDTOList(jsonString);

                if (BeanUtils.isEmpty(rows)) {
                    rows = null;
                } else {
                    // Each row of the list is expanded in turn.
                    for (Map<String, Object> row : rows) {
                        expandNestedJson(row);
                    }
                }

                map.put(key, rows);
            }
        }

    }

    /**
     * 获取表单选项
     *
     * @return
     */
    @Override
    public String getFormOptions() {
        // Defaults to "[]"; setFormOptions stores the value as given.
        return this.formOptions;
    }

    /**
     * 设置表单选项
     *
     * @param formOptions
     */
    public void setFormOptions(String formOptions) {
        this.formOptions = formOptions;
    }

    public BoDefPo getIboDefPo() {
        // Returns null when no definition is set, which the null checks elsewhere in this class
        // depend on.
        if (BeanUtils.isNotEmpty(iboDef)) {
            return (BoDefPo) iboDef;
        }
        return null;
    }
}
