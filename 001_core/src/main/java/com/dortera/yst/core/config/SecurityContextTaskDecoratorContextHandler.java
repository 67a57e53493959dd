package com.dortera.yst.core.config;

import com.solrilia.yst.enhancement.task.handler.TaskDecoratorContextHandler;

import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * Hands the submitting thread's security context to the worker thread, so SecurityUtil sees the
 * logged-in user there.
 */
@Component
public class SecurityContextTaskDecoratorContextHandler implements TaskDecoratorContextHandler {

    @Override
    public Object prepare() {
        return SecurityContextHolder.getContext();
    }

    @Override
    public void process(Object context) {
        if (context != null) {
            SecurityContextHolder.setContext((SecurityContext) context);
        }
    }

    @Override
    public void destroy() {
        SecurityContextHolder.clearContext();
    }
}
