/*
 * Binds the dortera.id settings of the snowflake ID generator. The generator either leases its
 * data-center and worker ids through Redis or uses the ones set by hand.
 */
package com.dortera.yst.core.config.properties;

import java.time.Duration;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * ID生成器配置
 */
@Data
@ConfigurationProperties(prefix = "dortera.id")
public class IdProperties {

    /**
     * 雪花算法配置
     */
    private Snowflake snowflake = new Snowflake();

    /**
     * With the defaults the lease lasts 60 seconds and is refreshed every 20, so three refreshes
     * fall inside each lease.
     */
    @Data
    public static class Snowflake {

        /**
         * true 时通过 Redis 自动分配数据中心ID与机器ID并定时保活; 否则使用下面手工设置的ID
         */
        private Boolean genAuto = true;

        /**
         * Redis 中ID占用记录的存活时间
         */
        private Duration alive = Duration.ofSeconds(60);

        /**
         * 保活刷新间隔, 须小于 alive
         */
        private Duration heartBeat = Duration.ofSeconds(20);

        /**
         * Redis 键前缀; 为空时用 cloudt_snowflake
         */
        private String cachePrefix;

        /**
         * 手工模式下的数据中心ID
         */
        private Long dataCenterId;

        /**
         * 手工模式下的机器ID
         */
        private Long workerId;
    }
}
