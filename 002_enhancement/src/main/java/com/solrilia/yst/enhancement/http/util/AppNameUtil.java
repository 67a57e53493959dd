/*
 * Spring calls setEnvironment on this bean, which stores spring.application.name in a static field
 * for static callers. Until then, or if the property is unset, getAppName returns null.
 */
package com.solrilia.yst.enhancement.http.util;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * 当前应用名称(spring.application.name)
 */
public class AppNameUtil implements EnvironmentAware {

    private static String appName;

    public static String getAppName() {
        return appName;
    }

    @Override
    public void setEnvironment(Environment environment) {
        appName = environment.getProperty("spring.application.name");
    }
}
