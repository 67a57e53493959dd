/*
 * Enumerates three tenant isolation kinds, each carrying a fixed Chinese label returned by
 * getDescription; TenantTransaction defaults to TENANT.
 */
package com.dortera.yst.core.annotation.common;

/**
 * 租户隔离类型
 */
public enum TenantIsolateType {

    DEFAULT("默认"),

    TENANT("租户"),

    TENANT_USER("租户用户");

    private final String description;

    TenantIsolateType(String description){
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
