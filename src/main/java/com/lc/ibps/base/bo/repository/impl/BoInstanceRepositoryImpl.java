/*
 * Loads business-object data into IDataObject instances, either from a stored instance record or
 * from physical database tables. Definitions are looked up by code, and optionally by version,
 * through BoDefRepository. buildDataObject then picks a data-object implementation by the
 * definition's data format and an adapter by the object's data type to parse any payload. For
 * table storage, buildDataObjectWithTable reads the main row with queryRowMap, and fillSubTables
 * recursively attaches one-to-one child rows as nested maps and one-to-many rows as lists before
 * the whole map is serialized to JSON. Queries run on a JdbcTemplate chosen by datasource alias
 * and cached per alias in a map held by this prototype-scoped bean.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.api.bo.constants.BoRelation;
import com.lc.ibps.api.bo.model.IDataObject;
import com.lc.ibps.api.bo.vo.SqlMapVo;
import com.lc.ibps.base.bo.adapter.BoAdapter;
import com.lc.ibps.base.bo.adapter.BoAdapterFactory;
import com.lc.ibps.base.bo.data.DataObjectFactory;
import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.persistence.builder.DataObjectBuilder;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.util.ColumnUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringConverter;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.ResultSetWrappingSqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Repository;

/**
 * 业务对象实例数据仓库实现类
 * 
 */
@Repository
@Scope("prototype")
public class BoInstanceRepositoryImpl extends AbstractRepository<String, BoInstancePo, BoInstance> implements BoInstanceRepository {

	@Resource
	private BoInstanceQueryDao boInstanceQueryDao;

	@Resource
	private BoAttrColumnQueryDao boAttrColumnQueryDao;

	@Resource
	private BoDefRepository boDefRepository;

	@Resource
	private BoTableQueryDao boTableQueryDao;

	@Resource
	private BoTableDao boTableDao;

	@Resource
	private BoTableRepository boTableRepository;

	@Resource
	private PhysicalTableDataHandler physicalTableDataHandler;

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * Cache of templates for non-default datasource aliases. It is filled lazily by
	 * getJdbcTemplateByAlias, and the shown code only ever adds entries to it.
	 */
	private Map<String, JdbcTemplate> jdbcTemplate4otherDsMap = new ConcurrentHashMap<String, JdbcTemplate>();

	/**
	 * An empty alias, or one equal to the default alias ignoring case, yields the injected
	 * template. Any other alias is looked up case-sensitively, so "DS1" and "ds1" get separate
	 * entries, and the template is created once on the first miss. Synchronizing makes the
	 * check-then-put atomic per repository instance.
	 */
	private synchronized JdbcTemplate getJdbcTemplateByAlias(String alias) {
		if (StringUtil.isEmpty(alias)) {
			return this.jdbcTemplate;
		}
		if (DataSourceUtil.getDefaultDsAlias().equalsIgnoreCase(alias)) {
			return this.jdbcTemplate;
		}
		if (this.jdbcTemplate4otherDsMap.containsKey(alias)) {
			return this.jdbcTemplate4otherDsMap.get(alias);
		}
		JdbcTemplate jdbcTemplate = TableMetaUtil.getJdbcTemplateByDsAlias(alias);
		this.jdbcTemplate4otherDsMap.put(alias, jdbcTemplate);
		return jdbcTemplate;
	}

	@Override
	public BoInstance newInstance() {
		BoInstancePo po = new BoInstancePo();
		// The BoInstance comes from a bean lookup rather than a constructor, and then wraps a
		// fresh empty record.
		BoInstance instance = AppUtil.getBean(BoInstance.class);
		instance.setData(po);
		return instance;

	}

	@Override
	public BoInstance newInstance(BoInstancePo po) {
		BoInstance instance = AppUtil.getBean(BoInstance.class);
		instance.setData(po);
		return instance;
	}

	@Override
	protected IQueryDao<String, BoInstancePo> getQueryDao() {
		return this.boInstanceQueryDao;
	}

	@Override
	public IDataObject getDataObjectByCode(String code) {
		// A missing definition yields null. Otherwise the object is built with no payload, so the
		// adapter's loadData receives null.
		BoDefPo boDefPo = boDefRepository.getByCode(code);
		if (BeanUtils.isEmpty(boDefPo)) {
			return null;
		}
		return buildDataObject(boDefPo, null);
	}

	@Override
	public IDataObject getDataObjectByCode(String code, Object data) {
		BoDefPo boDefPo = boDefRepository.getByCode(code);
		if (BeanUtils.isEmpty(boDefPo)) {
			return null;
		}
		return buildDataObject(boDefPo, data);
	}

