/*
 * Copies the route version header from the inbound servlet request bound to the current thread
 * onto each outgoing Feign request, so that a downstream load balancer reading the same header can
 * pick instances of that version.
 */
package com.solrilia.yst.enhancement.feign.interceptor;

import com.solrilia.yst.enhancement.loadbalancer.common.Constants;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Enumeration;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 同版本优先筛选器Feign请求发起方拦截器
 */

public class SameVersionFirstFeignRequestInterceptor implements RequestInterceptor {

    @Override
    public void apply(RequestTemplate template) {
        // Returns null when no request is bound to the calling thread; in that case no header is
        // added.
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        String version = null;
        if (!ObjectUtils.isEmpty(requestAttributes)) {
            HttpServletRequest httpServletRequest = requestAttributes.getRequest();
            Enumeration<String> headerNames = httpServletRequest.getHeaderNames();
            String name;
            // Header names are matched ignoring case, so an inbound "x-route-version" is found and
            // forwarded under the constant's spelling; only the first match is used.
            while (headerNames.hasMoreElements()) {
                name = headerNames.nextElement();
                if (StringUtils.equalsIgnoreCase(name, Constants.ROUTE_VERSION_HEADER_NAME)) {
                    version = httpServletRequest.getHeader(name);
                    break;
                }
            }
        }

        // An absent header adds nothing, while a present but empty value is still forwarded.
        if (Objects.nonNull(version)) {
            template.header(Constants.ROUTE_VERSION_HEADER_NAME, version);
        }
    }
}
