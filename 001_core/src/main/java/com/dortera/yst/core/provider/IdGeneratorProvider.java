/*
 * Spring bean that sets up IdGenerator at startup and exposes its shared instance for direct id
 * requests. Once the context is injected, afterPropertiesSet looks up Redis access and the id
 * properties, resolves the data center name and builds the instance right away, so allocation
 * failures surface during startup. In auto mode it also schedules refreshAlive at the heartbeat
 * interval to keep the Redis claims alive.
 */
package com.dortera.yst.core.provider;

import com.dortera.yst.common.micro.Snowflake;
import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.config.properties.IdProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.lang.NonNull;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

@Component
public class IdGeneratorProvider implements InitializingBean, ApplicationContextAware, SchedulingConfigurer {
    private static final Logger log = LoggerFactory.getLogger(IdGeneratorProvider.class);
    private ApplicationContext applicationContext;
    private IdProperties idProperties;
    private Snowflake snowflake;
    /**
     * Throws IllegalArgumentException if called before afterPropertiesSet has built the instance.
     */
    public Long nextId() {
        Assert.notNull(snowflake, "Snowflake尚未初始化完成！");
        return snowflake.nextId();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        RedisUtils redisUtils = applicationContext.getBean(RedisUtils.class);
        idProperties = applicationContext.getBean(IdProperties.class);
        String dataCenterName = getDataCenterName();
        IdGenerator.init(idProperties, redisUtils.getRedisTemplate(),dataCenterName);
        // The same object IdGenerator hands to Hibernate, so both paths draw ids from one
        // instance.
        this.snowflake = IdGenerator.getSnowflake();
    }

    @Override
    public void setApplicationContext(@NonNull ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void configureTasks(@NonNull ScheduledTaskRegistrar taskRegistrar) {
        // Relies on idProperties having been set earlier in afterPropertiesSet.
        IdProperties.Snowflake snowflakeProperties = idProperties.getSnowflake();
        if (!Boolean.TRUE.equals(snowflakeProperties.getGenAuto())) {
            return;
        }
        taskRegistrar.addFixedDelayTask(
            () -> {
                try {
                    // Failures are logged here rather than propagated out of the scheduled run.
                    IdGenerator.refreshAlive();
                } catch (Exception e) {
                    log.error("刷新IdGenerator失败：", e);
                }
            },
            snowflakeProperties.getHeartBeat().toMillis()
        );
    }

    private String getDataCenterName() {
        // A JVM system property takes precedence over spring.application.name; if neither has
        // text, startup fails with IllegalArgumentException.
        String dataCenterName = System.getProperty("dortera.application.name");
        if (!StringUtils.hasText(dataCenterName)) {
            dataCenterName = applicationContext.getEnvironment().getProperty("spring.application.name");
        }
        Assert.hasText(dataCenterName, "请设置dataCenterName");
        return dataCenterName;
    }

}
