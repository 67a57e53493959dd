/*
 * Servlet filter that gives each request a requestId in the MDC, logs the request URI, host, port
 * and method, and then passes the request on unchanged. getRequestId chooses the id from the
 * request parameter, then the header, and otherwise a fresh random UUID. It is public static, so
 * other code holding a request can call it.
 */
package com.dortera.yst.core.logInfo.filter;

import cn.hutool.core.lang.UUID;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;
import org.slf4j.MDC;
import org.springframework.boot.autoconfigure.security.SecurityProperties;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Puts a requestId into the MDC for each request before the rest of the chain runs, Spring
 * Security included, so requests it refuses get one too.
 */
@Slf4j
@Component
@Order(SecurityProperties.DEFAULT_FILTER_ORDER - 1)
public class RestApiFilter implements Filter {

    /**追踪ID*/
    public static final String TRACE_ID = "traceId";

    /**线程ID*/
    public static final String THREAD_ID = "threadId";

    /**请求ID*/
    public static final String REQUEST_ID = "requestId";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        log.info("RestApiFilter过滤器初始化---------");
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        // Must run before the log call, so that this line and all later logs on this thread carry
        // the id.
        getRequestId(request);
        log.info("API访问: URL:[{}], HOST:[{}], PORT:[{}], METHOD[{}]", request.getRequestURI(),
                request.getLocalName(), request.getLocalPort(), request.getMethod());
        chain.doFilter(servletRequest, servletResponse);
    }

    /**
     * 获取并设置日志参数ID
     */
    public static String getRequestId(HttpServletRequest request) {
        String requestId = null;
        String parameterRequestId = request.getParameter(REQUEST_ID);
        String headerRequestId = request.getHeader(REQUEST_ID);
        // The parameter wins over the header when both are present: ?requestId=a with header
        // requestId: b gives a. An empty string counts as present, since only null triggers the
        // UUID.
        if (parameterRequestId == null && headerRequestId == null) {
            requestId = UUID.randomUUID().toString();
        }else{
            requestId =  parameterRequestId != null ? parameterRequestId : headerRequestId;
        }
        // Overwrites any id left on this thread by an earlier request.
        MDC.put(REQUEST_ID,requestId);
        return requestId;
    }

    @Override
    public void destroy() {
        log.info("RestApiFilter过滤器销毁---------");
    }
}
