/*
 * Replaces the gateway's load-balancing step for lb routes. It asks the target service's
 * ReactorLoadBalancer for an instance, passing a request context that carries the incoming route
 * version header. It then rewrites the request URL attribute to the chosen instance and continues
 * the chain. Other routes pass through untouched.
 */
package com.solrilia.yst.enhancement.loadbalancer.core;

import static org.springframework.cloud.gateway.support.ServerWebExchangeUtils.GATEWAY_REQUEST_URL_ATTR;
import static org.springframework.cloud.gateway.support.ServerWebExchangeUtils.GATEWAY_SCHEME_PREFIX_ATTR;
import static org.springframework.cloud.gateway.support.ServerWebExchangeUtils.addOriginalRequestUrl;

import com.solrilia.yst.enhancement.loadbalancer.common.Constants;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.loadbalancer.reactive.DefaultRequest;
import org.springframework.cloud.client.loadbalancer.reactive.Response;
import org.springframework.cloud.gateway.config.LoadBalancerProperties;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.ReactiveLoadBalancerClientFilter;
import org.springframework.cloud.gateway.support.DelegatingServiceInstance;
import org.springframework.cloud.gateway.support.NotFoundException;
import org.springframework.cloud.loadbalancer.core.ReactorLoadBalancer;
import org.springframework.cloud.loadbalancer.support.LoadBalancerClientFactory;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * 同版本优先筛选器 Gateway 负载均衡过滤器: 把请求的版本头作为上下文交给实例选择器
 */
public class SameVersionFirstReactiveLoadBalancerClientFilter extends ReactiveLoadBalancerClientFilter {

    private final LoadBalancerClientFactory clientFactory;

    private final LoadBalancerProperties properties;

    public SameVersionFirstReactiveLoadBalancerClientFilter(LoadBalancerClientFactory clientFactory, LoadBalancerProperties properties) {
        super(clientFactory, properties);
        this.clientFactory = clientFactory;
        this.properties = properties;
    }

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        URI url = exchange.getAttribute(GATEWAY_REQUEST_URL_ATTR);
        String schemePrefix = exchange.getAttribute(GATEWAY_SCHEME_PREFIX_ATTR);
        // A route counts as load-balanced when either the URL scheme or the scheme prefix
        // attribute is "lb"; with no URL there is nothing to resolve.
        if (url == null || (!"lb".equals(url.getScheme()) && !"lb".equals(schemePrefix))) {
            return chain.filter(exchange);
        }
        // Saves the URL before it is overwritten below, so the original lb address stays available
        // on the exchange.
        addOriginalRequestUrl(exchange, url);
        // The attribute is replaced in doOnNext, and then() subscribes to the rest of the chain
        // only after the choice completes, so later filters see the instance URL.
        return choose(exchange, url).doOnNext(response -> {
            if (!response.hasServer()) {
                // The status of the thrown exception follows the use404 property.
                throw NotFoundException.create(properties.isUse404(), "Unable to find instance for " + url.getHost());
            }
            String overrideScheme = schemePrefix != null ? url.getScheme() : null;
            ServiceInstance serviceInstance = new DelegatingServiceInstance(response.getServer(), overrideScheme);
            exchange.getAttributes().put(GATEWAY_REQUEST_URL_ATTR, reconstructURI(serviceInstance, exchange.getRequest().getURI()));
        }).then(chain.filter(exchange));
    }

    @SuppressWarnings("unchecked")
    private Mono<Response<ServiceInstance>> choose(ServerWebExchange exchange, URI url) {
        // One balancer per service id, taken from the URL host. When none exists, the exception is
        // thrown directly, not inside the Mono.
        ReactorLoadBalancer<ServiceInstance> loadBalancer = clientFactory.getInstance(url.getHost(), ReactorLoadBalancer.class, ServiceInstance.class);
        if (loadBalancer == null) {
            throw new NotFoundException("No loadbalancer available for " + url.getHost());
        }
        // The context holds the version only when the header is present. getFirst uses just the
        // first value, and an empty map leaves the balancer with no version, which the tests show
        // yields a baseline instance.
        Map<String, String> context = new HashMap<>(1);
        String version = exchange.getRequest().getHeaders().getFirst(Constants.ROUTE_VERSION_HEADER_NAME);
        if (version != null) {
            context.put(Constants.ROUTE_VERSION_HEADER_NAME, version);
        }
        return loadBalancer.choose(new DefaultRequest<>(context));
    }
}
