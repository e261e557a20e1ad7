/*
 * Builds parameterized SQL for a business-object table and its nested sub-tables from BoTablePo
 * metadata and form data held in nested maps, and wraps each statement with its parameters and
 * data source alias in a SqlMapVo. Saving goes through createSqlMapList, which builds the
 * statement for the row, then hands each sub-table to addSubTableSqlMaps. That method first queues
 * a delete of the existing child rows by foreign key, then recurses to rebuild them. Deletes
 * always place child statements before the parent's own; on the nested path the current child keys
 * are read from the database with a live query. The code writes into the shared metadata with
 * po.setId/setParentId and into the row maps, and the statement builders read those values back,
 * so the setters must run before any statement is built.
 */
package com.lc.ibps.base.bo.handler.impl;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.bo.constants.BoRelation;
import com.lc.ibps.api.bo.vo.SqlMapVo;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.util.ColumnUtil;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringConverter;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.id.UniqueIdUtil;
import com.lc.ibps.base.framework.table.model.Column;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.ResultSetWrappingSqlRowSet;
import org.springframework.stereotype.Service;

@Service
public class PhysicalTableDataHandlerImpl implements PhysicalTableDataHandler {
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Starting every WHERE with an always-true condition lets each filter be appended as " and
     * col=?" without tracking whether it is the first.
     */
    private static final String WHERE_CLAUSE = " WHERE 1 = 1 ";
    @Resource
    private BoAttrColumnQueryDao boAttrColumnQueryDao;
    /**
     * Supplies the current user and tenant IDs that createQuerySqlMap uses for its tenant filter.
     */
    @Resource
    protected CurrentContext currentContext;
    
    /* (non-Javadoc)
     * @see com.lc.ibps.base.bo.handler.PhysicalTableDataHandler#genSqlMap(com.lc.ibps.base.bo.persistence.entity.BoTablePo, java.lang.String)
     */
    @Override
    public SqlMapVo genSqlMap(BoTablePo po, String pkValue) {
        // Defaults to the main-table form, which filters by primary key and, where it applies, by
        // tenant.
        return genSqlMap(po, pkValue, true);
    }
    
    /* (non-Javadoc)
     * @see com.lc.ibps.base.bo.handler.PhysicalTableDataHandler#genSqlMap(com.lc.ibps.base.bo.persistence.entity.BoTablePo, java.lang.String, boolean)
     */
    @Override
	public SqlMapVo genSqlMap(BoTablePo po, String pkValue, boolean isMain) {
		return createQuerySqlMap(po, pkValue, isMain);
	}
    
