/*
 * Creates the Redis-backed listener and sender beans when the delay-task type is redis or unset.
 * Both receive the same task group name, built from the application name, so the sender writes to
 * the Redis keys the listener polls. The listener also receives the polling interval from
 * DelayTaskProperties, and DelayTaskHandlerFactory later hands it the handlers it dispatches to.
 */
package com.dortera.yst.core.task.delay.config;

import com.dortera.yst.core.task.delay.DelayTaskSender;
import com.dortera.yst.core.task.delay.support.DelayTaskListener;
import com.dortera.yst.core.task.delay.support.redis.RedisDelayTaskListener;
import com.dortera.yst.core.task.delay.support.redis.RedisDelayTaskSender;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Active unless dortera.delay-task.enabled is set to something other than true. Scheduling is
 * switched on here because the Redis listener adds its poll through SchedulingConfigurer.
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = "dortera.delay-task", name = "enabled", havingValue = "true", matchIfMissing = true)
@EnableConfigurationProperties(DelayTaskProperties.class)
@EnableScheduling
public class DelayTaskAutoConfiguration{

    private final DelayTaskProperties delayTaskProperties;

    /**
     * Resolves to an empty string when spring.application.name is not set, so startup does not
     * fail on a missing property.
     */
    @Value("${spring.application.name:#{''}}")
    private String applicationName;

    public DelayTaskAutoConfiguration(DelayTaskProperties delayTaskProperties) {
        this.delayTaskProperties = delayTaskProperties;
    }

    @ConditionalOnProperty(prefix = "dortera.delay-task", name = "type", havingValue = "redis", matchIfMissing = true)
    @Bean
    public DelayTaskListener redisDelayTaskListener(RedisTemplate<Object, Object> redisTemplate) {
        // The group string here must equal the one at the sender bean; with different strings the
        // listener would poll keys that are never written.
        return new RedisDelayTaskListener<>(redisTemplate, applicationName + "-delayTask", delayTaskProperties.getInterval());
    }

    @ConditionalOnProperty(prefix = "dortera.delay-task", name = "type", havingValue = "redis", matchIfMissing = true)
    @Bean
    public DelayTaskSender redisDelayTaskSender(RedisTemplate<Object, Object> redisTemplate) {
        // The sender stores task bodies under this group plus "-data" and schedules under the
        // group itself; the listener derives the same two keys.
        return new RedisDelayTaskSender(redisTemplate, applicationName + "-delayTask");
    }
}
