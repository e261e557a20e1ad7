/*
 * Serializable bean for one bo_identity row, filled by BeanPropertyRowMapper through its setters.
 * curValue and step are wrapper types, so an unset value is null, and Identity.recover, which
 * unboxes both to subtract, throws NullPointerException on either.
 */
package com.lc.ibps.common.system.persistence.entity;

import java.io.Serializable;

/**
 * 流水号：别名、当前值和步长（表 bo_identity）。
 */
public class IdentityPo implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String id;
	/** 别名，唯一 */
	protected String alias;
	protected String name;
	/** 当前值，即最后取出的号 */
	protected Long curValue;
	/** 步长 */
	protected Integer step;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getCurValue() {
		return curValue;
	}

	public void setCurValue(Long curValue) {
		this.curValue = curValue;
	}

	public Integer getStep() {
		return step;
	}

	public void setStep(Integer step) {
		this.step = step;
	}
}