	/**
	 * The implementation comes from the definition's data format, but the adapter comes from the
	 * created object's data type, so the two factories must agree on that mapping. loadData runs
	 * even when data is null, after the definition id, definition and save type are set.
	 */
	private static IDataObject buildDataObject(BoDefPo boDefPo, Object data) {
		IDataObject boData = DataObjectFactory.get(boDefPo.getDataFormat());
		boData.setDefId(boDefPo.getId());
		boData.setIboDef(boDefPo);
		boData.setSaveType(boDefPo.getSaveType());
		BoAdapter boAdapter = BoAdapterFactory.get(boData.getDataType());
		boAdapter.loadData(data, boData);
		return boData;
	}

	@Override
	public IDataObject getDataObjectFromDefData(BoDefPo boDefPo, Object data, String attrName) {
		// The object is first built without data so that attrName can be set before the adapter
		// parses the real payload in a second loadData call.
		IDataObject boData = buildDataObject(boDefPo, null);
		boData.setAttrName(attrName);
		BoAdapter boAdapter = BoAdapterFactory.get(boData.getDataType());
		boAdapter.loadData(data, boData);
		return boData;
	}

	@Override
	public void mergerDataObject(IDataObject boData, Object data) {
		// 解析数据
		BoAdapter boAdapter = BoAdapterFactory.get(boData.getDataType());
		// The adapter matches the existing object's data type and loads the new data into that
		// same object rather than into a copy.
		boAdapter.loadData(data, boData);
	}

	@Override
	public IDataObject getDataObject(String type, String dataId, String defCode) {
		if (StringUtil.isEmpty(type) || StringUtil.isEmpty(dataId)) {
			return null;
		}
		IDataObject boData = null;
		if ("table".equals(type)) {
			// 1. 获取boDefPo
			if (StringUtil.isEmpty(defCode) || StringUtil.isEmpty(dataId)) {
				return null;
			}
			BoDefPo boDefPo = boDefRepository.getByCode(defCode);
			if (boDefPo == null) {
				return null;
			}
			// 2. 获取BoTablePo
			BoTablePo mainTablePo = boTableRepository.getByDefCode(defCode, null);
			if (mainTablePo == null) {
				return null;
			}
			boData = buildDataObjectWithTable(boDefPo, mainTablePo, dataId);
		} else if ("instance".equals(type)) {
			BoInstancePo instancePo = boInstanceQueryDao.get(dataId);
			BoDefPo boDefPo = boDefRepository.getByCode(defCode);
			if (boDefPo == null) {
				return null;
			}
			boData = DataObjectFactory.get(boDefPo.getDataFormat());
			return DataObjectBuilder.build(boData, instancePo, boDefPo);
		}
		return boData;
	}

	@Override
	public IDataObject getDataObjectByCode(String code, Integer version) {
		// version is unboxed with intValue, so a null version throws NullPointerException before
		// any lookup.
		BoDefPo boDefPo = boDefRepository.getByCode(code, version.intValue());
		if (BeanUtils.isEmpty(boDefPo)) {
			return null;
		}
		return buildDataObject(boDefPo, null);
	}

	@Override
	public IDataObject getDataObjectByCode(String code, Integer version, Object data) {
		BoDefPo boDefPo = boDefRepository.getByCode(code, version.intValue());
		if (BeanUtils.isEmpty(boDefPo)) {
			// Unlike the unversioned overloads, a missing definition here throws an exception
			// naming both code and version instead of returning null.
			throw new BoBaseException("业务对象找不到，code=" + code + ",version=" + version);
		}
		return buildDataObject(boDefPo, data);
	}

	@Override
	public IDataObject getDataObject(String type, String dataId, String defCode, Integer version) {
		if (StringUtil.isEmpty(type) || StringUtil.isEmpty(dataId)) {
			return null;
		}
		IDataObject boData = null;
		if ("table".equals(type)) {
			// 1. 获取boDefPo
			if (StringUtil.isEmpty(defCode) || BeanUtils.isEmpty(version) || StringUtil.isEmpty(dataId)) {
				return null;
			}
			BoDefPo boDefPo = boDefRepository.getByCode(defCode, version.intValue());
			if (boDefPo == null) {
				return null;
			}
			// 2. 获取BoTablePo
			BoTablePo mainTablePo = boTableRepository.getByDefCode(defCode, version);
			if (mainTablePo == null) {
				return null;
			}
			boData = buildDataObjectWithTable(boDefPo, mainTablePo, dataId);
		} else if ("instance".equals(type)) {
			BoInstancePo instancePo = boInstanceQueryDao.get(dataId);
			BoDefPo boDefPo = boDefRepository.getByCode(defCode, version.intValue());
			if (boDefPo == null) {
				return null;
			}
			boData = DataObjectFactory.get(boDefPo.getDataFormat());
			boData = DataObjectBuilder.build(boData, instancePo, boDefPo);
		}
		// Both branches end here, so a non-empty result always carries the requested dataId as its
		// id.
		if (BeanUtils.isNotEmpty(boData)) {
			boData.setId(dataId);
		}
		return boData;
	}

