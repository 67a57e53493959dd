/*
 * Reads context directly from the reactive load-balancer request object.
 */
package com.solrilia.yst.enhancement.loadbalancer.handler;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.springframework.cloud.client.loadbalancer.reactive.Request;

/**
 * WebFlux 场景 上下文处理器
 *
 */
public class ReactiveContextHandler implements ContextHandler{
    @Override
    public Map<String, String> getContext(Request request) {
        // The request's context is returned as-is, cast rather than copied, and a null request
        // gets an immutable empty map.
        return Objects.nonNull(request) ? (Map<String, String>) request.getContext() : Collections.emptyMap();
    }
}
