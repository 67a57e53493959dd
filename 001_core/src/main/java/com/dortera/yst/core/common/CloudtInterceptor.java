/*
 * Adds a priority and a path pattern to Spring's async handler interceptor; by default these are
 * zero and every path.
 */
package com.dortera.yst.core.common;

import org.springframework.web.servlet.AsyncHandlerInterceptor;

public interface CloudtInterceptor extends AsyncHandlerInterceptor {

    /**
     * 拦截器优先级
     *
     * @return 优先级
     */
    default int order() {
        return 0;
    }

    /**
     * 拦截路径
     *
     * @return 路径
     */
    default String pathPatterns() {
        return "/**";
    }

}
