/*
 * Gives static code access to the Spring context: the context is stored in a static field when
 * Spring calls setApplicationContext on the AppUtil bean, and every bean lookup and every
 * non-system property lookup goes through it.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;
import java.util.Properties;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有 Spring 上下文，提供取 bean 和读取配置项的静态方法。
 * 配置项先读系统属性，再读上下文中的 boProperties（bo.properties）。
 */
public class AppUtil implements ApplicationContextAware {
	/**
	 * Shared by all callers; until Spring sets it, getBean and getBeansOfType throw
	 * NullPointerException, while getProperty skips the bean lookup.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> cls) {
		return context.getBean(cls);
	}

	public static <T> T getBean(String name, Class<T> cls) {
		return context.getBean(name, cls);
	}

	public static <T> Map<String, T> getBeansOfType(Class<T> cls) {
		return context.getBeansOfType(cls);
	}

	/**
	 * 读取配置项：系统属性优先，其次 boProperties，都没有时返回默认值。
	 * @param trim 是否去掉结果两端空白
	 */
	public static String getProperty(String key, String defaultValue, boolean trim) {
		String value = System.getProperty(key);
		if (value == null && context != null) {
			value = context.getBean("boProperties", Properties.class).getProperty(key);
		}
		if (value == null) {
			value = defaultValue;
		}
		// Trimming also applies to the default, so a default of " T_ " comes back as "T_".
		return trim && value != null ? value.trim() : value;
	}

	/**
	 * 是否开启多租户（配置项 tenant.enabled）。
	 */
	public static boolean isTenant() {
		// The value is trimmed and then compared ignoring case, so " TRUE " enables tenancy while
		// "yes" or "1" does not.
		return "true".equalsIgnoreCase(getProperty("tenant.enabled", "false", true));
	}
}