	/**
	 * The main row is read with exceptParentColumn true, then child tables are attached. A missing
	 * row still yields an object whose data is the JSON of an empty map, with version 0.
	 */
	private IDataObject buildDataObjectWithTable(BoDefPo boDefPo, BoTablePo mainTablePo, String dataId) {
		if (BeanUtils.isEmpty(boDefPo) || BeanUtils.isEmpty(mainTablePo)) {
			return null;
		}
		// 3. 数据加载到IDataObject中
		IDataObject boData = buildDataObject(boDefPo, null);
		Map<String, Object> dataMap = queryRowMap(mainTablePo, dataId, true);
		String jsonData;
		if (BeanUtils.isEmpty(dataMap)) {
			jsonData = JsonUtil.getJSONString(MapUtils.EMPTY_MAP);
		} else {
			// Child lookups start from dataId, the main record's key.
			fillSubTables(dataMap, dataId, mainTablePo.getSubTableList());
			jsonData = JsonUtil.getJSONString(dataMap);
		}
		boData.setData(jsonData);
		// The version is read back from the serialized JSON rather than the map. For example, a
		// row with version "3" gives setVersion(3), and an absent or empty value gives 0.
		JSONObject obj = JSONObject.fromObject(jsonData);
		String version = JsonUtil.getString(obj, "version");
		boData.setVersion(StringUtil.isEmpty(version) ? 0 : StringConverter.toInteger(version));
		return boData;
	}

	/**
	 * <pre>
	 *     	通过业务结构的定义(BoTablePO)和业务数据的PKID，从物理表中读取一行记录， 返回一个map格式，如下
	 *       {
	 *       	"supplier_name":"xx供应商",
	 *          "supplier_addr":"北京市xx路",
	 *          .....
	 *       }
	 *     </pre>
	 * 
	 * @param boTablePo
	 *            业务结构表定义
	 * @param pkValue
	 *            PKID
	 * @param exceptParentColumn
	 *        传给查询SQL生成的标志
	 * @return 最后一行记录，无记录时为null
	 */
	private Map<String, Object> queryRowMap(BoTablePo boTablePo, String pkValue, boolean exceptParentColumn) {
		// 1.拼查询sql和param参数
		SqlMapVo sqlMapVo = physicalTableDataHandler.genSqlMap(boTablePo, pkValue, exceptParentColumn);
		// 2.执行查询
		SqlRowSet sqlRowSet = getJdbcTemplateByAlias(sqlMapVo.getDsAlias()).queryForRowSet(sqlMapVo.getSql(), sqlMapVo.getParam());
		// The cast relies on JdbcTemplate.queryForRowSet returning Spring's ResultSet-wrapping row
		// set. The raw ResultSet is needed because ColumnUtil.getValue reads from it.
		ResultSetWrappingSqlRowSet rsWrapper = (ResultSetWrappingSqlRowSet) sqlRowSet;
		List<BoColumnPo> boColumnPoList = boTablePo.getBoColumnList();
		Map<String, Object> map = null;
		try {
			while (rsWrapper.next()) {
				// A new map is made per row, so each later row replaces the earlier one.
				map = new HashMap<String, Object>();
				ResultSet rs = rsWrapper.getResultSet();
				// Keys are attribute codes from the column definitions, not physical column names.
				// Every defined column gets a key, even when its value is null.
				for (BoColumnPo boColumnPo : boColumnPoList) {
					String attrCode = boColumnPo.getAttrCode();
					Object value = ColumnUtil.getValue(boColumnPo, rs);
					map.put(attrCode, value);
				}
			}
		} catch (SQLException e) {
			throw new BoBaseException("获取业务数据失败," + e.getMessage(), e);
		}
		return map;
	}

