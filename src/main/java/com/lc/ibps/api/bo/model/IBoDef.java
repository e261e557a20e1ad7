/*
 * Read-only view of a definition's identity: its id, code and display name.
 */
package com.lc.ibps.api.bo.model;

/**
 * 业务对象定义。
 */
public interface IBoDef {
	String getId();

	String getCode();

	String getName();
}
