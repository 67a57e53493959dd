/*
 * Picks one service instance per request, preferring instances whose metadata version matches the
 * request's route version. choose reads the context map through the ContextHandler, takes the
 * first instance list the supplier emits, and hands both to getInstanceResponse. That method
 * filters the list by the version rules and then rotates through the remaining instances with a
 * shared atomic counter. Instances with no version metadata count as the baseline, and
 * isReturnAllInstances decides whether an unmatched request falls back to all instances or only to
 * the baseline. Every failure to find a candidate is raised as a RuntimeException, which surfaces
 * as an error on the returned Mono.
 */
package com.solrilia.yst.enhancement.loadbalancer.core;

import com.solrilia.yst.enhancement.loadbalancer.common.Constants;
import com.solrilia.yst.enhancement.loadbalancer.handler.ContextHandler;
import com.solrilia.yst.enhancement.loadbalancer.properties.LoadBalancerSameVersionFirstProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.loadbalancer.reactive.DefaultResponse;
import org.springframework.cloud.client.loadbalancer.reactive.Request;
import org.springframework.cloud.client.loadbalancer.reactive.Response;
import org.springframework.cloud.loadbalancer.core.NoopServiceInstanceListSupplier;
import org.springframework.cloud.loadbalancer.core.ReactorServiceInstanceLoadBalancer;
import org.springframework.cloud.loadbalancer.core.SelectedInstanceCallback;
import org.springframework.cloud.loadbalancer.core.ServiceInstanceListSupplier;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Mono;

/**
 * 同版本优先筛选器
 */
public class SameVersionFirstRoundRobinLoadBalancer implements ReactorServiceInstanceLoadBalancer {

    private static final Logger LOGGER = LoggerFactory.getLogger(SameVersionFirstRoundRobinLoadBalancer.class);

    /**
     * Round-robin counter shared by all calls to this load balancer; the atomic increment gives
     * concurrent calls distinct counter values.
     */
    private final AtomicInteger position;

    private ObjectProvider<ServiceInstanceListSupplier> serviceInstanceListSupplierProvider;

    private final String serviceId;

    private final String logPrefix;

    private LoadBalancerSameVersionFirstProperties properties;

    private ContextHandler contextHandler;

    public SameVersionFirstRoundRobinLoadBalancer(ObjectProvider<ServiceInstanceListSupplier> serviceInstanceListSupplierProvider,
                                                  String serviceId,
                                                  LoadBalancerSameVersionFirstProperties properties,
                                                  ContextHandler contextHandler) {
        // Starts the counter at a random value from 0 to 999, so separate load balancers do not
        // all begin on the same instance.
        this(serviceInstanceListSupplierProvider, serviceId, new Random().nextInt(1000), properties, contextHandler);
    }

    public SameVersionFirstRoundRobinLoadBalancer(ObjectProvider<ServiceInstanceListSupplier> serviceInstanceListSupplierProvider,
                                                  String serviceId,
                                                  int seedPosition,
                                                  LoadBalancerSameVersionFirstProperties properties,
                                                  ContextHandler contextHandler) {

        this.serviceId = serviceId;
        this.serviceInstanceListSupplierProvider = serviceInstanceListSupplierProvider;
        this.position = new AtomicInteger(seedPosition);
        this.properties = properties;
        // Computed once: the shared prefix followed by the bracketed service id, used in every log
        // line and exception message.
        this.logPrefix = Constants.LOG_PREFIX + "[" + this.serviceId + "],";
        this.contextHandler = contextHandler;
    }

    @Override
    @SuppressWarnings("all")
    public Mono<Response<ServiceInstance>> choose(Request request) {
        // The context is fetched once, when choose is called and before the reactive chain runs;
        // the mapping lambda uses that captured map.
        Map<String, String> context = contextHandler.getContext(request);
        // Falls back to a NoopServiceInstanceListSupplier when no supplier bean is available.
        ServiceInstanceListSupplier supplier = serviceInstanceListSupplierProvider.getIfAvailable(NoopServiceInstanceListSupplier::new);
        // next() keeps only the first list the supplier emits; if it emits none, the Mono
        // completes empty and no instance is chosen.
        return supplier.get().next().map(serviceInstances -> processInstanceResponse(supplier, serviceInstances, context));
    }

    private Response<ServiceInstance> processInstanceResponse(ServiceInstanceListSupplier supplier,
                                                              List<ServiceInstance> serviceInstances,
                                                              Map<String, String> context) {
        Response<ServiceInstance> serviceInstanceResponse = getInstanceResponse(serviceInstances, context);
        // Tells a supplier that implements SelectedInstanceCallback which instance was picked.
        if (supplier instanceof SelectedInstanceCallback && serviceInstanceResponse.hasServer()) {
            ((SelectedInstanceCallback) supplier).selectedServiceInstance(serviceInstanceResponse.getServer());
        }
        return serviceInstanceResponse;
    }

