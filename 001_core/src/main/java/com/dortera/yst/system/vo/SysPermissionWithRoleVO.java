package com.dortera.yst.system.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * One permission joined with one role that holds it.
 */
@Data
public class SysPermissionWithRoleVO implements Serializable {

    private static final long serialVersionUID = -1860476529412553118L;

    /** 1 means an API permission. */
    private Integer permType;
    /** Ant pattern of the protected path. */
    private String pattern;
    /** HTTP method; blank means any. */
    private String httpMethod;
    /** Role code; blank means the path is denied. */
    private String roleCode;
}
