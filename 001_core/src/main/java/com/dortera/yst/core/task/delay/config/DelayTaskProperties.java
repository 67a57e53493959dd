package com.dortera.yst.core.task.delay.config;

import java.time.Duration;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 延时任务配置
 */
@Data
@ConfigurationProperties(prefix = "dortera.delay-task")
public class DelayTaskProperties {

    /**
     * 是否启用延时任务
     */
    private Boolean enabled = true;

    /**
     * 实现方式, 目前只有 redis
     */
    private String type = "redis";

    /**
     * 拉取到期任务的间隔
     */
    private Duration interval = Duration.ofSeconds(5);
}
