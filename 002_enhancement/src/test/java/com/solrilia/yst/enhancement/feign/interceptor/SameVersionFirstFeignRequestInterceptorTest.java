/*
 * The interceptor copies the route version header from the request bound to the current thread
 * into the outgoing Feign template under the name X-Route-Version, even when it arrived in lower
 * case. Without a bound request it adds nothing. @AfterEach clears the thread-bound request so one
 * test's request cannot reach the next.
 */
package com.solrilia.yst.enhancement.feign.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import feign.RequestTemplate;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class SameVersionFirstFeignRequestInterceptorTest {

    private final SameVersionFirstFeignRequestInterceptor interceptor = new SameVersionFirstFeignRequestInterceptor();

    @AfterEach
    void reset() {
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void boundVersionHeaderIsForwarded() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("x-route-version", "v1");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        RequestTemplate template = new RequestTemplate();

        interceptor.apply(template);

        // Exactly one header, under the capitalised key, although the incoming name was lower
        // case.
        assertEquals(Set.of("X-Route-Version"), template.headers().keySet());
        assertEquals(List.of("v1"), List.copyOf(template.headers().get("X-Route-Version")));
    }

    @Test
    void noBoundRequestAddsNoHeader() {
        RequestTemplate template = new RequestTemplate();

        interceptor.apply(template);

        assertTrue(template.headers().isEmpty());
    }
}
