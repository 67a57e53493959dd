/*
 * ServletRequestAttributesContextHandler.getContext reads the request bound to the current thread
 * and finds the route version header whatever its case. It returns the header as a map keyed
 * X-Route-Version, or an empty map when no request is bound. The argument is null in both cases.
 * @AfterEach clears the binding.
 */
package com.solrilia.yst.enhancement.loadbalancer.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class ServletRequestAttributesContextHandlerTest {

    private final ServletRequestAttributesContextHandler handler = new ServletRequestAttributesContextHandler();

    @AfterEach
    void reset() {
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void headerMatchedIgnoringCaseIsStoredUnderCanonicalKey() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("x-route-version", "v1");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));

        // Lower-case "x-route-version" on the request comes back under the capitalised key.
        assertEquals(Map.of("X-Route-Version", "v1"), handler.getContext(null));
    }

    @Test
    void noBoundRequestGivesEmptyContext() {
        assertTrue(handler.getContext(null).isEmpty());
    }
}
