/*
 * Registers every CloudtInterceptor bean with Spring MVC, sorted by each interceptor's order(),
 * and limits each one to the path patterns it reports.
 */
package com.dortera.yst.core.config;

import com.dortera.yst.core.common.CloudtInterceptor;

import java.util.Comparator;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Cloudt Web MVC配置
 *
 */
@Configuration(proxyBeanMethods = false)
public class CloudtWebMvcConfig implements WebMvcConfigurer {

	/**
	 * With an ObjectProvider, startup still works when no interceptor bean exists: the stream is
	 * then empty and nothing is registered.
	 */
	@Autowired
	private ObjectProvider<CloudtInterceptor> interceptors;

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// Registration order is the order MVC calls the interceptors, so order 1 runs before order
		// 5.
		interceptors.stream()
				.sorted(Comparator.comparingInt(CloudtInterceptor::order))
				.forEach(interceptor -> registry
						.addInterceptor(interceptor)
						.addPathPatterns(interceptor.pathPatterns()));
	}

}
