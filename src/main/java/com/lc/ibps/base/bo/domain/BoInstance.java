/*
 * Saves and removes business-object data in three ways, chosen by a save-mode string: as rows in
 * generated physical tables ("table"), as serialized instance records ("instance"), or both
 * ("all"). Before saving, form options are scanned to fill serial-number fields and to reformat
 * custom-format dates. The table path then trims the table's columns to the definition's
 * attributes, decides between add and update by reading any existing data, and runs the SQL built
 * by PhysicalTableDataHandler. Each statement runs on a JdbcTemplate chosen by its data-source
 * alias. If a save fails, serial numbers drawn during preparation are recovered before the error
 * is rethrown, and removal reads each record back to build delete SQL.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.api.bo.model.IBoDef;
import com.lc.ibps.api.bo.model.IDataObject;
import com.lc.ibps.api.bo.vo.BoResultVo;
import com.lc.ibps.api.bo.vo.SqlMapVo;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.persistence.builder.BoInstanceBuilder;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoColumnQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceDao;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.db.id.UniqueIdUtil;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.common.ds.persistence.service.DataSourceSetService;
import com.lc.ibps.common.system.domain.Identity;
import com.lc.ibps.common.system.persistence.entity.IdentityPo;
import com.lc.ibps.common.system.repository.IdentityRepository;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope gives each injection point its own instance, so the per-instance template cache
 * below is not shared across instances of this class.
 */
@SuppressWarnings("rawtypes")
@Scope("prototype")
@Transactional
public class BoInstance extends AbstractDomain<String, BoInstancePo> {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
	@Resource
	private BoInstanceDao boInstanceDao;
	@Resource
	private BoInstanceQueryDao boInstanceQueryDao;
	@Resource
	private BoInstanceRepository boInstanceRepository;
	
	@Resource
	private BoTableDao boTableDao;
	@Resource
	private BoTableQueryDao boTableQueryDao;
	@Resource
	private BoTable boTableDomain;
	@Resource
	private BoTableRepository boTableRepository;
	@Resource
	private BoDefRepository boDefRepository;
	
	@Resource
	private BoColumnQueryDao boColumnQueryDao;
	
	@Resource
	private BoAttrColumnQueryDao boAttrColumnQueryDao;
	@Resource
	private PhysicalTableDataHandler physicalTableDataHandler;
	
	@Resource
	private IdentityRepository identityRepository;
	
	/**
	 * 数据库数据源service
	 */
	@Resource
	private DataSourceSetService dataSourceSetService;
	/**
	 * 默认数据源
	 */
	@Resource
	private JdbcTemplate jdbcTemplate;
	/**
	 * Lazily filled cache of JdbcTemplates for non-default aliases, keyed by alias exactly as
	 * given; nothing in this class removes entries.
	 */
	private Map<String,JdbcTemplate> jdbcTemplate4otherDsMap=new ConcurrentHashMap<>();
	/**
	 * 根据Ds Alias 创建JdbcTemplate
	 */
	private synchronized JdbcTemplate getJdbcTemplateByAlias(String alias) {
		if(StringUtil.isEmpty(alias) || DataSourceUtil.getDefaultDsAlias().equalsIgnoreCase(alias)) {
			return jdbcTemplate;
		}
		if(jdbcTemplate4otherDsMap.containsKey(alias)) {
			return jdbcTemplate4otherDsMap.get(alias);
		}
		JdbcTemplate newJdbcTemplate = TableMetaUtil.getJdbcTemplateByDsAlias(alias);
		jdbcTemplate4otherDsMap.put(alias,newJdbcTemplate);
		return newJdbcTemplate;
	}

	@Override
	protected void init() {
		this.setDao(this.boInstanceDao);
	}
	
