/*
 * Drives SameVersionFirstRoundRobinLoadBalancer over fixed instance lists. Versioned instances
 * carry the version in metadata and baseline instances carry none. Covers case-insensitive version
 * matching, fallback to the baseline or to every instance, the error messages, the enable switch
 * and round-robin order. The static helpers are also used by the gateway filter test.
 */
package com.solrilia.yst.enhancement.loadbalancer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrilia.yst.enhancement.loadbalancer.handler.ReactiveContextHandler;
import com.solrilia.yst.enhancement.loadbalancer.properties.LoadBalancerSameVersionFirstProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.support.StaticListableBeanFactory;
import org.springframework.cloud.client.DefaultServiceInstance;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.loadbalancer.reactive.DefaultRequest;
import org.springframework.cloud.loadbalancer.core.ServiceInstanceListSupplier;

import reactor.core.publisher.Flux;

class SameVersionFirstRoundRobinLoadBalancerTest {

    static final ServiceInstance V1A = instance("v1a", "v1");
    static final ServiceInstance V1B = instance("v1b", "v1");
    static final ServiceInstance V2 = instance("v2", "v2");
    static final ServiceInstance BASE = instance("base", null);

    /** Instance whose metadata carries the given version; null means a baseline instance. */
    static ServiceInstance instance(String id, String version) {
        Map<String, String> metadata = version == null ? Map.of() : Map.of("X-Route-Version", version);
        // Service id "svc", host "<id>.host", port 8080, not secure, so each chosen instance is
        // identifiable by id and by URL.
        return new DefaultServiceInstance(id, "svc", id + ".host", 8080, false, metadata);
    }

    static ObjectProvider<ServiceInstanceListSupplier> provider(ServiceInstance... instances) {
        ServiceInstanceListSupplier supplier = new ServiceInstanceListSupplier() {
            public String getServiceId() { return "svc"; }
            public Flux<List<ServiceInstance>> get() { return Flux.just(Arrays.asList(instances)); }
        };
        // StaticListableBeanFactory yields an ObjectProvider over a single supplier, which emits
        // the fixed list once, without starting a context.
        return new StaticListableBeanFactory(Map.of("supplier", supplier)).getBeanProvider(ServiceInstanceListSupplier.class);
    }

    static SameVersionFirstRoundRobinLoadBalancer balancer(boolean enabled, boolean returnAll, ServiceInstance... instances) {
        LoadBalancerSameVersionFirstProperties properties = new LoadBalancerSameVersionFirstProperties();
        properties.setEnabled(enabled);
        properties.setReturnAllInstances(returnAll);
        // Every balancer starts from position 0, which fixes the round-robin order the rotation
        // test expects.
        return new SameVersionFirstRoundRobinLoadBalancer(provider(instances), "svc", 0, properties, new ReactiveContextHandler());
    }

    static String choose(SameVersionFirstRoundRobinLoadBalancer balancer, String version) {
        Map<String, String> context = version == null ? Collections.emptyMap() : Map.of("X-Route-Version", version);
        // A failed choice surfaces from block as a RuntimeException, which the Errors tests catch.
        return balancer.choose(new DefaultRequest<>(context)).block().getServer().getInstanceId();
    }

    static Set<String> chooseTwice(SameVersionFirstRoundRobinLoadBalancer balancer, String version) {
        // Two consecutive picks as a set: two matching instances are both visited, while a single
        // match appears alone.
        return new HashSet<>(List.of(choose(balancer, version), choose(balancer, version)));
    }

    @Nested
    class VersionSelection {

        @Test
        void versionMatchesIgnoringCase() {
            // "V1" matches metadata "v1", so only v1a and v1b take turns; BASE and V2 are
            // excluded.
            assertEquals(Set.of("v1a", "v1b"), chooseTwice(balancer(true, false, BASE, V1A, V2, V1B), "V1"));
        }

        @Test
        void unknownVersionReturnsAnyInstanceWhenReturnAllInstances() {
            // v9 matches nothing, and returnAllInstances makes every instance eligible, so both
            // appear.
            assertEquals(Set.of("base", "v1a"), chooseTwice(balancer(true, true, BASE, V1A), "v9"));
        }

        @Test
        void unknownVersionFallsBackToBaseline() {
            // Without returnAllInstances the unknown version narrows to the baseline, wherever it
            // sits in the list.
            assertEquals(Set.of("base"), chooseTwice(balancer(true, false, V1A, BASE, V2), "v9"));
        }
    }

    @Nested
    class Errors {

        private void assertFails(SameVersionFirstRoundRobinLoadBalancer balancer, String version, String message) {
            RuntimeException e = assertThrows(RuntimeException.class, () -> choose(balancer, version));
            assertTrue(e.getMessage().contains(message), e.getMessage());
        }

        @Test
        void emptyInstanceList() {
            assertFails(balancer(true, false), "v1", "实例列表为空");
        }

        @Test
        void noVersionAndNoBaseline() {
            // A request without a version needs a baseline instance, and there is none here.
            assertFails(balancer(true, false, V1A, V2), null, "未找到基线版本实例");
        }

        @Test
        void unknownVersionAndNoBaselineWithoutReturnAll() {
            assertFails(balancer(true, false, V1A, V2), "v9", "未找到[v9]版本以及基线版本实例");
        }
    }

    @Nested
    class SwitchAndRotation {

        @Test
        void disabledReturnsAllInstances() {
            // With the switch off the version is ignored and every instance rotates, BASE
            // included.
            assertEquals(Set.of("base", "v1a"), chooseTwice(balancer(false, false, V1A, BASE), "v1"));
        }

        @Test
        void roundRobinAlternatesAcrossMatchingInstances() {
            SameVersionFirstRoundRobinLoadBalancer balancer = balancer(true, false, V1A, BASE, V1B);
            // The matching list is [v1a, v1b] in input order. Starting from 0, the first pick is
            // v1b, so the counter advances before indexing, and then the picks alternate.
            assertEquals(List.of("v1b", "v1a", "v1b"),
                    List.of(choose(balancer, "v1"), choose(balancer, "v1"), choose(balancer, "v1")));
        }
    }
}
