/*
 * Carries the outcome of saving a data object: the save mode and action taken, the id of the saved
 * main record, and the definition and data object involved. Only mode, action and id can be read
 * back; the definition and data object have setters only.
 */
package com.lc.ibps.api.bo.vo;

import com.lc.ibps.api.bo.model.IBoDef;
import com.lc.ibps.api.bo.model.IDataObject;

/**
 * 业务数据保存的结果。
 */
public class BoResultVo {
	/**
	 * 保存方式：table、instance。
	 */
	private String saveMode;
	/**
	 * 操作：add、upd。
	 */
	private String action;
	/**
	 * 保存后的主数据ID。
	 */
	private String resultId;
	private IBoDef boDef;
	private IDataObject dataObject;

	public String getSaveMode() {
		return saveMode;
	}

	public void setSaveMode(String saveMode) {
		this.saveMode = saveMode;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public void setBoDef(IBoDef boDef) {
		this.boDef = boDef;
	}

	public void setDataObject(IDataObject dataObject) {
		this.dataObject = dataObject;
	}
}
