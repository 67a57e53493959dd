package com.dortera.yst.core.config;

import com.solrilia.yst.enhancement.task.handler.TaskDecoratorContextHandler;

import java.util.Map;

import org.slf4j.MDC;
import org.springframework.stereotype.Component;

/**
 * Hands the submitting thread's logging MDC (requestId and the rest) to the worker thread.
 */
@Component
public class MdcTaskDecoratorContextHandler implements TaskDecoratorContextHandler {

    @Override
    public Object prepare() {
        return MDC.getCopyOfContextMap();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void process(Object context) {
        if (context != null) {
            MDC.setContextMap((Map<String, String>) context);
        }
    }

    @Override
    public void destroy() {
        MDC.clear();
    }
}
