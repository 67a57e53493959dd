/*
 * Gathers every DelayTaskHandler bean, groups the handlers by each type their supportType returns,
 * and passes that map to every DelayTaskListener bean. Spring calls setApplicationContext before
 * afterPropertiesSet, so the context is set when loading runs. Registration happens once, during
 * initialization of this bean.
 */
package com.dortera.yst.core.task.delay.support;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;

import com.dortera.yst.core.task.delay.DelayTaskHandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

@Component
public class DelayTaskHandlerFactory implements ApplicationContextAware, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(DelayTaskHandlerFactory.class);

    public void setApplicationContext(@NonNull ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    private ApplicationContext applicationContext;

    @Override
    public void afterPropertiesSet() throws Exception {
        this.loadServices();
    }

    /**
     * 注册任务服务
     */
    private void loadServices() {
        // 查询所有服务
        Collection<DelayTaskHandler> services = applicationContext.getBeansOfType(DelayTaskHandler.class).values();
        // With no handlers nothing is registered, and the Redis listener then never schedules its
        // poll.
        if (CollUtil.isEmpty(services)) {
            log.info("未获取到延时任务的处理器");
            return;
        }
        Collection<DelayTaskListener> delayTaskListeners = applicationContext.getBeansOfType(DelayTaskListener.class)
                .values();
        // Handlers without any listener are logged as an error and left unregistered.
        if (CollectionUtils.isEmpty(delayTaskListeners)) {
            log.error("未获取到有效的延时处理服务");
            return;
        }
        // A handler naming several types joins the set under each of them; for example supportType
        // {"order","refund"} adds it under both keys. The set keeps one entry per handler for each
        // type.
        Map<String, Set<DelayTaskHandler>> serviceMap = new HashMap<>(64);
        services.forEach(t -> {
            String[] types = t.supportType();
            // A null or empty type array throws here, which fails initialization of this bean.
            Assert.notEmpty(types, "延时任务处理器【{}】未配置supportType", t.getClass().getName());
            for (String type : types) {
                serviceMap.computeIfAbsent(type, k -> new HashSet<>(8)).add(t);
            }
        });
        // Every listener receives the same map instance.
        delayTaskListeners.forEach(t -> t.registerHandler(serviceMap));
    }
}
