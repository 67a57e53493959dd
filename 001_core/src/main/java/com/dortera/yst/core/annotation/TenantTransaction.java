package com.dortera.yst.core.annotation;

import com.dortera.yst.core.annotation.common.TenantIsolateType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事务相关
 */

@Documented
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface TenantTransaction {

    /**
     * 隔离类型
     *
     * @return
     */
    TenantIsolateType isolateType() default TenantIsolateType.TENANT;

    /**
     * 是否必填
     *
     * @return
     */
    boolean tenantRequired() default false;
}