    /*
     * 查询SQL及参数集合
     */
    private SqlMapVo createQuerySqlMap(BoTablePo po, String pkValue, boolean isMain) {
        // Selects every BO column of the table. Example: columns ID_ and NAME_ in table T, main
        // mode, key ID_ and tenants "a,b" give "SELECT  ID_, NAME_ FROM T WHERE 1 = 1  and
        // TENANT_ID_ in (?,?) and ID_=? ORDER BY ID_ DESC ", with params [a, b, pkValue].
        SqlMapVo vo = new SqlMapVo();
        StringBuilder sqlBuilder = new StringBuilder();
        Object[] params = new Object[0];
        String orderColumn = null;
        sqlBuilder.append("SELECT ");
        List<BoColumnPo> boColumnList = po.getBoColumnList();
        for (BoColumnPo boColumnPo : boColumnList) {
            sqlBuilder.append(" ").append(boColumnPo.getName()).append(",");
        }
        // Drops the comma after the last column name.
        sqlBuilder.setLength(sqlBuilder.length() - 1);
        sqlBuilder.append(" FROM ").append(po.getName()).append(WHERE_CLAUSE);
        //追加主键 --- 根据主键查询一条记录
        if (isMain) {
            //查询租户ID
        	if(AppUtil.isTenant() &&  currentContext.getCurrentUser() != null && !currentContext.getCurrentUser().isSuper()){
        		// The tenant filter is added only in multi-tenant mode, for a logged-in user who
        		// is not a super user.
        		String currentTenantIds = null;
            	// A blank tenant list raises an error, so the query is never run without the
            	// filter in this case.
            	if(StringUtil.isBlank(currentTenantIds = currentContext.getCurrentTenantIds())){
            		throw new BaseException("用户无组织，无法获取租户信息");
            	}
            	// Each comma-separated tenant ID gets its own placeholder, so "a,b" becomes "in
            	// (?,?)".
            	String[] tenants = currentTenantIds.split(",");
        		sqlBuilder.append(" and").append(" TENANT_ID_");
        		sqlBuilder.append(" in (");
        		for (int i = 0; i < tenants.length; i++) {
        			sqlBuilder.append("?,");
				}
        		sqlBuilder.setLength(sqlBuilder.length() - 1);
        		sqlBuilder.append(")");
        		// The array grows by the tenant count and the IDs are copied into its tail. Tenant
        		// values therefore come before the key values, matching the order of placeholders
        		// in the SQL.
        		params = Arrays.copyOf(params, params.length + tenants.length);
        		System.arraycopy(tenants, 0, params, params.length - tenants.length, tenants.length);
        	}
        	
            // Every primary key column is bound to the same pkValue. The last one visited becomes
            // the ORDER BY column.
            List<Column> pks = po.getPrimayKey();
            for (Column column : pks) {
                String colName = column.getName();
                orderColumn = colName;
                sqlBuilder.append(" and").append(" ").append(colName).append("=?");
                params = Arrays.copyOf(params, params.length + 1);
                // For an int or number key with an empty pkValue, 0 is bound instead of the empty
                // string. For example, pkValue "" on an int column binds 0.
                if(("int".equalsIgnoreCase(column.getColumnType()) || "number".equalsIgnoreCase(column.getColumnType())) && StringUtil.isEmpty(pkValue)){
                    params[params.length - 1] = 0;
                } else {
                    params[params.length - 1] = pkValue;
                }
            }
            
        } else {
        	// Non-main queries filter on the foreign key columns, with pkValue taken as the parent
        	// value. orderColumn stays null here, so no ORDER BY is added.
        	List<Column> columns = po.getForeignKey();
            for (Column column : columns) {
                String colName = column.getName();
                sqlBuilder.append(" and").append(" ").append(colName).append("=?");
                params = Arrays.copyOf(params, params.length + 1);
                if(("int".equalsIgnoreCase(column.getColumnType()) || "number".equalsIgnoreCase(column.getColumnType())) && StringUtil.isEmpty(pkValue)){
                    params[params.length - 1] = 0;
                } else {
                    params[params.length - 1] = pkValue;
                }
            }
        }
        
        //追加排序 ---主表需要
        if (StringUtil.isNotEmpty(orderColumn)) {
            sqlBuilder.append(new StringBuilder(" ORDER BY ").append(orderColumn).append(" DESC ").toString());
        }
        
        // The single parameter array goes into param. The save statements use the params list
        // instead.
        vo.setSql(sqlBuilder.toString());
        vo.setParam(params);
        vo.setDsAlias(po.getDsAlias());
        return vo;
    }

    
    // 保存SQL及参数集合
    
    /* (non-Javadoc)
     * @see com.lc.ibps.base.bo.handler.PhysicalTableDataHandler#genSqlMap(com.lc.ibps.base.bo.persistence.entity.BoTablePo, java.util.Map, java.lang.String, java.util.Map)
     */
    @Override
    public List<SqlMapVo> genSqlMap(BoTablePo po, Map<String, Object> data, String saveMode,Map<String,Object> extra) {
    	logger.debug("sql create , saveMode = {}, data = {}",saveMode,data);
        // Always starts at the main level, so the row is looked up under the table's defCode.
        return createSqlMapList(po, data, saveMode, true,extra);
    }

