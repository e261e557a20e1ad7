package com.lc.ibps.api.base.context;

/**
 * 当前请求的上下文：登录用户及其租户。
 */
public interface CurrentContext {
	/**
	 * 当前登录用户，未登录时为 null。
	 */
	CurrentUser getCurrentUser();

	/**
	 * 当前用户的租户ID，多个以逗号分隔。
	 */
	String getCurrentTenantIds();
}
