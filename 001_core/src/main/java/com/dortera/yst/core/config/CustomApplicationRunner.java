/*
 * Once the application has started, attaches the shared CustomTaskDecorator to every
 * ThreadPoolTaskExecutor bean, so tasks on those pools get its context handling. run only logs and
 * delegates to addCustomTaskDecorator. That method sets the decorator on each executor and then
 * swaps in a newly built pool.
 */
package com.dortera.yst.core.config;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class CustomApplicationRunner implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(CustomApplicationRunner.class);

    @Autowired
    private CustomTaskDecorator customTaskDecorator;
    /**
     * Optional, so the list stays null when the context has no executor beans.
     */
    @Autowired(required = false)
    private List<ThreadPoolTaskExecutor> threadPoolTaskExecutors;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        log.info("customApplicationRunner method run args:{}", args);
        addCustomTaskDecorator();
    }

    private void addCustomTaskDecorator() {
        log.info("customApplicationRunner method addCustomTaskDecorator customTaskDecorator:{}", customTaskDecorator);
        // isEmpty covers both the null list and an empty one, so startup goes on without any
        // executors.
        if (ObjectUtils.isEmpty(threadPoolTaskExecutors)) {
            return;
        }
        threadPoolTaskExecutors.forEach(threadPoolTaskExecutor -> {
            threadPoolTaskExecutor.setTaskDecorator(customTaskDecorator);
            // The decorator is picked up when the pool is built, so a new pool is built first and
            // the old one is then shut down gently: its queued and running tasks still finish.
            ThreadPoolExecutor oldPool = threadPoolTaskExecutor.getThreadPoolExecutor();
            // After this call the executor hands out only the new pool, which is why the old
            // reference is taken first.
            threadPoolTaskExecutor.initialize();
            // Tasks already queued or running on the old pool still complete, but that pool takes
            // no new work.
            oldPool.shutdown();
            log.info("customApplicationRunner method addCustomTaskDecorator {}", threadPoolTaskExecutor.getThreadNamePrefix());
        });
    }
}
