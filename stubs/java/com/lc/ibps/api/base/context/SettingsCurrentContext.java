package com.lc.ibps.api.base.context;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * Stand-in for the sign-in service's CurrentContext, which the host program provides.
 * 登录服务上下文的替身：本模块不含登录服务，当前用户取自配置项，每次调用时读取
 * （系统属性优先，便于测试切换）。
 * current.user.id 为空表示未登录；current.user.super 为 true 表示超级管理员；
 * current.user.tenantIds 为逗号分隔的租户ID。
 */
@Component
public class SettingsCurrentContext implements CurrentContext {
	@Override
	public CurrentUser getCurrentUser() {
		if (StringUtils.isEmpty(AppUtil.getProperty("current.user.id", "", true))) {
			return null;
		}
		final boolean isSuper = "true".equalsIgnoreCase(AppUtil.getProperty("current.user.super", "false", true));
		return new CurrentUser() {
			@Override
			public boolean isSuper() {
				return isSuper;
			}
		};
	}

	@Override
	public String getCurrentTenantIds() {
		return AppUtil.getProperty("current.user.tenantIds", "", true);
	}
}
