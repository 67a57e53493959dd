/*
 * Enables same-version-first selection for servlet (MVC) services. It requires the reactor load
 * balancer and RequestContextHolder classes, backs off whenever the gateway's GlobalFilter class
 * is present, and turns on only when the enabled property is "true". Like the gateway variant, it
 * sets SameVersionFirstLoadbalancerConfiguration as every load-balancer client's default
 * configuration. It also loads config/ribbon.properties from the classpath into the environment.
 */
package com.solrilia.yst.enhancement.loadbalancer.config;

import com.solrilia.yst.enhancement.loadbalancer.core.SameVersionFirstLoadbalancerConfiguration;
import com.solrilia.yst.enhancement.loadbalancer.handler.ContextHandler;
import com.solrilia.yst.enhancement.loadbalancer.handler.ServletRequestAttributesContextHandler;
import com.solrilia.yst.enhancement.loadbalancer.properties.LoadBalancerSameVersionFirstProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.loadbalancer.annotation.LoadBalancerClients;
import org.springframework.cloud.loadbalancer.core.ReactorServiceInstanceLoadBalancer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 同版本优先筛选器自动装配类,该功能仅限于 MVC 微服务
 */
@Configuration
@ConditionalOnClass(value = {ReactorServiceInstanceLoadBalancer.class, RequestContextHolder.class})
@ConditionalOnMissingClass(value = {"org.springframework.cloud.gateway.filter.GlobalFilter"}) //排除 gateway
@EnableConfigurationProperties(value = {LoadBalancerSameVersionFirstProperties.class})
@ConditionalOnProperty(name = "wukong.loadbalancer.same-version-first.enabled", havingValue = "true", matchIfMissing = false)
@LoadBalancerClients(defaultConfiguration = SameVersionFirstLoadbalancerConfiguration.class)
@PropertySource(value = "classpath:config/ribbon.properties") // 直接加载 properties
public class SameVersionFirstLoadBalancerAutoConfiguration {

    /**
     * 定义 MVC 项目的处理器
     */
    @Bean
    @ConditionalOnClass(value = {RequestContextHolder.class})
    public ContextHandler contextHandler() {
        // Servlet-based context handler that each per-service load balancer uses to read the
        // request context; it fills the place held by the reactive handler in gateway
        // applications.
        return new ServletRequestAttributesContextHandler();
    }
}
