package com.dortera.yst.core.config;

import com.dortera.yst.core.config.export.ExportExcelProperties;
import com.dortera.yst.core.config.properties.IdProperties;
import com.querydsl.jpa.impl.JPAQueryFactory;

import javax.persistence.EntityManager;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Beans and registrations the core's parts need: the Querydsl query factory of BaseRepoProc, the id
 * and export properties, and scheduling for the snowflake heartbeat.
 */
@Configuration(proxyBeanMethods = false)
@EnableScheduling
@EnableConfigurationProperties({IdProperties.class, ExportExcelProperties.class})
public class CoreBeanConfig {

    @Bean
    public JPAQueryFactory jpaQueryFactory(EntityManager entityManager) {
        return new JPAQueryFactory(entityManager);
    }
}
