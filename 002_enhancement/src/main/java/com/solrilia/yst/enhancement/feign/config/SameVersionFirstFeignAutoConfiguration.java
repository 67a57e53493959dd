/*
 * Registers a Feign request interceptor that carries the route version header onto outgoing calls.
 * It is active only when Feign is on the classpath and the same-version-first enabled property is
 * exactly "true"; a missing property leaves it off.
 */
package com.solrilia.yst.enhancement.feign.config;

import com.solrilia.yst.enhancement.feign.interceptor.SameVersionFirstFeignRequestInterceptor;

import feign.RequestInterceptor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

/**
 * 同版本优先筛选器Feign请求发起方自动装配类
 */

@ConditionalOnClass(RequestInterceptor.class)
@ConditionalOnProperty(name = "wukong.loadbalancer.same-version-first.enabled", havingValue = "true", matchIfMissing = false)
public class SameVersionFirstFeignAutoConfiguration {

    @Bean
    RequestInterceptor sameVersionFirstFeignRequestInterceptor() {
        return new SameVersionFirstFeignRequestInterceptor();
    }
}
