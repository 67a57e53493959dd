package com.dortera.yst.system.vo;

/**
 * Scope of a data role: everything, the user's own unit or employee and those below it, or only
 * the user's own.
 */
public enum SysDataRoleAuthScope {
    ALL,
    SELF_CHILDES,
    SELF
}
