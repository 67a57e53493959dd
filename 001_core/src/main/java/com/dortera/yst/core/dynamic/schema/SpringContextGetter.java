/*
 * Keeps the ApplicationContext that Spring hands over at startup, so other code can reach it.
 */
package com.dortera.yst.core.dynamic.schema;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

/**
 * 提供 Spring 上下文, 供 SchemaDataSourceHandler 加载类路径资源
 */
@Component
public class SpringContextGetter implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(@NonNull ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * Returns null until Spring has called setApplicationContext, so it is usable only after
     * startup.
     */
    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}
