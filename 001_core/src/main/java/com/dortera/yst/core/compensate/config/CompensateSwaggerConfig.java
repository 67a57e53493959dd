/*
 * Registers a Swagger Docket for the compensation controllers, but only when the property
 * knife4j.enable equals true. The constructor passes JWT, API-extension and server settings up to
 * BaseSwaggerConfig. The bean method then calls the inherited createDocket with a group title and
 * the controller package to scan.
 */
package com.dortera.yst.core.compensate.config;

import com.dortera.yst.core.common.BaseSwaggerConfig;
import com.dortera.yst.core.security.jwt.JwtProperties;
import com.github.xiaoymin.knife4j.spring.extension.OpenApiExtensionResolver;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.spring.web.plugins.Docket;

/**
 * Swagger配置
 */
@Configuration(
        proxyBeanMethods = false
)
@ConditionalOnProperty(
        prefix = "knife4j",
        name = {"enable"},
        havingValue = "true"
)
public class CompensateSwaggerConfig extends BaseSwaggerConfig {

    public CompensateSwaggerConfig(JwtProperties jwtProperties, OpenApiExtensionResolver openApiExtensionResolver, ServerProperties serverProperties) {
        super(jwtProperties, openApiExtensionResolver, serverProperties);
    }

    @Bean
    public Docket createCompensateApi() {
        // Only the compensate controller package is named here, so the two controllers in that
        // package form this documentation group.
        return this.createDocket("补偿机制-MQ", "com.dortera.yst.core.compensate.controller");
    }
}