    private List<SqlMapVo> createSqlMapList(BoTablePo po, Map<String, Object> data, String saveMode, boolean isMain, Map<String, Object> extra) {
        String id;
        List<SqlMapVo> list = new ArrayList<SqlMapVo>();
        
        // At the main level, data is the whole form keyed by defCode. Sub-table calls pass the row
        // map itself.
        Map<String, Object> rowData = data;
        if (isMain) {
            rowData = (Map<String, Object>) data.get(po.getDefCode());
        }
        logger.debug("sql create = {}",rowData);
        // An empty row yields an empty list, so none of its sub-tables are processed either.
        if (BeanUtils.isEmpty(rowData)) {
            return list;
        }

        // Only the first primary key column's attribute code is used to read and write the row's
        // key.
        String pkAttrCode = po.getPrimayKey().get(0).getAttrCode(); // 根据PK从数据中获取值
        if ("add".equalsIgnoreCase(saveMode)) {
            //================= 主表 INSERT SQL ==================================//
        	if(BeanUtils.isEmpty(rowData.get(pkAttrCode))){
        		id = UniqueIdUtil.getId();
        	} else {
        		id = rowData.get(pkAttrCode).toString();
        	}
            po.setId(id);
            // ----------如果界面没有设置主键的值,保存后已自动生成---------------
            rowData.put(pkAttrCode, id);
			SqlMapVo sqlMap = createInsertSql(po, rowData, isMain, extra);
            if (BeanUtils.isNotEmpty(sqlMap)) {
                list.add(sqlMap);
            }
        } else if ("upd".equalsIgnoreCase(saveMode)) {
            //================= 主表 UPDATE SQL ==================================//
        	po.setId(rowData.get(pkAttrCode).toString());
            // po.setId runs first because createUpdateSql reads the key for mainKey from po.
            SqlMapVo sqlMap = createUpdateSql(po, rowData, isMain, extra);
            if (BeanUtils.isNotEmpty(sqlMap)) {
                list.add(sqlMap);
            }
        } else if ("del".equalsIgnoreCase(saveMode)) {
            //================= 主表 DELETE SQL ==================================//
            //================= 子表 DELETE SQL ==================================//
            list.addAll(createDeleteSqlMaps(isMain, extra, po, rowData));
        }
        // A main delete returns here because createDeleteSqlMaps has already queued every
        // sub-table delete. Add, update and nested modes go on to sub-table handling.
        if(isMain && "del".equalsIgnoreCase(saveMode)){
        	return list;
        }
        // The parent ID comes from po, set above for add and upd, and is passed to every sub-table
        // as its default foreign key value.
        String parentId = po.getId();
        return addSubTableSqlMaps(list, po.getSubTableList(), rowData, parentId, saveMode, extra);
    }

    /*
     * 生成表及其子表的DELETE SQL，子表语句在前
     */
    private List<SqlMapVo> createDeleteSqlMaps(boolean isMain, Map<String, Object> extra, BoTablePo po, Map<String, Object> rowData) {
        // Child deletes are queued before this table's own delete. On the main path, the child
        // rows come from the submitted data. Otherwise they are read from the database. If this
        // table yields no delete because it has no key values, nothing is queued, not even its
        // children.
        List<SqlMapVo> list = new ArrayList<SqlMapVo>();
        SqlMapVo sqlMap = createDeleteSql(po, rowData, isMain);
        if (BeanUtils.isNotEmpty(sqlMap)) {
            List<BoTablePo> subTableList = po.getSubTableList();
            if (isMain) {
                addSubTableDeleteSqls(list, rowData, isMain, extra, subTableList);
            } else {
                addSubTableQuerySqls(po, rowData, extra, list, subTableList);
            }
            list.add(sqlMap);
        }
        return list;
    }
    
