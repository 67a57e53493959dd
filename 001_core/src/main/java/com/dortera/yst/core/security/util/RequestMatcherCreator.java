package com.dortera.yst.core.security.util;

import java.util.Collection;
import java.util.Set;

import org.springframework.security.web.util.matcher.RequestMatcher;

import reactor.util.function.Tuple2;

/**
 * Turns (Ant pattern, HTTP method) pairs into request matchers. A null method matches any method.
 */
@FunctionalInterface
public interface RequestMatcherCreator {

    Set<RequestMatcher> convertToRequestMatcher(Collection<Tuple2<String, String>> metaResources);
}
