/*
 * Collects definitions and their relations for import and export, dropping repeats as they are
 * added.
 */
package com.lc.ibps.base.bo.persistence.vo;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务对象导入导出的数据：对象定义及其关系。
 * 导出时同一定义或关系可能被收集多次（分别从数据库加载），只保留第一次。
 */
public class BoDefImpExpVo {

	private List<BoDefPo> boDefList = new ArrayList<BoDefPo>();

	private List<BoDefRelPo> boDefRelList = new ArrayList<BoDefRelPo>();

	public BoDefImpExpVo() {
	}

	/**
	 * Keeps the given list itself, so later addBoDef calls add to the caller's list, and entries
	 * already in it are never checked for duplicates.
	 */
	public BoDefImpExpVo(List<BoDefPo> boDefList) {
		this.boDefList = boDefList;
	}

	/**
	 * 添加对象定义，已有相同ID的定义时跳过。
	 */
	public void addBoDef(BoDefPo boDef) {
		for (BoDefPo po : boDefList) {
			// A definition is a repeat if it is the same object or has the same non-null id; one
			// whose id is null is kept unless that same object is already present.
			if (po == boDef || (po.getId() != null && po.getId().equals(boDef.getId()))) {
				return;
			}
		}
		boDefList.add(boDef);
	}

	/**
	 * 添加对象关系，已有的关系（同一记录）跳过。
	 */
	public void addBoDefRelList(List<BoDefRelPo> rels) {
		for (BoDefRelPo rel : rels) {
			// contains relies on BoDefRelPo.equals, which compares ids, so a relation loaded again
			// from the database is skipped; a relation without an id is skipped only when the same
			// object is already in the list.
			if (!boDefRelList.contains(rel)) {
				boDefRelList.add(rel);
			}
		}
	}

	public List<BoDefPo> getBoDefList() {
		return boDefList;
	}

	public List<BoDefRelPo> getBoDefRelList() {
		return boDefRelList;
	}

	public void setBoDefRelList(List<BoDefRelPo> boDefRelList) {
		this.boDefRelList = boDefRelList;
	}
}
