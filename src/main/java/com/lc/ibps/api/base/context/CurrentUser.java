package com.lc.ibps.api.base.context;

/**
 * 当前登录用户。
 */
public interface CurrentUser {
	/**
	 * 是否超级管理员（不受租户限制）。
	 */
	boolean isSuper();
}
