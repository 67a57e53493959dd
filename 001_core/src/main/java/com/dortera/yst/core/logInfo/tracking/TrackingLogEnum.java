/*
 * Operation types for a tracking record; each constant carries the same text as its name, which
 * getType returns. TrackingLog uses ALL when a record has no operation type.
 */
package com.dortera.yst.core.logInfo.tracking;

public enum TrackingLogEnum {

    /** 全类型 */
    ALL("ALL"),
    /** 修改操作 */
    UPDATE("UPDATE"),

    /** 插入操作 */
    INSERT("INSERT"),

    /** 删除操作 */
    DELETE("DELETE"),

    /** 查询操作 */
    SELECT("SELECT"),

    /** 登录操作 */
    LOGIN("LOGIN"),

    /** 导入操作 */
    IMPORT("IMPORT"),

    /** 导出操作 */
    EXPORT("EXPORT"),
    ;

    private final String type;

    private TrackingLogEnum(String val) {
        this.type = val;
    }

    public String getType() {
        return this.type;
    }
}
