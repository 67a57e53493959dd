package com.dortera.cloudt.context;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

/**
 * 静态持有 Spring 上下文, 供非 Spring 管理的代码获取 Bean
 */
@Component
public class SpringContextHolder implements ApplicationContextAware {

    /**
     * Set once when this bean is created; null before that, so static callers must run after the
     * context has started.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(@NonNull ApplicationContext applicationContext) throws BeansException {
        SpringContextHolder.applicationContext = applicationContext;
    }

    /**
     * 按类型获取 Bean
     *
     * @param clazz Bean 类型
     * @return Bean 实例; 上下文未就绪或不存在唯一匹配的 Bean 时返回 null
     */
    public static <T> T getBean(Class<T> clazz) {
        if (applicationContext == null) {
            return null;
        }
        // getIfUnique returns null both when no bean matches and when several do.
        return applicationContext.getBeanProvider(clazz).getIfUnique();
    }
}