	/**
	 * Returns null for an empty data object or an unrecognised mode. In "all" mode the table
	 * result is discarded and the instance result is returned, relabelled "all". Preparation then
	 * runs twice, but a serial-number field filled on the first pass is non-empty on the second,
	 * so no second number is drawn.
	 */
	public BoResultVo saveDataObject(String saveMode, IDataObject dataObject) {
		BoResultVo result = null;
		if(BeanUtils.isEmpty(dataObject)){
			return null;
		}
		
		if("table".equalsIgnoreCase(saveMode)){
			result = saveTableData(dataObject);
		}else if("instance".equalsIgnoreCase(saveMode)){
			result = saveInstanceData(dataObject);
		} else if("all".equalsIgnoreCase(saveMode)){
			this.saveTableData(dataObject);
			result = saveInstanceData(dataObject);
			result.setSaveMode(saveMode);
		}
				
		return result;
	}
	/**
	 * sql.map转对象并批量保存数据
	 * 
	 * @param dataObject
	 * @return
	 */
	private BoResultVo saveTableData(IDataObject dataObject) {
		BoResultVo boResult = new BoResultVo();
		boResult.setSaveMode("table");
		// Serial aliases drawn here are kept so the catch block can hand them back if any later
		// step fails.
		List<String> usedRegIds=this.prepareFieldValues(dataObject);//插入前，处理流水号等字段
		SqlMapVo mainSqlMap=null;
		try {
			Map<String, Object> data = dataObject.instData2Map();
			BoDefPo boDef = (BoDefPo) dataObject.getIboDef();
			BoTablePo boTable = boTableRepository.getByDefCode(boDef.getCode(), boDef.getVersion());
			
			if(BeanUtils.isEmpty(boTable)){
				throw new BoBaseException("业务对象未生成物理表");
			}
			
			// Columns are removed from the table object in place, so genSqlMap below only sees
			// columns the definition still declares.
			this.syncTableColumns(boTable, boDef);
			
			// The key name starts as the physical primary-key column and is replaced by the mapped
			// attribute code when a mapping exists. For example, with code "order", column "ID_"
			// and attribute "id", the id is read from "order.id".
			String id = boTable.getPkColumn();
			BoAttrColumnPo boAttrColumn = boAttrColumnQueryDao.getByDefIdTableIdFieldName(boDef.getId(), boTable.getId(), boTable.getPkColumn());
			if(BeanUtils.isNotEmpty(boAttrColumn)){
				id = boAttrColumn.getAttrCode();//主键取属性名
			}
			String sqlmapId = dataObject.getString(boDef.getCode() + "." + id);
			logger.debug("sql create id = {}, data = {}", sqlmapId, data);
			
			String action = "add";
			Map<String, Object> tplParams = new HashMap<String, Object>();
			tplParams.put("tenantId", dataObject.getTenantId());
			tplParams.put("userId", dataObject.getCurUserId());
			tplParams.put("ip", dataObject.getOptIp());
			tplParams.put("version", dataObject.getVersion());
			
			// With no id in the data, the object's own id is written under the key name in the
			// main-table map and the action stays "add". With an id, the action becomes "upd" only
			// when the stored row's data is a non-empty JSON object; otherwise the row is inserted
			// with the given id.
			if(StringUtil.isEmpty(sqlmapId)){//如果没有id，则为新增新数据
				((Map<String, Object>) data.get(boDef.getCode())).put(id, dataObject.getId());
			}else{
				IDataObject obj = boInstanceRepository.getDataObject("table", sqlmapId, boDef.getCode(), boDef.getVersion());
				String instData = obj.getData();
				if (BeanUtils.isNotEmpty(instData) && JsonUtil.isNotEmpty(JSONObject.fromObject(instData))) {
					action="upd";
				}
			}
			// The template parameters carry tenant, user, IP and version for the SQL generator;
			// the action decides which statements it builds.
			List<SqlMapVo> sqlMapVoList = physicalTableDataHandler.genSqlMap(boTable, data, action, tplParams);
			boResult.setAction(action);
			
			if(BeanUtils.isNotEmpty(sqlMapVoList)){
				for(SqlMapVo sqlmapVo: sqlMapVoList){
					if(sqlmapVo.isMain()) {
						mainSqlMap=sqlmapVo;
					}
					// Only the first parameter row of each batch is logged.
					logger.debug("=====> sql={}, params={}", sqlmapVo.getSql(), Arrays.toString(sqlmapVo.getParams().get(0)));
					// Each generated statement runs on the data source named in its own SqlMapVo,
					// so main and sub tables can live in different databases.
					getJdbcTemplateByAlias(sqlmapVo.getDsAlias()).batchUpdate(sqlmapVo.getSql(), sqlmapVo.getParams()); 
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing table, recovers the drawn serial numbers before
			// wrapping the cause.
			recoverIdentities(usedRegIds);
			throw new BoBaseException("业务数据保存失败！", e);
		}
		
		// The key reported by the main-table statement is preferred; without a main statement the
		// data object's id is used.
		boResult.setResultId(BeanUtils.isNotEmpty(mainSqlMap)?mainSqlMap.getMainKey():dataObject.getId());//主数据ID
		boResult.setBoDef((BoDefPo) dataObject.getIboDef());
		boResult.setDataObject(dataObject);
		
		return boResult;
	}
	
	/**
	 * 处理DataObject中需要特殊处理的字段默认值：日期，流水号等
	 * @param dataObject
	 * @return
	 */
	private List<String> prepareFieldValues(IDataObject dataObject) {
		// Returns the serial aliases drawn, or an empty list when the form options are empty, are
		// not a JSON object, or have no fields. Fields without field_options are skipped.
		String formOptions = dataObject.getFormOptions();
		List<String> usedRegIds=new ArrayList<>();
		if(JsonUtil.isEmpty(formOptions) || !JsonUtil.isJsonObject(formOptions)){
			return usedRegIds;
		}		
		if(BeanUtils.isEmpty(dataObject.getIboDef())){
			throw new BoBaseException("业务对象数据丢失！");
		}
		
		JSONObject obj = JSONObject.fromObject(formOptions);
		JSONArray fields = JsonUtil.getJSONArray(obj, "fields");
		if(JsonUtil.isEmpty(fields)){
			return usedRegIds;
		}
		String boDefCode = dataObject.getIboDef().getCode();
		for(Iterator it = fields.iterator(); it.hasNext();){
			JSONObject field = (JSONObject)it.next();
			
			String name = JsonUtil.getString(field, "name");
			String fieldType = JsonUtil.getString(field, "field_type");
			JSONObject fieldOptions = JsonUtil.getJSONobject(field, "field_options");
			if(JsonUtil.isEmpty(fieldOptions)){
				continue;
			}		
			String dataFieldName=boDefCode+"."+name;
			//流水号
			if(FieldType.AUTO_NUMBER.key().equalsIgnoreCase(fieldType)){
				boolean isInit=JsonUtil.getBoolean(fieldOptions, "init");
				Object val=dataObject.get(dataFieldName);
				if(!isInit&&!BeanUtils.isNotEmpty(val)){//新增时才需要，值为空时才需要
					String regId = JsonUtil.getString(fieldOptions, "identity");//流水号ID
					// getIdentityId only checks that the alias is present and returns it
					// unchanged.
					regId=getIdentityId(regId);
					String regNumber = identityRepository.getByAlias(regId);
					dataObject.set(boDefCode+"."+name, regNumber);
					usedRegIds.add(regId);
				}
			}else if(FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)){
			    //日期
				Object val=dataObject.get(dataFieldName);
				// A custom-format date is parsed with its datefmt pattern and rewritten in
				// DateFormatUtil's default format. If parsing fails, the error is logged and the
				// original value is written back.
				if(!BeanUtils.isEmpty(val)&&"custom".equalsIgnoreCase(JsonUtil.getString(fieldOptions, "datefmt_type"))){
					String format = JsonUtil.getString(fieldOptions, "datefmt");
					Date date;
					try {
						date = DateFormatUtil.parse(val.toString(), format);
						
						val = DateFormatUtil.format(date);
					} catch (ParseException e) {
						logger.error(e.getMessage(), e);
					}
					
					dataObject.set(boDefCode+"."+name, val);
				}
			}else if(FieldType.TABLE.key().equalsIgnoreCase(fieldType)){
			    // 子表面板
				this.formatSubTableDates(dataObject,fieldOptions,boDefCode,name);				
			}
		}
		return usedRegIds;
	}
	
	/**
	 * Throws when the field options name no serial alias.
	 */
	private String getIdentityId(String regId) {
		if(BeanUtils.isEmpty(regId)){
			throw new BoBaseException("未获取流水号参数！");
		}
		return regId;
	}

	/**
	 * 格式化表单子表中的时间字段
	 * @param dataObject 
	 */
	private void formatSubTableDates(IDataObject dataObject,JSONObject fieldOptions,String boDefCode,String fieldName){
		// Sub-table rows are read from the raw data JSON under the bare field name, but are
		// written back under "code.name". The whole array is written back once every date column
		// has been processed.
		JSONArray columns = JsonUtil.getJSONArray(fieldOptions, "columns");
		String dataFieldName=boDefCode+"."+fieldName;
		JSONObject dataValues = JSONObject.fromObject(dataObject.getData());//数据-BODef 
		JSONArray subtableData = JsonUtil.getJSONArray(dataValues, fieldName);
		for (Iterator it = columns.iterator(); it.hasNext();) {
			JSONObject column = (JSONObject) it.next();
			String name = JsonUtil.getString(column, "name");
			String fieldType = JsonUtil.getString(column, "field_type");
			JSONObject fieldOption = JsonUtil.getJSONobject(column, "field_options");
			if(JsonUtil.isEmpty(fieldOption)){
				continue;
			}		
			if(FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)){
				if(subtableData!=null){
					for (Iterator subit = subtableData.iterator(); subit.hasNext();) {
						JSONObject curData = (JSONObject) subit.next();
						String val=JsonUtil.getString(curData, name);
						// Rows are edited in place inside the array, so all columns' changes
						// accumulate before the single write-back.
						if(StringUtil.isNotEmpty(val)&&"custom".equalsIgnoreCase(JsonUtil.getString(fieldOption, "datefmt_type"))){
							String format = JsonUtil.getString(fieldOption, "datefmt");
							Date date;
							try {
								date = DateFormatUtil.parse(val, format);
								val = DateFormatUtil.format(date);
							} catch (ParseException e) {
								logger.error(e.getMessage(), e);
							}
							curData.element(name,val);
						}
					}
				}
			}
		}
		if(subtableData!=null)
			dataObject.set(dataFieldName, subtableData);
			
	}
	
