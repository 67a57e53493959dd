/*
 * Only when Feign's RequestInterceptor class is on the classpath, defines a FeignLogTraceHandler
 * bean built with this application's name.
 */
package com.dortera.yst.core.config;

import com.dortera.yst.core.trace.FeignLogTraceHandler;

import feign.RequestInterceptor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(RequestInterceptor.class)
public class CustomFeignConfig {
    /**
     * Falls back to the default text when spring.application.name is not set.
     */
    @Value("${spring.application.name:未知项目}")
    protected String applicationName;

    @Bean
    public FeignLogTraceHandler feignLogTraceHandler() {
        // The field is injected before this bean method runs, so the handler receives the resolved
        // name.
        return new FeignLogTraceHandler(applicationName);
    }
}
