/*
 * Contract for extracting a string key-value context from a load-balancer request.
 */
package com.solrilia.yst.enhancement.loadbalancer.handler;

import java.util.Map;

import org.springframework.cloud.client.loadbalancer.reactive.Request;

/**
* 上下文处理器
 *
*/
public interface ContextHandler {

    Map<String, String> getContext(Request request);
}
