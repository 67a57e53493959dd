package com.dortera.yst.core.security.util;

/**
 * Roles that are granted everywhere and see all data, while enabled.
 */
public enum RoleWhiteListEnum {
    ADMIN(true);

    private final boolean enable;

    RoleWhiteListEnum(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
