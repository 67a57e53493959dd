package com.solrilia.yst.enhancement.loadbalancer.core;

import static com.solrilia.yst.enhancement.loadbalancer.core.SameVersionFirstRoundRobinLoadBalancerTest.BASE;
import static com.solrilia.yst.enhancement.loadbalancer.core.SameVersionFirstRoundRobinLoadBalancerTest.V1A;
import static com.solrilia.yst.enhancement.loadbalancer.core.SameVersionFirstRoundRobinLoadBalancerTest.balancer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.cloud.gateway.support.ServerWebExchangeUtils.GATEWAY_REQUEST_URL_ATTR;

import java.net.URI;

import org.junit.jupiter.api.Test;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.gateway.config.LoadBalancerProperties;
import org.springframework.cloud.loadbalancer.core.ReactorLoadBalancer;
import org.springframework.cloud.loadbalancer.support.LoadBalancerClientFactory;
import org.springframework.mock.http.server.reactive.MockServerHttpRequest;
import org.springframework.mock.web.server.MockServerWebExchange;

import reactor.core.publisher.Mono;

class SameVersionFirstReactiveLoadBalancerClientFilterTest {

    private URI route(MockServerHttpRequest.BaseBuilder<?> request) {
        // Only getInstance("svc", …) is stubbed; any other service id returns null from the mock,
        // and the filter then throws.
        LoadBalancerClientFactory factory = mock(LoadBalancerClientFactory.class);
        when(factory.getInstance("svc", ReactorLoadBalancer.class, ServiceInstance.class))
                .thenReturn(balancer(true, false, BASE, V1A));
        MockServerWebExchange exchange = MockServerWebExchange.from(request);
        exchange.getAttributes().put(GATEWAY_REQUEST_URL_ATTR, URI.create("lb://svc/path"));

        new SameVersionFirstReactiveLoadBalancerClientFilter(factory, new LoadBalancerProperties())
                .filter(exchange, e -> Mono.empty()).block();
        return exchange.getAttribute(GATEWAY_REQUEST_URL_ATTR);
    }

    @Test
    void versionHeaderSelectsMatchingInstance() {
        URI uri = route(MockServerHttpRequest.get("http://gateway/path").header("X-Route-Version", "v1"));
        // Host and port come from the v1 instance, and the path comes from the incoming request.
        assertEquals("http://v1a.host:8080/path", uri.toString());
    }

    @Test
    void withoutHeaderBaselineInstanceIsChosen() {
        URI uri = route(MockServerHttpRequest.get("http://gateway/path"));
        // No header gives an empty context, so the baseline instance is picked.
        assertEquals("http://base.host:8080/path", uri.toString());
    }
}
