/*
 * Holds refreshable switches for preferring service instances of the same version, bound from
 * configuration. Both flags default to false. The init and destroy callbacks log the current
 * values, so each rebinding after a refresh is visible.
 */
package com.solrilia.yst.enhancement.loadbalancer.properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;

/**
 * Properties under this prefix, such as enabled=true, bind through the setters, and refresh scope
 * rebuilds the bean with the new values when the context is refreshed.
 */
@ConfigurationProperties(prefix = "wukong.loadbalancer.same-version-first")
@RefreshScope
public class LoadBalancerSameVersionFirstProperties implements InitializingBean, DisposableBean {

    Logger logger = LoggerFactory.getLogger(LoadBalancerSameVersionFirstProperties.class);

    /**
     * 是否启用优先走相同版本特性
     */
    private Boolean enabled = false;

    /**
     * 找不到相同版本服务时，是否退回至全部实例
     * true：退回，则会用全部的实例进行服务调用
     * false：不退回
     */
    private Boolean returnAllInstances = false;

    public Boolean enabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean isReturnAllInstances() {
        return returnAllInstances;
    }

    public void setReturnAllInstances(Boolean returnAllInstances) {
        this.returnAllInstances = returnAllInstances;
    }

    /**
     * Logs the bound values through toString once binding completes.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        logger.info("[afterPropertiesSet()] {}", this);
    }

    @Override
    public void destroy() throws Exception {
        logger.info("[destroy()] {}", this);
    }

    @Override
    public String toString() {
        return "LoadBalancerSameVersionFirstProperties{" +
                "enabled=" + enabled +
                ", returnAllInstances=" + returnAllInstances +
                '}';
    }
}