    private Response<ServiceInstance> getInstanceResponse(List<ServiceInstance> instances,
                                                          Map<String, String> context) {
        // An empty list throws rather than returning an empty response; because it is thrown
        // inside the map step, the caller receives it as an error signal.
        if (instances.isEmpty()) {
            throw new RuntimeException(logPrefix + "实例列表为空");
        }
        List<ServiceInstance> filteredInstances = instances;
        // 是否开启同版本优先筛选器功能
        if (!properties.enabled()) {
            LOGGER.info(logPrefix + "不开启，返回所有实例");
        } else {
            // A null context is treated like a missing header, and an empty header value also
            // counts as no version.
            String headerVersion = Objects.nonNull(context) ? context.get(Constants.ROUTE_VERSION_HEADER_NAME) : null;
            if (StringUtils.isEmpty(headerVersion)) {
                filteredInstances = returnWhenNoVersion(instances);
            } else {
                filteredInstances = selectSpecificVersionInstances(instances, headerVersion);
            }
        }

        if (filteredInstances.isEmpty()) {
            throw new RuntimeException(logPrefix + "过滤后,没有符合条件的实例");
        }
        return new DefaultResponse(getInstance(filteredInstances));
    }

    /**
     * 输出实例(轮询)
     */
    private ServiceInstance getInstance(List<ServiceInstance> instances) {
        // Masking with Integer.MAX_VALUE clears the sign bit, so when the counter overflows past
        // Integer.MAX_VALUE to Integer.MIN_VALUE, the position restarts at 0 instead of going
        // negative.
        int pos = position.incrementAndGet() & Integer.MAX_VALUE;
        // Example: pos 7 over three instances gives index 7 % 3 = 1; the next call gives 8 % 3 =
        // 2.
        return instances.get(pos % instances.size());
    }

    private List<ServiceInstance> returnWhenNoVersion(List<ServiceInstance> instances) {
        // With no version requested, isReturnAllInstances chooses between the whole list and only
        // the baseline instances.
        if (properties.isReturnAllInstances()) {
            LOGGER.info(logPrefix + "未指定版本，返回所有可用实例");
            return instances;
        }
        LOGGER.info(logPrefix + "未指定版本，返回基线版本实例");
        return selectBaselineInstances(instances);
    }

    private List<ServiceInstance> selectBaselineInstances(List<ServiceInstance> serviceInstances) {
        List<ServiceInstance> baselineVersionInstances = new ArrayList<>();
        for (ServiceInstance serviceInstance : serviceInstances) {
            String metadataVersion = serviceInstance.getMetadata().get(Constants.ROUTE_VERSION_METADATA_NAME);
            // Spring's isEmpty treats both a missing key (null) and an empty string as
            // unversioned, so such instances form the baseline.
            if (StringUtils.isEmpty(metadataVersion)) {
                baselineVersionInstances.add(serviceInstance);
            }
        }
        if (!CollectionUtils.isEmpty(baselineVersionInstances)) {
            return baselineVersionInstances;
        }
        // Unlike the specific-version path, this path has no further fallback. If every instance
        // carries a version, requests that send no version fail unless all instances are returned.
        throw new RuntimeException(logPrefix + "未找到基线版本实例");
    }

    private List<ServiceInstance> selectSpecificVersionInstances(List<ServiceInstance> serviceInstances, String headerVersion) {
        List<ServiceInstance> headerVersionInstances = new ArrayList<>();
        List<ServiceInstance> baselineVersionInstances = new ArrayList<>();
        for (ServiceInstance serviceInstance : serviceInstances) {
            String metadataVersion = serviceInstance.getMetadata().get(Constants.ROUTE_VERSION_METADATA_NAME);
            // A single pass fills both lists. A baseline instance never lands in the version list,
            // because equalsIgnoreCase with a null metadata version is false and a non-empty
            // header never equals "".
            if (org.apache.commons.lang3.StringUtils.isEmpty(metadataVersion)) {
                baselineVersionInstances.add(serviceInstance);
            }
            // Versions match ignoring case: header "V2" selects instances tagged "v2".
            if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(headerVersion, metadataVersion)) {
                headerVersionInstances.add(serviceInstance);
            }
        }
        // Example: header "v2" over instances tagged v2, untagged and v1 returns just the v2
        // instance. Header "v3" returns all three when isReturnAllInstances is true, and otherwise
        // only the untagged one.
        if (!headerVersionInstances.isEmpty()) {
            LOGGER.info(logPrefix + "返回[{}]版本实例", headerVersion);
            return headerVersionInstances;
        }
        if (properties.isReturnAllInstances()) {
            LOGGER.info(logPrefix + "未找到[{}]版本实例，返回所有实例", headerVersion);
            return serviceInstances;
        }
        if (!baselineVersionInstances.isEmpty()) {
            LOGGER.info(logPrefix + "未找到[{}]版本实例，返回基线版本实例", headerVersion);
            return baselineVersionInstances;
        }
        // Reached only when no instance has the requested version, the all-instance fallback is
        // off, and no untagged instance exists.
        throw new RuntimeException(String.format(logPrefix + "未找到[%s]版本以及基线版本实例", headerVersion));
    }
}