	/**
	 * One Identity domain object is reused and rebound to each alias's data before recover. An
	 * unknown alias throws and stops recovery of the aliases after it.
	 */
	private void recoverIdentities(List<String> usedRegIds) {
		if(BeanUtils.isEmpty(usedRegIds)) {
			return;
		}
		Identity identity=this.identityRepository.newInstance();

		for(String regId:usedRegIds) {
			IdentityPo identityPo = this.identityRepository.getPoByAlias(regId);
			if (BeanUtils.isEmpty(identityPo))
				throw new BoBaseException("流水号对象不存在！");
			identity.setData(identityPo);
			identity.recover();
		}
	}
	
	
	/*
	 * 移除物理表中业务定义属性未包含的字段，子表同样处理
	 */
	private void syncTableColumns(BoTablePo table, BoDefPo def) {
		if(BeanUtils.isEmpty(table)|| BeanUtils.isEmpty(def)) return;
		List<Column> columnList = table.getColumnList();
		List<BoAttributePo> attrList = def.getAttrList();
		List<BoDefPo> subDefList;
		
		//删除不存在的字段
		for(Iterator<Column> it = columnList.iterator();it.hasNext();){
			Column column = it.next();
			boolean isExist = false;
			for(BoAttributePo attr: attrList){
				if(attr.getCode().equals(column.getAttrCode())){
					isExist = true;
					break;
				}
			}
			
			if(!isExist){
				it.remove();
			}
		}
		
		//删除子表不存在的字段
		if(BeanUtils.isNotEmpty(subDefList = def.getSubDefList())){
			// The prefix is empty, or set from "business.table.profix" (default "T_") for
			// sub-definitions whose type is not OUT.
			for(BoDefPo subBoDef: subDefList){
				String bizTablePrefix = "";
				if (!BoType.OUT.getValue().equals(subBoDef.getBoType())) {
					bizTablePrefix=AppUtil.getProperty("business.table.profix", "T_", true);
				}
				BoTablePo subTable = table.getSubTableByName(bizTablePrefix+subBoDef.getCode());
				syncTableColumns(subTable, subBoDef);
			}
		}
	}
	
