/*
 * Serializable tenant record with id, code and name; Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.dortera.yst.system.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 租户
 */
@Data
public class SysTenantDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * 租户编码
     */
    private String tenantCode;

    /**
     * 租户名称
     */
    private String tenantName;
}
