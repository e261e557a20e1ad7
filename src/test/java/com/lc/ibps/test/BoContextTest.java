/*
 * Gives every test class one Spring context loaded from bo-context.xml, shared through a static
 * field.
 */
package com.lc.ibps.test;

import org.junit.BeforeClass;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 测试基类：启动项目自己的 Spring 上下文（bo-context.xml），每个 JVM 只启动一次。
 */
public abstract class BoContextTest {
	protected static ApplicationContext context;

	@BeforeClass
	public static void startContext() {
		// Without this check, each test class in the same JVM would start another context.
		if (context == null) {
			context = new ClassPathXmlApplicationContext("bo-context.xml");
		}
	}
}