	/**
	 * 保存业务对象
	 * 
	 * @param dataObject
	 * @return
	 */
	private BoResultVo saveInstanceData(IDataObject dataObject) {
		BoResultVo result = new BoResultVo();
		result.setSaveMode("instance");
		IBoDef boDef = null;
		String boDefId = dataObject.getDefId();
		if(BeanUtils.isEmpty(boDefId)){//如果没有指定业务定义ID，则取业务定义ID为DataObject所包含的业务定义的ID。
			boDef = dataObject.getIboDef();
			boDefId = boDef.getId();
			if(BeanUtils.isEmpty(boDefId)){
				throw new BoBaseException("保存DataObject到数据库之前需要发布对应的BoDef");
			}
			// The definition id is written back so that BoInstanceBuilder sees it when building
			// the record.
			dataObject.setDefId(boDefId);
		}
		List<String> usedRegIds=this.prepareFieldValues(dataObject);//插入前，处理流水号等字段
		try {
			String id = dataObject.getId();
			// No id means a new record: an id and a creation time are assigned before the insert.
			// An existing id is treated as an update without checking that the record exists.
			if(BeanUtils.isEmpty(id)){
				id = UniqueIdUtil.getId();
				dataObject.setId(id);
				dataObject.setCreateTime(new Date());//设置
				BoInstancePo instance = BoInstanceBuilder.build(dataObject);
				
				boInstanceDao.create(instance);
				result.setAction("add");
			}else{
				BoInstancePo instance = BoInstanceBuilder.build(dataObject);
				boInstanceDao.update(instance);
				result.setAction("upd");
			}
		} catch (Exception e) {
			this.recoverIdentities(usedRegIds);
			// The drawn serial numbers are recovered first, then the failure is reported as a
			// BoBaseException.
			throw new BoBaseException("数据保存失败！");
		}
		
		result.setResultId(dataObject.getId());
		result.setBoDef((BoDefPo)boDef);
		result.setDataObject(dataObject);
		
		return result;		
	}

