/*
 * Ties MonitorUtil's static lifecycle to the Spring context. When the context is injected, it
 * passes the MeterRegistry bean to MonitorUtil.init. When this bean is destroyed at shutdown, it
 * calls MonitorUtil.destroy.
 */
package com.dortera.yst.core.config;

import com.dortera.yst.core.util.MonitorUtil;

import io.micrometer.core.instrument.MeterRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Configuration;

/**
 * MonitorUtil配置类
 *
 */
@Configuration
public class MonitorUtilConfig implements ApplicationContextAware, DisposableBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorUtilConfig.class);

    @Override
    public void destroy() throws Exception {
        LOGGER.info("=========> 销毁:MonitorUtil - 开始");
        // Runs during context shutdown, so MonitorUtil must not be used by beans destroyed after
        // this one.
        MonitorUtil.destroy();
        LOGGER.info("=========> 销毁:MonitorUtil - 结束");
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        LOGGER.info("=========> 初始化:MonitorUtil - 开始");
        LOGGER.info("{}", applicationContext);
        // getBean throws if there is no MeterRegistry bean, or several with none primary, and that
        // stops the context from starting.
        MonitorUtil.init(applicationContext.getBean(MeterRegistry.class));
        LOGGER.info("=========> 初始化:MonitorUtil - 结束");
    }

}
