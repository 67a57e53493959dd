package com.dortera.yst.core.config;

import com.solrilia.yst.enhancement.task.handler.TaskDecoratorContextHandler;

import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Hands the submitting thread's request attributes to the worker thread, so same-version routing,
 * Feign interceptors and data permissions (RouteKey header) see the original request.
 */
@Component
public class RequestAttributesTaskDecoratorContextHandler implements TaskDecoratorContextHandler {

    @Override
    public Object prepare() {
        return RequestContextHolder.getRequestAttributes();
    }

    @Override
    public void process(Object context) {
        RequestContextHolder.setRequestAttributes((RequestAttributes) context);
    }

    @Override
    public void destroy() {
        RequestContextHolder.resetRequestAttributes();
    }
}