	/**
	 * ids are the record ids to remove. An unknown save mode removes nothing.
	 */
	public void removeDataObject(String saveMode, String boDefCode, String[] ids) {
		// In "all" mode table rows are deleted before instance records, because deleteTableRows
		// reads each record back to build its delete SQL.
		if("table".equalsIgnoreCase(saveMode)){
			removeTableDataByCode(boDefCode, ids);
		}else if("instance".equalsIgnoreCase(saveMode)){
			deleteInstances(ids);
		}else if("all".equalsIgnoreCase(saveMode)){
			removeTableDataByCode(boDefCode, ids);
			deleteInstances(ids);
		}
	}
	private void deleteInstances(String[] ids) {
		boInstanceDao.deleteByIds(ids);
	}
	private void removeTableDataByCode(String boDefCode, String[] ids) {
		// This lookup takes no version; the version is then taken from the table found and used to
		// read each record.
		BoTablePo boTable = boTableRepository.getByDefCode(boDefCode);
		if(BeanUtils.isEmpty(boTable)){
			throw new BoBaseException("业务对象未生成物理表");
		}
		Integer defVer = boTable.getDefVersion();
		this.deleteTableRows(boDefCode, defVer, ids, boTable);
	}

	/**
	 * 删除物理表数据
	 * 
	 * @param saveMode
	 * @param boDefCode
	 * @param defVer
	 * @param ids
	 */
	public void removeDataObject(String saveMode, String boDefCode, Integer defVer,String[] ids) {
		// Same ordering as the other overload, but the table is looked up by the given version.
		if("table".equalsIgnoreCase(saveMode)){
			this.removeTableDataByVersion(boDefCode, defVer, ids);
		}else if("instance".equalsIgnoreCase(saveMode)){
			deleteInstances(ids);
		}else if("all".equalsIgnoreCase(saveMode)){
			this.removeTableDataByVersion(boDefCode, defVer, ids);
			deleteInstances(ids);
		}
	}
	
	private void removeTableDataByVersion(String boDefCode, Integer defVer, String[] ids) {
		// A missing version defaults to 1.
		if(BeanUtils.isEmpty(defVer)){
			defVer=1;
		}
		
		BoTablePo boTable = boTableRepository.getByDefCode(boDefCode, defVer);
		if(BeanUtils.isEmpty(boTable)){
			throw new BoBaseException("业务对象未生成物理表");
		}
		
		this.deleteTableRows(boDefCode, defVer, ids, boTable);
	}
	/**
	 * For each id, the stored data is read back and turned into "del" SQL with no template
	 * parameters. Ids that yield no statements are skipped, and each statement runs on its own
	 * data source.
	 */
	private void deleteTableRows(String boDefCode, Integer defVer, String[] ids, BoTablePo boTable) {
		IDataObject obj = null;
		Map<String, Object> data = null;
		List<SqlMapVo> sqlMapVoList = null;
		for(String id: ids ){
			obj = boInstanceRepository.getDataObject("table", id, boDefCode, defVer);
			data = obj.instData2Map();
			sqlMapVoList = physicalTableDataHandler.genSqlMap(boTable, data, "del", null);
			if(BeanUtils.isEmpty(sqlMapVoList)) {
				continue;
			}
			for(SqlMapVo sqlmapVo: sqlMapVoList){
				logger.debug("=====> sql={}, params={}", sqlmapVo.getSql(), Arrays.toString(sqlmapVo.getParams().get(0)));
				getJdbcTemplateByAlias(sqlmapVo.getDsAlias()).batchUpdate(sqlmapVo.getSql(), sqlmapVo.getParams()); 
			}
		}
	}
}
