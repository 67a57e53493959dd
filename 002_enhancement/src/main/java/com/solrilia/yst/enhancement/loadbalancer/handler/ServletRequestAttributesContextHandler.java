/*
 * Builds context from the HTTP request bound to the current servlet thread, and ignores the passed
 * Request. It scans the headers for the route version header, matching the name
 * case-insensitively. Only the first match's value is copied into a new map.
 */
package com.solrilia.yst.enhancement.loadbalancer.handler;

import com.solrilia.yst.enhancement.loadbalancer.common.Constants;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.cloud.client.loadbalancer.reactive.Request;
import org.springframework.util.ObjectUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Servlet场景 上下文处理器
 *
 */
public class ServletRequestAttributesContextHandler implements ContextHandler {

    @Override
    public Map<String, String> getContext(Request request) {
        Map<String, String> context = new HashMap<>(1);
        // This is null when no request is bound to this thread, for example for calls made off the
        // request thread.
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (!ObjectUtils.isEmpty(requestAttributes)) {
            HttpServletRequest httpServletRequest = requestAttributes.getRequest();
            Enumeration<String> headerNames = httpServletRequest.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String headerName = headerNames.nextElement();
                if (StringUtils.equalsIgnoreCase(headerName, Constants.ROUTE_VERSION_HEADER_NAME)) {
                    // The value is stored under the constant's spelling whatever case the client
                    // sent, so lookups need only one key.
                    context.put(Constants.ROUTE_VERSION_HEADER_NAME, httpServletRequest.getHeader(headerName));
                    break;
                }
            }
            return context;
        }
        return context;
    }
}