    //======================================= 获取子表SQL及参数===================================//
    private List<SqlMapVo> addSubTableSqlMaps(List<SqlMapVo> list, List<BoTablePo> subTableList, Map<String, Object> data, String parentId, String saveMode, Map<String, Object> extra) {
        // Each sub-table with data gets a delete of all its current rows by foreign key, followed
        // by statements for the submitted rows. An update is therefore carried out as
        // delete-and-reinsert.
        if (BeanUtils.isEmpty(subTableList)) {
            return list;
        }
        // 获取子表SQL信息
        for (BoTablePo subTable : subTableList) {
            Object subData = data.get(subTable.getDefCode());
            if (BeanUtils.isEmpty(subData)) { // 子表无数据处理
                continue;
            }
            // Only the first foreign key column is used. Its value is the parent's ID unless the
            // sub-table names an fkRelColumn, in which case that attribute's value in the parent
            // row is used.
            String fk = subTable.getForeignKey().get(0).getAttrCode();
            Object fkValue = parentId; // 外键值
            if(BeanUtils.isNotEmpty(subTable.getFkRelColumn())){
            	fkValue = data.get(subTable.getFkRelColumn().getAttrCode());
            }
        	Map<String, Object> tmpData = new HashMap<String, Object>();
			tmpData.put(fk, fkValue);
			// Setting the parent ID before the delete lets the nested calls bind it through
			// po.getParentId.
			subTable.setParentId(fkValue.toString());
			list.addAll(createSqlMapList(subTable, tmpData, "del", false, extra));//如果存在就删除
			
            // A one-to-one sub-table carries a single row map and a one-to-many sub-table carries
            // a list of them. Any other relation raises an error.
            if (BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())) { // 一对一
            	addSubTableSql(saveMode, extra, list, fkValue.toString(), subTable, (Map<String, Object>) subData);
            } else if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) { //一对多
                List<Map<String, Object>> subDataList = (List<Map<String, Object>>) subData;
                if(!BeanUtils.isEmpty(subDataList)){
                	logger.debug("saveMode = {}, subTable = {}, subDataSize = {}", saveMode, subTable.getDefCode(), subDataList.size());
					for (Map<String, Object> rowData : subDataList) {
                    	addSubTableSql(saveMode, extra, list, fkValue.toString(), subTable, rowData);
					}
                }
            } else {
                throw new BoBaseException("暂不支持【" + subTable.getRelation() + "】关系类型！");
            }
        }
        return list;
    }

	/**
	 * Sets the parent ID on the sub-table and stamps the foreign key into the row where the mode
	 * needs it, then recurses through createSqlMapList for the row and its own sub-tables.
	 */
	private void addSubTableSql(String saveMode, Map<String, Object> extra, List<SqlMapVo> list, String parentId, BoTablePo subTable, Map<String, Object> rowData) {
	    // Existing child rows were already deleted by foreign key, so in update mode each
	    // submitted row is inserted again as "add", with the foreign key set to the parent.
	    if ("upd".equalsIgnoreCase(saveMode)) {
	        //================= 子表 UPDATE SQL（已删除的子表数据重新插入） ==================================//
            rowData.put(subTable.getForeignKey().get(0).getAttrCode(), parentId);
    		subTable.setParentId(parentId);
	    	list.addAll(createSqlMapList(subTable, rowData, "add", false, extra));
        	return;
	    } else if ("add".equalsIgnoreCase(saveMode)) {
        	// In add mode, the foreign key reaches the INSERT through po.getParentId in
        	// createInsertSql rather than through the row map.
        	subTable.setParentId(parentId);
	    } else if ("del".equalsIgnoreCase(saveMode)) {
            rowData.put(subTable.getForeignKey().get(0).getAttrCode(), parentId);
    		subTable.setParentId(parentId);
	    }
        //================= 子表 SQL =====================================//
    	list.addAll(createSqlMapList(subTable, rowData, saveMode, false, extra));
    }
	
    /*
     * 生成INSERT SQL 语句
     */
    private SqlMapVo createInsertSql(BoTablePo po, Map<String, Object> rowData, boolean isMain, Map<String, Object> extra) {
        // Builds one placeholder per column of getColumnList. Key columns bind po.getId(), the
        // foreign key column binds po.getParentId(), and the other columns bind the row values
        // with defaults. An empty VERSION_ becomes 1, an empty CREATE_TIME_ becomes now, and empty
        // IP_, TENANT_ID_ and CREATE_BY_ come from extra.
        SqlMapVo vo = new SqlMapVo();
        StringBuilder sqlBuilder = new StringBuilder();
        StringBuilder valueBuilder = new StringBuilder();
        List<Object[]> list = new ArrayList<Object[]>();
        Object[] params = new Object[0];
        String tableName = po.getName();
        List<Column> colList = po.getColumnList();
        sqlBuilder.append("insert into ").append(tableName).append("(");
        valueBuilder.append("values(");
        for (Column column : colList) {
            String colName = column.getName();
            String attrCode = column.getAttrCode();
            Object colValue = rowData.get(attrCode);
            logger.debug("table name {},colName {}, attrCode {}, colValue {}.", po.getName(), colName, attrCode, colValue);
            // List and Map values are serialized to JSON text with json-lib before binding.
            if(JsonUtil.isNotEmpty(colValue) && colValue instanceof List){//List类型转为json
            	colValue = JSONArray.fromObject(colValue);
            }else if(JsonUtil.isNotEmpty(colValue) && colValue instanceof Map){//Map类型转为json
            	colValue = JSONObject.fromObject(colValue);
            }
            sqlBuilder.append(colName).append(",");
			String numberFormat;
            // For postgres number columns, the placeholder is wrapped in to_number with a format
            // built by getNumberFormat.
            if(StringUtil.isNotEmpty(numberFormat = getNumberFormat(po, column))){
            	valueBuilder.append("to_number(?||'','" + numberFormat + "')").append(",");
            } else {
				valueBuilder.append("?,");
            }
            
            // The array grows by one per column, so each value's index matches its placeholder.
            params = Arrays.copyOf(params, params.length + 1);
            // The order of checks matters: the key and foreign key columns take their values from
            // po before any type-based rule is applied.
            if ("Y".equalsIgnoreCase(column.getIsPk())) {
                //ID
                params[params.length - 1] = po.getId();
            }  else if (StringUtil.isNotEmpty(po.getFkColumn()) && po.getFkColumn().equals(column.getName())) {
            	// 外键处理
                params[params.length - 1] = po.getParentId();
            } else if ("int".equalsIgnoreCase(column.getColumnType()) || "number".equalsIgnoreCase(column.getColumnType())) {
                if("VERSION_".equalsIgnoreCase(colName) && JsonUtil.isEmpty(colValue)){
                    params[params.length - 1] = 1;
                } else {
					// An empty numeric value binds null rather than an empty string.
					params[params.length - 1] = JsonUtil.isNotEmpty(colValue) ? colValue : null;
                }
            } else if ("date".equalsIgnoreCase(column.getColumnType())) {
                if("CREATE_TIME_".equalsIgnoreCase(colName) && JsonUtil.isEmpty(colValue)){
                    params[params.length - 1] = new Date();
                } else {
                    params[params.length - 1] = toDateValue(colValue);
                }
            } else {
                if("IP_".equalsIgnoreCase(colName) && JsonUtil.isEmpty(colValue)){
                    params[params.length - 1] = extra.get("ip");
                } else if("TENANT_ID_".equalsIgnoreCase(colName) && JsonUtil.isEmpty(colValue)){
                    params[params.length - 1] = extra.get("tenantId"); // 增加租户ID
                } else if("CREATE_BY_".equalsIgnoreCase(colName) && JsonUtil.isEmpty(colValue)){
                    params[params.length - 1] = extra.get("userId");
                } else if("UPDATE_BY_".equalsIgnoreCase(colName) && JsonUtil.isEmpty(colValue)){
                    params[params.length - 1] = null;
                } else {
                    // Other empty values bind "" rather than null, and non-empty ones are bound as
                    // their string form.
                    params[params.length - 1] = BeanUtils.isNotEmpty(colValue) ? colValue.toString() : "";
                }
            }
        }
        // 去除最后一个逗号
        if (BeanUtils.isNotEmpty(colList)) {
            sqlBuilder.setLength(sqlBuilder.length() - 1);
            valueBuilder.setLength(valueBuilder.length() - 1);
        }
        sqlBuilder.append(") ");
        valueBuilder.append(") ");
        //拼接SQL
        sqlBuilder.append(valueBuilder);
        // The list holds exactly one parameter array, for this one row.
        list.add(params);
        vo.setMain(isMain);
        vo.setMainKey(po.getId());
        vo.setSql(sqlBuilder.toString());
        vo.setParams(list);
        vo.setDsAlias(po.getDsAlias());
        return vo;
    }
    
    /*
     * 生成UPDATE SQL 语句
     */
    private SqlMapVo createUpdateSql(BoTablePo po, Map<String, Object> rowData, boolean isMain, Map<String, Object> extra) {
        // Sets every non-key column and matches on every key column. The WHERE is built separately
        // and appended last, so the SET parameters come before the key parameters, in the same
        // order as their placeholders.
        SqlMapVo vo = new SqlMapVo();
        StringBuilder sqlBuilder = new StringBuilder();
        // 更新语句Where条件
        StringBuilder whereClause = new StringBuilder();
        List<Object[]> list = new ArrayList<Object[]>();
        Object[] params = new Object[0];
        String tableName = po.getName();
        List<Column> colList = po.getColumnList();
        List<Column> pks = po.getPrimayKey();
        sqlBuilder.append("update ").append(tableName).append(" set ");
        whereClause.append(WHERE_CLAUSE);
        for (Column column : colList) {
        	// Key columns are excluded from SET, so the row's identity is never rewritten.
        	if (!"Y".equalsIgnoreCase(column.getIsPk())) { //非更新主键
	            String colName = column.getName();
	            String attrCode = column.getAttrCode();
	            Object colValue = rowData.get(attrCode);
	            logger.debug("table name {},colName {}, attrCode {}, colValue {}.", po.getName(), colName, attrCode, colValue);
	            if(JsonUtil.isNotEmpty(colValue) && colValue instanceof List){//List类型转为json
	            	colValue = JSONArray.fromObject(colValue);
	            }else if(JsonUtil.isNotEmpty(colValue) && colValue instanceof Map){//Map类型转为json
	            	colValue = JSONObject.fromObject(colValue);
	            }
	            String numberFormat;
	            if(StringUtil.isNotEmpty(numberFormat = getNumberFormat(po, column))){
	            	sqlBuilder.append(colName).append("=to_number(?||'','" + numberFormat + "'),");
            	} else {
            		sqlBuilder.append(colName).append("=?,");
            	}
	            params = Arrays.copyOf(params, params.length + 1);
	            if ("int".equalsIgnoreCase(column.getColumnType()) || "number".equalsIgnoreCase(column.getColumnType())) {
	                if("VERSION_".equalsIgnoreCase(colName)){
	                    Object version = extra.get("version");
	                    // VERSION_ is always taken from extra's "version" plus one, with empty
	                    // counted as 0, ignoring the row value. For example, version "3" binds 4.
	                    params[params.length - 1] = (BeanUtils.isEmpty(version) ? Integer.valueOf(0) : StringConverter.toInteger(version.toString())).intValue() + 1;
	                } else {
						params[params.length - 1] = JsonUtil.isNotEmpty(colValue) ? colValue : null;
	                }
	            } else if ("date".equalsIgnoreCase(column.getColumnType())) {
	                // UPDATE_TIME_ is always set to now, whatever the row holds.
	                if("UPDATE_TIME_".equalsIgnoreCase(colName)){
	                    params[params.length - 1] = new Date();
	                } else {
	                    params[params.length - 1] = toDateValue(colValue);
	                }
	            } else {
	                // IP_ and UPDATE_BY_ always come from extra, overriding any submitted value.
	                if ("IP_".equalsIgnoreCase(colName)) {
	                    params[params.length - 1] = extra.get("ip");
	                } else if ("UPDATE_BY_".equalsIgnoreCase(colName)) {
	                    params[params.length - 1] = extra.get("userId");
	                } else {
	                    params[params.length - 1] = JsonUtil.isNotEmpty(colValue) ? colValue.toString() : "";
	                }
	            }
        	} 
        }
        for(Column column : pks){
            String colName = column.getName();
            String attrCode = column.getAttrCode();
            Object colValue = rowData.get(attrCode);
            logger.debug("table name {},colName {}, attrCode {}, colValue {}.", po.getName(), colName, attrCode, colValue);
            whereClause.append(" and").append(" ").append(colName).append("=?");
            //处理pk的NULL值
            params = Arrays.copyOf(params, params.length + 1);
            // An empty numeric key value binds null.
            if(("int".equalsIgnoreCase(column.getColumnType()) || "number".equalsIgnoreCase(column.getColumnType())) && JsonUtil.isEmpty(colValue)){
                params[params.length - 1] = null;
            } else {
            	params[params.length - 1] = colValue;
            }
        }
        // 去除最后一个逗号
        if (BeanUtils.isNotEmpty(colList)) {
            sqlBuilder.setLength(sqlBuilder.length() - 1);
        }
        //拼接SQL
        sqlBuilder.append(whereClause);
        list.add(params);
        vo.setMain(isMain);
        vo.setMainKey(po.getId());
        vo.setSql(sqlBuilder.toString());
        vo.setParams(list);
        vo.setDsAlias(po.getDsAlias());
        return vo;
    }
    
    /**
     * Empty values become null and Date objects pass through. Anything else is parsed from its
     * string form by DateFormatUtil.
     */
    private static Object toDateValue(Object value) {
        if (JsonUtil.isEmpty(value)) {
            return null;
        }
        if (value instanceof Date) {
            return value;
        }
        return DateFormatUtil.parse(value.toString());
    }

    /**
     * Walks the submitted data on the main delete path. Each child row is handled by
     * addOneSubTable, which recurses into that row's own sub-tables. An unknown relation raises an
     * error even when the sub-table has no data.
     */
    private void addSubTableDeleteSqls(List<SqlMapVo> list, Map<String, Object> data, boolean isMain, Map<String, Object> extra, List<BoTablePo> subTableList) {
        if (BeanUtils.isEmpty(subTableList)) {
            return;
        }
    	for (BoTablePo subTable : subTableList) {
    		if (BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())) { // 一对一
                addOneSubTable(list, isMain, extra, subTable, (Map<String, Object>) data.get(subTable.getDefCode()));
    		} else if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) { //一对多
                List<Map<String, Object>> subDataList = (List<Map<String, Object>>) data.get(subTable.getDefCode());
                if(!BeanUtils.isEmpty(subDataList)){
                	for (Map<String, Object> rowData : subDataList) {
                    	addOneSubTable(list, isMain, extra, subTable, rowData);
					}
                }
    		} else {
                throw new BoBaseException("暂不支持【" + subTable.getRelation() + "】关系类型！");
    		}
    	}
	}

	/**
	 * The row's descendants are queued before the row itself. A missing row, or a row with no key
	 * value, produces no DELETE, and its descendants are skipped too.
	 */
	private void addOneSubTable(List<SqlMapVo> list, boolean isMain, Map<String, Object> extra, BoTablePo subTable,
			Map<String, Object> rowData) {
		if (BeanUtils.isEmpty(rowData)) return;
		//================= 子表 DELETE SQL ==================================//
        SqlMapVo sqlMap = createDeleteSql(subTable, rowData, isMain);
        // isMain is passed through and is true on the main path, so createDeleteSql matches each
        // child row by its primary key values, not its foreign key.
        if (BeanUtils.isNotEmpty(sqlMap)) {
        	addSubTableDeleteSqls(list, rowData, isMain, extra, subTable.getSubTableList());
        	list.add(sqlMap);
        }
	}
	
    /**
     * Used on nested delete paths, where the children are not present in the submitted data. It
     * reads po's current rows for the given foreign key from the database, and for each row and
     * each sub-table it queues a delete of the children whose foreign key equals that row's
     * primary key. Grandchildren are queued first.
     */
    private void addSubTableQuerySqls(BoTablePo po, Map<String, Object> data, Map<String, Object> extra, List<SqlMapVo> list, List<BoTablePo> subTableList) {
        if (BeanUtils.isEmpty(subTableList)) {
            return;
        }
        List<Map<String, Object>> rows;
        List<Column> pks = po.getPrimayKey(); // 只支持单一主键
        List<Column> columns = po.getForeignKey();
        //获取ID值
        String key = pks.get(0).getAttrCode();
        // 获取记录
        String fkPrimaryValue = data.get(columns.get(0).getAttrCode()).toString();
        // The query runs right away, while the SQL is being generated, and is not added to the
        // returned list.
        rows = queryRows(po, createQuerySqlMap(po, fkPrimaryValue, false));
        for (BoTablePo subTable : subTableList) {
        	// One map is reused for all rows of a sub-table. Each row overwrites the foreign key
        	// entry, and the map is read by createDeleteSql and the recursive call before the next
        	// row.
        	Map<String, Object> tmpData = new HashMap<String, Object>();
            String fk = subTable.getForeignKey().get(0).getAttrCode();
			for (Map<String, Object> row : rows) {
				tmpData.put(fk, row.get(key));
				SqlMapVo sqlMap = createDeleteSql(subTable, tmpData, false);
				if (BeanUtils.isNotEmpty(sqlMap)) {
					addSubTableQuerySqls(subTable, tmpData, extra, list, subTable.getSubTableList());
					list.add(sqlMap);
	            }
			}
		}
	}
    
	/**
	 * Runs the SELECT through the JdbcTemplate bean looked up from AppUtil. Each row becomes a map
	 * from attribute code to value, read by ColumnUtil from the underlying ResultSet.
	 */
	private static List<Map<String, Object>> queryRows(BoTablePo po, SqlMapVo sqlMap) {
		JdbcTemplate jdbcTemplate = AppUtil.getBean(JdbcTemplate.class);
        // The cast to the wrapping row set gives access to the raw ResultSet that
        // ColumnUtil.getValue needs.
        ResultSetWrappingSqlRowSet rowSet = (ResultSetWrappingSqlRowSet)jdbcTemplate.queryForRowSet(sqlMap.getSql(),sqlMap.getParam());
        List<BoColumnPo> columns = po.getBoColumnList();
        List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
        while(rowSet.next()){
        	Map<String,Object> rowMap = new HashMap<String, Object>();
			try {
				ResultSet resultSet = rowSet.getResultSet();
				for(BoColumnPo column : columns){
					rowMap.put(column.getAttrCode(), ColumnUtil.getValue(column, resultSet));
				}
			} catch (SQLException e) {
				// SQL errors while reading a row are wrapped in a BoBaseException that carries the
				// driver message.
				throw new BoBaseException("获取业务数据失败,"+e.getMessage(),e);
			}
            rows.add(rowMap);
        }
        return rows;
	}


	/*
     * 生成DELETE SQL 语句
     */
    private SqlMapVo createDeleteSql(BoTablePo po, Map<String, Object> rowData, boolean isMain) {
    	// Matches on the key columns for main rows and on the foreign key columns otherwise,
    	// skipping empty values. For example, key ID_ with value "7" gives "delete from T WHERE 1
    	// = 1  and ID_=?" with params [7].
    	SqlMapVo vo = new SqlMapVo();
    	StringBuilder sqlBuilder = new StringBuilder();
        List<Object[]> list = new ArrayList<Object[]>();
        Object[] params = new Object[0];
        String tableName = po.getName();
        List<Column> pks = po.getPrimayKey();
        List<Column> columns = po.getForeignKey();
 
        sqlBuilder.append("delete from ").append(tableName).append(WHERE_CLAUSE);
        if (isMain) {
        	for(Column column : pks){
        		String colName = column.getName();
        		Object colValue = rowData.get(column.getAttrCode());
        		logger.debug("del sql create = colName:{},colValue:{}", colName, colValue);
                if (JsonUtil.isEmpty(colValue)) {
                    continue;
                }
                sqlBuilder.append(" and").append(" ").append(colName).append("=?");
                params = Arrays.copyOf(params, params.length + 1);
                params[params.length - 1] = colValue;
            }
        } else {
        	for(Column column : columns){
        		String colName = column.getName();
        		Object colValue = rowData.get(column.getAttrCode());
        		logger.debug("del sql create = colName:{},colValue:{}", colName, colValue);
                if (JsonUtil.isEmpty(colValue)) {
                    continue;
                }
                sqlBuilder.append(" and").append(" ").append(colName).append("=?");
                params = Arrays.copyOf(params, params.length + 1);
                params[params.length - 1] = colValue;
            }
        }
        // With no values the statement would carry only the always-true condition and match every
        // row, so null is returned. Every caller then drops the statement.
        if (BeanUtils.isEmpty(params)) {
            return null;
        } 
        list.add(params);
        //拼接SQL
        vo.setMain(isMain);
        vo.setMainKey(po.getId());
        vo.setSql(sqlBuilder.toString());
        vo.setParams(list);
        vo.setDsAlias(po.getDsAlias());

        return vo;
    }
    
	/**
	 * Returns a to_number format only when the table's database, taken from its alias or else the
	 * current one, is "postgres" and the column type is exactly "number". Otherwise it returns "",
	 * and callers bind a plain "?".
	 */
	private static String getNumberFormat(BoTablePo po, Column column) {
		String numberFormat = "";
		String dbType;
		if (StringUtils.isNotEmpty(po.getDsAlias())) {
			dbType = DbUtil.getDBtypeByAliases(po.getDsAlias());
		} else {
			dbType = DbUtil.getCurDBtype();
		}
		// postgres的number类型按整数、小数位数生成to_number格式
		if(dbType.equals("postgres") && column.getColumnType().equals("number")){
			String numberFormat_temp = "";
			// The format is intLen nines, then, if decimalLen is non-zero, a point and decimalLen
			// nines. For example, lengths 5 and 2 give "99999.99". When both lengths are zero the
			// result is "", so a plain placeholder is used.
			if(column.getIntLen() != 0){//初始化整数位数长度
				for (int i = 0 ;i < column.getIntLen(); i++){
					numberFormat_temp = numberFormat_temp + "9";
				}
			}
			if(column.getDecimalLen() != 0){//初始化小数位数长度
				numberFormat_temp = numberFormat_temp + ".";
				for (int i = 0 ;i < column.getDecimalLen(); i++) {
					numberFormat_temp = numberFormat_temp + "9";
				}
			}
			numberFormat = numberFormat_temp;
		}
		return numberFormat;
	}



}