	/**
	 * 查询一组行数据
	 * 
	 * @param boTablePo
	 * @param parentFkValue
	 * @return
	 */
	private List<Map<String, Object>> queryRowList(BoTablePo boTablePo, String parentFkValue) {
		// Child rows are matched on the parent key value, with exceptParentColumn false. No
		// matching rows give an empty list rather than null.
		SqlMapVo sqlMapVo = physicalTableDataHandler.genSqlMap(boTablePo, parentFkValue, false);
		SqlRowSet sqlRowSet = getJdbcTemplateByAlias(sqlMapVo.getDsAlias()).queryForRowSet(sqlMapVo.getSql(), sqlMapVo.getParam());
		ResultSetWrappingSqlRowSet rsWrapper = (ResultSetWrappingSqlRowSet) sqlRowSet;
		List<BoColumnPo> boColumnPoList = boTablePo.getBoColumnList();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		while (rsWrapper.next()) {
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				ResultSet rs = rsWrapper.getResultSet();
				for (BoColumnPo boColumnPo : boColumnPoList) {
					String attrCode = boColumnPo.getAttrCode();
					Object value = ColumnUtil.getValue(boColumnPo, rs);
					map.put(attrCode, value);
				}
			} catch (SQLException e) {
				throw new BoBaseException("获取业务数据失败," + e.getMessage(), e);
			}
			rows.add(map);
		}
		return rows;
	}

	/**
	 * <pre>
	 * 	  数据示例：
	 * 		{
	 *        "purchase_demand_name" ：xxx，
	 *        "dimension": 1
	 *        ...         ...
	 *        "requirement_analysis": [
	 *                 {"analysis_proposal":"xxxx","name":"张三","scene_situation":"xxxx"},
	 *                 {"analysis_proposal":"xxxx","name":"张三","scene_situation":"xxxx"}
	 *         ],
	 *        "needs_confirm": [
	 *                  {...},
	 *                  {...}
	 *          ]
	 *        ....
	 *    }
	 * </pre>
	 * @param dataMap
	 * @param parentId
	 * @param subTables
	 */
	private void fillSubTables(Map<String, Object> dataMap, String parentId, List<BoTablePo> subTables) {
		// A null or empty table list ends this branch of the recursion.
		if (BeanUtils.isEmpty(subTables)) {
			return;
		}
		for (BoTablePo boTablePo : subTables) {
			// The first primary-key column's attribute code is used to take each child row's
			// value, which becomes the key for that row's own child tables.
			String pkAttrCode = boTablePo.getPrimayKey().get(0).getAttrCode();
			// By default a child table is matched on the parent's id. When the child declares a
			// related column, the parent row's value for that column's attribute code is used
			// instead; for example, a parent row {"code":"P01"} with related attribute "code"
			// queries children with "P01".
			String pkValue = parentId;
			if (BeanUtils.isNotEmpty(boTablePo.getFkRelColumn())) {
				Object value = dataMap.get(boTablePo.getFkRelColumn().getAttrCode());
				// A parent row with no value there has no sub rows.
				if (BeanUtils.isEmpty(value)) continue;
				pkValue = value.toString();
			}

			List<BoTablePo> grandchildTables = boTablePo.getSubTableList();
			// 子表是一对一的时
			if (BoRelation.ONE2ONE.getValue().equals(boTablePo.getRelation())) {
				// 获取子表的值
				Map<String, Object> subData = queryRowMap(boTablePo, pkValue, false);
				if (BeanUtils.isEmpty(subData)) {
					continue;
				}
				// Grandchild tables are keyed by this row's value of pkAttrCode. It stays "" when
				// the row has no value there.
				String tempParentId = "";// 孙子表使用的pkAttrCode取值
				if (BeanUtils.isNotEmpty(subData.get(pkAttrCode))) {
					tempParentId = subData.get(pkAttrCode).toString();
				}
				fillSubTables(subData, tempParentId, grandchildTables);
				// The child row is nested under the child table's definition code. A skipped child
				// leaves no key at all in the parent map.
				dataMap.put(boTablePo.getDefCode(), subData);
			}
			// 子表是一对多时
			else if (BoRelation.ONE2MANY.getValue().equals(boTablePo.getRelation())) {
				// 获取子表的值
				List<Map<String, Object>> subData = queryRowList(boTablePo, pkValue);
				if (BeanUtils.isEmpty(subData)) {
					continue;
				}
				// Each child row recurses on its own pkAttrCode value, so every row gets its own
				// grandchildren.
				for (Map<String, Object> singleSubData : subData) {
					// Grandchildren are queried only when this child table has its own child
					// tables, which saves a query per row otherwise.
					if (BeanUtils.isNotEmpty(grandchildTables)) {
						String parentIdValue = singleSubData.get(pkAttrCode).toString();
						fillSubTables(singleSubData, parentIdValue, grandchildTables);
					}
				}
				// The list is stored only when it has rows, so an empty result shows up as a
				// missing key, not as an empty array.
				dataMap.put(boTablePo.getDefCode(), subData);
			} else {
				// Any relation other than one-to-one or one-to-many aborts the whole load, even
				// after earlier child tables were filled into the map.
				throw new BoBaseException("暂不支持【" + boTablePo.getRelation() + "】关系类型！");
			}
		}
	}

}
