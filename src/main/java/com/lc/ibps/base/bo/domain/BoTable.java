/*
 * Stores business-object table definitions, their columns, sub-table relations and
 * attribute-column links through the DAOs, and brings the physical database tables in line with
 * those definitions. save converts a BoDefPo into a BoTablePo, writes the metadata recursively
 * (insert when the id is unknown, update otherwise), then syncs the physical tables by creating
 * them or by adding and altering columns. saveFromDB writes the metadata only. boTableDao is
 * filled in by init and also registered as the domain dao, so init must have run before saving or
 * deleting. Every failure while saving is rethrown as BoBaseException.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnDao;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoColumnDao;
import com.lc.ibps.base.bo.persistence.dao.BoColumnQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableRelDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.id.UniqueIdUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.framework.table.model.Column;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Scope("prototype")
public class BoTable extends AbstractDomain<String, BoTablePo>{
	@Resource
	private BoTableRepository boTableRepository;
	@Resource
	private BoTableQueryDao boTableQueryDao;
	@Resource
	private ITableOperator tableOperator;
	@Resource
	private ITableMeta tableMeta;
	@Resource
	private BoTableRelDao boTableRelDao;
	@Resource
	private BoColumnDao boColumnDao;
	@Resource
	private BoColumnQueryDao boColumnQueryDao;
	@Resource
	private BoAttrColumnDao boAttrColumnDao;
	@Resource
	private BoAttrColumnQueryDao boAttrColumnQueryDao;
	/**
	 * Not injected like the other fields; it stays null until init fetches the bean from the
	 * application context.
	 */
	private BoTableDao boTableDao = null;
	
	@Override
	protected void init() {
		boTableDao = AppUtil.getBean(BoTableDao.class);
		setDao(boTableDao);
	}
	
	/**
	 * The sync runs with no baseline table, so physical columns are compared with what the live
	 * database reports.
	 */
	public void save(BoDefPo boDef) {
		BoTablePo tablePo = boTableRepository.convertBoTable(boDef);
		this.saveTable(tablePo);
	}

	/**
	 * Any exception is wrapped, including a SQLException from the DDL calls and the
	 * BoBaseException thrown for a column type change.
	 */
	private BoTablePo saveTable(BoTablePo tablePo) {
		try {
			createTable(tablePo);
			// 同步到物理表
			syncTable(tablePo, null);
			return tablePo;
		} catch (Exception e) {
			throw new BoBaseException("业务对象物理表操作出错！！！", e);
		}
	}
	
	/**
	 * Writes metadata rows only; no physical table is created or altered.
	 */
	public void saveFromDB(BoTablePo boTable){
		this.persistTable(boTable);
	}
	
	private BoTablePo persistTable(BoTablePo tablePo) {
		try {
			createTable(tablePo);
			return tablePo;
		} catch (Exception e) {
			throw new BoBaseException("业务对象物理表操作出错！！！", e);
		}
	}
	
	/**
	 * 保存表，已存在则更新
	 */
	private void createTable(BoTablePo tablePo) {
		// Existence is decided by the incoming id; no id is assigned to the table here, so the
		// caller must supply it.
		BoTablePo oldTable = boTableRepository.get(tablePo.getId());
		if (!BeanUtils.isEmpty(oldTable)) {
			updateTable(tablePo);
			return;
		}
		
		tablePo.setCreateTime(new Date());
		boTableDao.create(tablePo);
		
		// The column list is iterated without a null check, so a null list throws a
		// NullPointerException.
		List<BoColumnPo> boColumnPos = tablePo.getBoColumnList();
		for (BoColumnPo po : boColumnPos) {
			createColumn(po, tablePo);
		}

		List<BoTablePo> boSubPos = tablePo.getSubTableList();
		if (BeanUtils.isEmpty(boSubPos)) {
			return;
		}
		
		// Each sub-table is itself inserted or updated recursively, then a relation row links
		// parent id to sub id with the sub-table's foreign-key column, source column, relation and
		// path.
		for (BoTablePo sub : boSubPos) {
			createTable(sub);

			BoTableRelPo rel = new BoTableRelPo();
			rel.setParentId(tablePo.getId());
			rel.setSubId(sub.getId());
			rel.setFkColumn(sub.getFkColumn());
			rel.setFromColumn(sub.getFromColumn());
			rel.setRelation(sub.getRelation());
			rel.setPath(sub.getPath());

			boTableRelDao.create(rel);
		}
	}
	
	/**
	 * create column
	 * @param po
	 * @param tablePo
	 */
	private void createColumn(BoColumnPo po, BoTablePo tablePo) {
		// A fresh id is generated on every insert, replacing any id the column already carried.
		po.setId(UniqueIdUtil.getId());
		// 设置所属表ID
		po.setTableId(tablePo.getId());
		boColumnDao.create(po);
		
		// The attribute column found by definition id and field name, when there is one, is
		// re-pointed at this table.
		BoAttrColumnPo attrColumn = boAttrColumnQueryDao.getByDefIdFieldName(po.getDefId(), po.getName());
		if (BeanUtils.isEmpty(attrColumn)) return;
		attrColumn.setTableId(tablePo.getId());
		boAttrColumnDao.update(attrColumn);
	}

	/**
	 * 更新表
	 * @param tablePo
	 */
	private void updateTable(BoTablePo tablePo) {
		boTableDao.update(tablePo);
		
		// Columns are matched by case-insensitive name; stored columns absent from the definition
		// are left in place.
		List<BoColumnPo> dbColumnPos = boColumnQueryDao.findByTableId(tablePo.getId());
		List<BoColumnPo> boColumnPos = tablePo.getBoColumnList();
		Map<String, List<BoColumnPo>> diffColumnMap = getDiffColumns(dbColumnPos, boColumnPos);
		createColumns(diffColumnMap.get("add"), tablePo);
		updateColumns(diffColumnMap.get("update"), tablePo);

		// Relation rows selected by this table's path are deleted and then rebuilt from the
		// current sub-table list.
		boTableRelDao.deleteByPath(tablePo.getPath());
		List<BoTablePo> boSubPos = tablePo.getSubTableList();
		if (BeanUtils.isEmpty(boSubPos)) {
			return;
		}
		
		for (BoTablePo sub : boSubPos) {
			// Sub-tables are saved like the parent: metadata here, physical tables by the caller.
			createTable(sub);

			BoTableRelPo rel = new BoTableRelPo();
			rel.setParentId(tablePo.getId());
			rel.setSubId(sub.getId());
			rel.setFkColumn(sub.getFkColumn());
			rel.setFromColumn(sub.getFromColumn());
			rel.setRelation(sub.getRelation());
			rel.setPath(sub.getPath());
			boTableRelDao.create(rel);
		}
	}

	/**
	 * The lists produced by getDiffColumns are never null, so no check is needed.
	 */
	private void createColumns(List<BoColumnPo> columnList, BoTablePo tablePo) {
		for (BoColumnPo po : columnList) {
			createColumn(po, tablePo);
		}
	}

	private void updateColumns(List<BoColumnPo> columnList, BoTablePo tablePo) {
		for (BoColumnPo po : columnList) {
			// The column already carries the stored row's id, copied in by getDiffColumns.
			boColumnDao.update(po);

			BoAttrColumnPo attrColumn = boAttrColumnQueryDao.getByDefIdFieldName(po.getDefId(), po.getName());
			if (BeanUtils.isEmpty(attrColumn)) continue;
			attrColumn.setTableId(tablePo.getId());
			boAttrColumnDao.update(attrColumn);
		}
	}
	
	
	@Override
	public void deleteByIds(String... ids) {
		// Each id is deleted on its own, so ids that are not found are simply skipped.
		for (String id : ids) {
			delete(id);
		}
	}

	@Override
	public void delete(String id) {
		BoTablePo po = boTableQueryDao.get(id);

		// An unknown id returns silently.
		if (BeanUtils.isEmpty(po)) {
			return;
		}
		
		// Columns and relation rows where this table is parent are removed before the table row;
		// sub-table rows and attribute columns are not touched here.
		boColumnDao.deleteByTableId(po.getId());
		boTableRelDao.deleteByParentId(po.getId());
		super.delete(po.getId());
	}

	/**
	 * 同步表的字段
	 * 
	 * @param tablePo 目标表
	 * @param oldTablePo 基准表，新增、修改都是与他进行比较，为空时使用当前数据库中的表
	 * @throws SQLException
	 */
	private BoTablePo syncTable(BoTablePo tablePo, BoTablePo oldTablePo) throws SQLException {// 树表的同步应该是先同步上级表再同步下级表
		// 非自建，不能修改
		if ("Y".equals(tablePo.getIsExternal())) {
			// Returning before the sub-table loop means the sub-tables of an external table are
			// not synced either.
			return null;
		}

		String tableName = tablePo.getName();

		// For an existing table, only the comment is updated and columns are added or altered; no
		// column is ever dropped.
		if (tableMeta.isTableExist(tableName)) {
			String comment = tablePo.getComment();

			if (StringUtil.isNotEmpty(comment)) {
				tableOperator.updateTableComment(tableName, comment);
			}

			Map<String, List<Column>> diffColumnMap = getColumnDifferences(oldTablePo, tablePo);

			addColumns(diffColumnMap.get("add"), tableName);

			modifyColumns(diffColumnMap.get("update"), diffColumnMap.get("old"), tableName);
		} else {
			// 创建表
			tableOperator.createTable(tablePo);
		}

		// The list is iterated without a null check; each sub-table gets the same-named sub-table
		// of the baseline, or null, which makes it compare against the database.
		List<BoTablePo> boSubPos = tablePo.getSubTableList();
		// 取一级子表
		for (BoTablePo sub : boSubPos) {
			BoTablePo oldSubTablePo = null;
			if (BeanUtils.isNotEmpty(oldTablePo)) {
				oldSubTablePo = oldTablePo.getSubTableByName(sub.getName());
			}
			syncTable(sub, oldSubTablePo);
		}
		return tablePo;
	}

	private Map<String, List<Column>> getColumnDifferences(BoTablePo oldTablePo, BoTablePo tablePo) throws SQLException {
		String tableName = tablePo.getName();
		String dsAlias = tablePo.getDsAlias();

		// An empty alias falls back to the default data source; the data source here only
		// determines the database type, because the existence and column lookups take only the
		// table name.
		String dsName = StringUtils.isNotEmpty(dsAlias) ? dsAlias : DataSourceUtil.getDefaultDsAlias();
		DataSource dataSource = DataSourceUtil.getDataSourceByAlias(dsName);

		// 查询数据库类型
		String dsDbType = DbUtil.getDbTypeByDataSource(dataSource);

		List<Column> cols = tablePo.getColumnList();

		List<Column> dbCols = null;// 数据库的主定义
		// A null baseline reads the current physical columns; otherwise the supplied definition is
		// the reference.
		if (oldTablePo == null) {
			dbCols = tableMeta.getColumnsByTableName(tableName);
		} else {
			dbCols = oldTablePo.getColumnList();
		}

		return getDiffColumns(dbCols, cols, dsDbType);
	}

	/**
	 * 判断字段是否发生变化（名称、可空性、长度、默认值），字段类型不一致时抛出异常
	 * 
	 * @param column
	 * @param oldColumn
	 * @param dsDbType
	 * @return
	 */
	private boolean isChangedColumn(Column column, Column oldColumn, String dsDbType) {
		boolean isNeedUpdateColumn = false;

		// 原字段类型与其他方式获取到的并不一致，所以需要转换一下
		String oldColumnType = oldColumn.getColumnType();

		// 转换为通用类型，进行比较，字段类型不一致报错
		if (oldColumnType.equals("timestamp") || oldColumnType.equals("datetime")) {
			// Example: an existing "datetime" column becomes "date" and so equals a definition
			// type of "date"; these checks match only lower-case names.
			oldColumnType = "date";
		}

		// postgres 的 numeric 对应 number，blob 对应 clob
		String dbType = StringUtil.isNotEmpty(dsDbType) ? dsDbType : DbUtil.getCurDBtype();
		if (dbType.equals("postgres")) {
			if (oldColumnType.equals("numeric")) {
				oldColumnType = "number";
			}
			if (oldColumnType.equals("blob")) {
				oldColumnType = "clob";
			}
		}

		// A type mismatch aborts the whole sync with an exception instead of altering the column.
		if (!column.getColumnType().equalsIgnoreCase(oldColumnType)) {
			throw new BoBaseException("暂不支持修改字段类型！" + column.getAttrCode() + ":" + column.getName() + ":" + oldColumnType + "-->" + column.getColumnType());
		}

		// 如果不是主键，也不是外键，则判断是否要变化名称
		boolean isChangeName = "N".equals(column.getIsPk()) && "N".equals(column.getIsFk()) && !column.getName().equalsIgnoreCase(oldColumn.getName());
		if (isChangeName) {
			isNeedUpdateColumn = true;

			LoggerFactory.getLogger(this.getClass()).debug("column {} rename.", column.getName());
			LoggerFactory.getLogger(this.getClass()).debug("old column {} .", oldColumn.getName());
			LoggerFactory.getLogger(this.getClass()).debug("new column {} .", column.getName());
		}

		// pk 一旦建成后，不会再修改该配置，所以这里不去判断主键配置的情况
		// 非主键，非外键，即不包括主键和建立外键的字段
		boolean isChangeNull = "N".equals(column.getIsPk()) && "N".equals(column.getIsFk()) && !column.getIsNull().equals(oldColumn.getIsNull());

		// getIsNull must be non-null here because equals is called on it; the updateNull flag
		// tells the table operator to change nullability.
		if (isChangeNull) {
			column.setUpdateNull(true);
			isNeedUpdateColumn = true;

			LoggerFactory.getLogger(this.getClass()).debug("column {} update to null or not null.", column.getName());
			LoggerFactory.getLogger(this.getClass()).debug("old column {} isNull={}.", oldColumn.getName(), oldColumn.getIsNull());
			LoggerFactory.getLogger(this.getClass()).debug("new column {} isNull={}.", column.getName(), column.getIsNull());
		}

		// 位数是否发生变化
		boolean isChangeLen = column.getCharLen() != null && oldColumn.getCharLen() == null || column.getCharLen() == null && oldColumn.getCharLen() != null || (column.getCharLen() != null && oldColumn.getCharLen() != null && column.getCharLen().intValue() != oldColumn.getCharLen().intValue())// 总长
				|| column.getIntLen() != null && oldColumn.getIntLen() == null || column.getIntLen() == null && oldColumn.getIntLen() != null || (column.getIntLen() != null && oldColumn.getIntLen() != null && column.getIntLen().intValue() != oldColumn.getIntLen().intValue())// 整数位
				|| column.getDecimalLen() != null && oldColumn.getDecimalLen() == null || column.getDecimalLen() == null && oldColumn.getDecimalLen() != null || (column.getDecimalLen() != null && oldColumn.getDecimalLen() != null && column.getDecimalLen().intValue() != oldColumn.getDecimalLen().intValue())// 小数位
		;

		if (isChangeLen) {
			isNeedUpdateColumn = true;

			LoggerFactory.getLogger(this.getClass()).debug("column {} ==> update charlen or intlen or decimaillen.", column.getName());
			LoggerFactory.getLogger(this.getClass()).debug("old column {} ==> charlen {}, intlen {}, decimaillen {}.", oldColumn.getName(), oldColumn.getCharLen(), oldColumn.getIntLen(), oldColumn.getDecimalLen());
			LoggerFactory.getLogger(this.getClass()).debug("new column {} ==> charlen {}, intlen {}, decimaillen {}.", column.getName(), column.getCharLen(), column.getIntLen(), column.getDecimalLen());
		}

		// The default value follows the same null rule, and non-null values are compared with
		// equals, so "0" and "0.0" differ.
		boolean isDefaultValueChange = column.getDefaultValue() != null && oldColumn.getDefaultValue() == null
				|| column.getDefaultValue() == null && oldColumn.getDefaultValue() != null
				|| (column.getDefaultValue() != null && oldColumn.getDefaultValue() != null && !column.getDefaultValue().equals(oldColumn.getDefaultValue()));
		if (isDefaultValueChange) {
			isNeedUpdateColumn = true;

			LoggerFactory.getLogger(this.getClass()).debug("column {} update default value.", column.getName());
			LoggerFactory.getLogger(this.getClass()).debug("old column {} default value is {}.", oldColumn.getName(), oldColumn.getDefaultValue());
			LoggerFactory.getLogger(this.getClass()).debug("new column {} default value is {}.", column.getName(), column.getDefaultValue());
		}

		return isNeedUpdateColumn;
	}

	/**
	 * Matched stored columns are removed from dbCols, so each stored column pairs with at most one
	 * definition column, and the caller's list is modified. Example: stored [NAME, AGE] and
	 * definition [name, email] give update [name carrying NAME's id] and add [email].
	 */
	private Map<String, List<BoColumnPo>> getDiffColumns(List<BoColumnPo> dbCols, List<BoColumnPo> cols) {
		/** 分别是新增的字段List<BoColumnPo>、要更新的字段List<BoColumnPo> */
		List<BoColumnPo> addCols = new ArrayList<BoColumnPo>();
		List<BoColumnPo> updateCols = new ArrayList<BoColumnPo>();
		Map<String, List<BoColumnPo>> result = new HashMap<String, List<BoColumnPo>>();

		for (BoColumnPo boColumn : cols) {
			boolean add = true;
			for (int i = 0; i < dbCols.size(); i++) {
				// 取已保存的字段
				BoColumnPo po = dbCols.get(i);
				if (boColumn.getName().equalsIgnoreCase(po.getName())) {
					boColumn.setId(po.getId());
					boColumn.setTableId(po.getTableId());
					updateCols.add(boColumn);
					dbCols.remove(i);
					add = false;// 已经有了，不用添加
					break;
				}
			}
			if (add) {
				addCols.add(boColumn);
			}
		}

		result.put("add", addCols);
		result.put("update", updateCols);

		return result;
	}

	private Map<String, List<Column>> getDiffColumns(List<Column> oldCols, List<Column> cols, String dsDbType) {
		/** 分别是新增的字段List<Column>、要更新的字段List<Column> */
		List<Column> addCols = new ArrayList<Column>();
		List<Column> updateCols = new ArrayList<Column>();
		List<Column> oldUpdateCols = new ArrayList<Column>();
		Map<String, List<Column>> resultMap = new HashMap<String, List<Column>>();

		// With no reference columns, every definition column is added.
		if (BeanUtils.isEmpty(oldCols)) {
			addCols.addAll(cols);
		} else {
			Map<String, Column> oldColumnsMap = new HashMap<String, Column>();
			for (Column c : oldCols) {
				// The map is keyed by upper-case name and also by attribute code, so one column
				// can be reached either way.
				oldColumnsMap.put(c.getName().toUpperCase(), c);
				if (StringUtil.isNotBlank(c.getAttrCode())) {
					oldColumnsMap.put(c.getAttrCode(), c);
				}
			}

			for (Column column : cols) {
				boolean add = true;

				// Attribute code is tried first, so a column whose name changed but whose code
				// stayed the same is matched and then handled as a rename rather than added.
				Column oldColumn = oldColumnsMap.get(column.getAttrCode());
				if (BeanUtils.isEmpty(oldColumn)) {
					oldColumn = oldColumnsMap.get(column.getName().toUpperCase());
				}
				if (BeanUtils.isNotEmpty(oldColumn)) {
					add = false;

					if (isChangedColumn(column, oldColumn, dsDbType)) {
						updateCols.add(column);
						// The two lists grow together, so index i pairs a changed column with its
						// reference column; modifyColumns relies on this.
						oldUpdateCols.add(oldColumn);
					}
				}

				if (add) {
					addCols.add(column);// 不计删除
					LoggerFactory.getLogger(this.getClass()).debug("add column {} default value is {}.", column.getName(), column.getDefaultValue());
				}
			}
		}

		resultMap.put("add", addCols);
		resultMap.put("update", updateCols);
		resultMap.put("old", oldUpdateCols);

		return resultMap;
	}

	/**
	 * Each new column is issued as a separate add on the table operator; null or empty input does
	 * nothing.
	 */
	private void addColumns(List<Column> addCols, String tableName) throws SQLException {
		if (BeanUtils.isEmpty(addCols)) {
			return;
		}

		for (Column c : addCols) {
			tableOperator.addColumn(tableName, c);
		}
	}

	private void modifyColumns(List<Column> changedCols, List<Column> oldCols, String tableName) throws SQLException {
		if (BeanUtils.isEmpty(changedCols)) {
			return;
		}

		// Indexes line up with the old-column list; the old name is passed so the operator can
		// address the existing column even when it is being renamed.
		for (int i = 0; i < changedCols.size(); i++) {
			Column c = changedCols.get(i);
			// getIsPk must be non-null here; primary-key columns are never altered.
			if (c.getIsPk().equals("N")) {
				// 仅对非主键进行修改可空性/名称，主键一旦建成，就不能再改
				tableOperator.updateColumn(tableName, oldCols.get(i).getName(), c);
			}
		}
	}
}
