/*
 * Builds the instance selector for one load-balancer client. It is named as the default
 * configuration in @LoadBalancerClients, so its bean method runs once in each client's own child
 * context. There it resolves the service name from that context's environment and wires the
 * application's ContextHandler and properties into a SameVersionFirstRoundRobinLoadBalancer.
 */
package com.solrilia.yst.enhancement.loadbalancer.core;

import com.solrilia.yst.enhancement.loadbalancer.common.Constants;
import com.solrilia.yst.enhancement.loadbalancer.handler.ContextHandler;
import com.solrilia.yst.enhancement.loadbalancer.properties.LoadBalancerSameVersionFirstProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.loadbalancer.core.ReactorLoadBalancer;
import org.springframework.cloud.loadbalancer.core.ReactorServiceInstanceLoadBalancer;
import org.springframework.cloud.loadbalancer.core.ServiceInstanceListSupplier;
import org.springframework.cloud.loadbalancer.support.LoadBalancerClientFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;

/**
 * 同版本优先筛选器配置类
 */
public class SameVersionFirstLoadbalancerConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(SameVersionFirstLoadbalancerConfiguration.class);

    @Bean
    public ReactorLoadBalancer<ServiceInstance> reactorServiceInstanceLoadBalancer(Environment environment,
                                                                                   LoadBalancerClientFactory loadBalancerClientFactory,
                                                                                   LoadBalancerSameVersionFirstProperties properties,
                                                                                   ContextHandler contextHandler) {
        // The client factory stores the client name under PROPERTY_NAME in each child context's
        // environment, so this is the service id, for example "order-service".
        String name = environment.getProperty(LoadBalancerClientFactory.PROPERTY_NAME);
        LOGGER.info(Constants.LOG_PREFIX + "创建服务[{}]的实例选择器 -- 开始", name);
        // The lazy provider defers looking up the instance list supplier until choose is called,
        // and the same name feeds the log prefix of the new balancer.
        ReactorServiceInstanceLoadBalancer loadBalancer = new SameVersionFirstRoundRobinLoadBalancer(
                loadBalancerClientFactory.getLazyProvider(name, ServiceInstanceListSupplier.class),
                name,
                properties,
                contextHandler);
        LOGGER.info(Constants.LOG_PREFIX + "创建服务[{}]的实例选择器 -- 结束", name);
        return loadBalancer;
    }
}
