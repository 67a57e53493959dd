/*
 * Wires same-version-first instance selection into a reactive gateway application. It turns on
 * only when the same-version-first property is "true" and the load-balancer and WebFlux classes
 * are present. It runs after LoadBalancerAutoConfiguration and before the gateway's own
 * load-balancer auto-configurations, and it registers SameVersionFirstLoadbalancerConfiguration as
 * the default configuration of every load-balancer client. Each client's
 * SameVersionFirstRoundRobinLoadBalancer then receives the ContextHandler defined here, and the
 * filter defined here is exposed under the ReactiveLoadBalancerClientFilter type.
 */
package com.solrilia.yst.enhancement.loadbalancer.config;

import com.solrilia.yst.enhancement.loadbalancer.core.SameVersionFirstLoadbalancerConfiguration;
import com.solrilia.yst.enhancement.loadbalancer.core.SameVersionFirstReactiveLoadBalancerClientFilter;
import com.solrilia.yst.enhancement.loadbalancer.handler.ContextHandler;
import com.solrilia.yst.enhancement.loadbalancer.handler.ReactiveContextHandler;
import com.solrilia.yst.enhancement.loadbalancer.properties.LoadBalancerSameVersionFirstProperties;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.client.loadbalancer.LoadBalancerClient;
import org.springframework.cloud.client.loadbalancer.reactive.ReactiveLoadBalancer;
import org.springframework.cloud.gateway.config.GatewayLoadBalancerClientAutoConfiguration;
import org.springframework.cloud.gateway.config.GatewayReactiveLoadBalancerClientAutoConfiguration;
import org.springframework.cloud.gateway.config.LoadBalancerProperties;
import org.springframework.cloud.gateway.config.conditional.ConditionalOnEnabledGlobalFilter;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.cloud.gateway.filter.ReactiveLoadBalancerClientFilter;
import org.springframework.cloud.loadbalancer.annotation.LoadBalancerClients;
import org.springframework.cloud.loadbalancer.config.LoadBalancerAutoConfiguration;
import org.springframework.cloud.loadbalancer.support.LoadBalancerClientFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.DispatcherHandler;

/**
 * 同版本优先筛选器响应客户端负载均衡,仅限于基于 Gateway 构建的微服务实例选择
 */

@Configuration(proxyBeanMethods = false)
@ConditionalOnClass({LoadBalancerClient.class, ReactiveLoadBalancer.class, LoadBalancerAutoConfiguration.class, DispatcherHandler.class})
@AutoConfigureBefore(value = {GatewayLoadBalancerClientAutoConfiguration.class, GatewayReactiveLoadBalancerClientAutoConfiguration.class})
@AutoConfigureAfter({LoadBalancerAutoConfiguration.class})
@EnableConfigurationProperties(value = {LoadBalancerProperties.class, LoadBalancerSameVersionFirstProperties.class})
@ConditionalOnProperty(name = "wukong.loadbalancer.same-version-first.enabled", havingValue = "true", matchIfMissing = false)
@LoadBalancerClients(defaultConfiguration = SameVersionFirstLoadbalancerConfiguration.class)
public class SameVersionFirstGatewayReactiveLoadBalancerClientAutoConfiguration {

    /**
     * 定义响应负载均衡客户端
     */
    @Bean
    @ConditionalOnClass(value = {LoadBalancerClientFactory.class, GlobalFilter.class})
    @ConditionalOnEnabledGlobalFilter
    public ReactiveLoadBalancerClientFilter gatewayLoadBalancerClientFilter(LoadBalancerClientFactory clientFactory, LoadBalancerProperties properties) {
        // Built with the gateway's LoadBalancerProperties, which this class enables. Because this
        // class is ordered before the gateway auto-configurations, this definition is registered
        // first.
        return new SameVersionFirstReactiveLoadBalancerClientFilter(clientFactory, properties);
    }

    /**
     * 定义响应上下文处理器
     */
    @Bean
    @ConditionalOnClass(value = {LoadBalancerClientFactory.class, GlobalFilter.class})
    @ConditionalOnEnabledGlobalFilter
    public ContextHandler contextHandler() {
        // Reactive handler that each per-service load balancer asks for the request context. Both
        // beans need LoadBalancerClientFactory and GlobalFilter on the classpath and the global
        // filter enabled.
        return new ReactiveContextHandler();
    }


}
