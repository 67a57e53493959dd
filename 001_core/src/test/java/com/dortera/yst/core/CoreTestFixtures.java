/*
 * Test configuration adding three CloudtInterceptor beans and one servlet filter. Each interceptor
 * records its name and the current tenant id in the shared CALLS list and lets the request
 * continue, so tests can see which interceptors ran, in what order and under which tenant. second
 * is declared before first, so a run that records first before second follows order() rather than
 * declaration order. The filter turns a request to /relay into a forward to the exceptions
 * endpoint.
 */
package com.dortera.yst.core;

import com.dortera.yst.core.common.CloudtInterceptor;
import com.dortera.yst.core.provider.tenant.TenantClientProvider;
import com.dortera.yst.system.dto.SysTenantDTO;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/** Beans a platform module would add: interceptors noting "name@tenantId" per call, and an exception relay. */
@TestConfiguration
public class CoreTestFixtures {

    /**
     * Static and thread-safe, shared by all requests; nothing in this class clears it, so entries
     * accumulate across requests.
     */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    static CloudtInterceptor probe(String name, int order, String path, TenantClientProvider tenants) {
        return new CloudtInterceptor() {
            @Override
            public int order() {
                return order;
            }

            @Override
            public String pathPatterns() {
                return path;
            }

            @Override
            public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
                // A missing tenant is recorded as null, e.g. "first@null"; with tenant id 7 it is
                // "first@7".
                SysTenantDTO tenant = tenants.getCurrentTenant();
                CALLS.add(name + "@" + (tenant == null ? null : tenant.getId()));
                // Returning true lets the chain go on to the next interceptor and the handler.
                return true;
            }
        };
    }

    @Bean
    CloudtInterceptor second(TenantClientProvider tenants) {
        return probe("second", 2, "/sec/**", tenants);
    }

    @Bean
    CloudtInterceptor first(TenantClientProvider tenants) {
        return probe("first", 1, "/sec/**", tenants);
    }

    @Bean
    CloudtInterceptor elsewhere(TenantClientProvider tenants) {
        return probe("elsewhere", 0, "/sys/**", tenants);
    }

    /** On /relay: an exception in global_exception_attr, then a forward to /common/exceptions. */
    @Bean
    Filter exceptionRelay() {
        return (request, response, chain) -> {
            // Only the exact URI /relay is diverted; the forward takes the place of
            // chain.doFilter, so nothing needs to be mapped to /relay itself.
            if ("/relay".equals(((HttpServletRequest) request).getRequestURI())) {
                request.setAttribute("global_exception_attr", new ResponseStatusException(HttpStatus.I_AM_A_TEAPOT));
                request.getRequestDispatcher("/common/exceptions").forward(request, response);
            } else {
                // Every other request passes through unchanged.
                chain.doFilter(request, response);
            }
        };
    }
}
