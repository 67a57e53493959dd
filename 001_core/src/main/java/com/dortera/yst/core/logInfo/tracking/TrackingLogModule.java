/*
 * Value class naming the business module that a tracking record belongs to, with a code and an
 * optional display name. The constants cover common modules, and the public constructors let
 * callers define others. Equality, hashCode and toString use only the code. Two instances with the
 * same code and different names are therefore equal and print the same.
 */
package com.dortera.yst.core.logInfo.tracking;

import java.util.Objects;

/**
 * 操作模块类型.
 */
public final class TrackingLogModule {

    /** 其它 */
    public static final TrackingLogModule OTHER = new TrackingLogModule("OTHER", "其它");

    /** 用户登录 */
    public static final TrackingLogModule SYS_USER_LOGIN = new TrackingLogModule("SYS_USER_LOGIN", "用户登录");

    /** 用户编辑 */
    public static final TrackingLogModule SYS_USER_EDIT = new TrackingLogModule("SYS_USER_EDIT", "用户编辑");

    /** 用户权限 */
    public static final TrackingLogModule SYS_USER_PERMISSION = new TrackingLogModule("SYS_USER_PERMISSION", "用户权限");

    /** 商品价格 */
    public static final TrackingLogModule ITEM_PRICE = new TrackingLogModule("ITEM_PRICE", "商品价格");

    /** 订单管理 */
    public static final TrackingLogModule ORDER_MNG = new TrackingLogModule("ORDER_MNG", "订单管理");

    /** 库存管理 */
    public static final TrackingLogModule STOCK_MNG = new TrackingLogModule("STOCK_MNG", "库存管理");

    /** 采购管理 */
    public static final TrackingLogModule PURCHASE_MNG = new TrackingLogModule("PURCHASE_MNG", "采购管理");

    /** 物流管理 */
    public static final TrackingLogModule LOGISTICS_MNG = new TrackingLogModule("LOGISTICS_MNG", "物流管理");

    /** 供应商生命周期 */
    public static final TrackingLogModule SUPPLIER_LIFECYCLE = new TrackingLogModule("SUPPLIER_LIFECYCLE", "供应商生命周期");

    /** 工作流 */
    public static final TrackingLogModule WORKFLOW = new TrackingLogModule("WORKFLOW", "工作流");

    /** 财务结算 */
    public static final TrackingLogModule FINANCE_SETTLEMENT = new TrackingLogModule("FINANCE_SETTLEMENT", "财务结算");

    /** B2B运营 */
    public static final TrackingLogModule B2B_OPERATION = new TrackingLogModule("B2B_OPERATION", "B2B运营");

    /** B2C运营 */
    public static final TrackingLogModule B2C_OPERATION = new TrackingLogModule("B2C_OPERATION", "B2C运营");

    private final String code;
    private final String name;

    /**
     * The name stays null, but such an instance still equals a constant with the same code: new
     * TrackingLogModule("ORDER_MNG") equals ORDER_MNG.
     */
    public TrackingLogModule(String code) {
        this.code = code;
        this.name = null;
    }

    public TrackingLogModule(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Requires a non-null code: hashCode throws NullPointerException for a null code, while equals
     * treats two null codes as equal.
     */
    @Override
    public int hashCode() {
        return getCode().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TrackingLogModule) {
            return Objects.equals(getCode(), ((TrackingLogModule)obj).getCode());
        }
        return false;
    }

    /**
     * Builds a new instance instead of calling super.clone, because the class does not implement
     * Cloneable. The copy shares the same code and name strings.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return new TrackingLogModule(getCode(), getName());
    }

    /**
     * Prints only the code, for example ORDER_MNG, never the display name.
     */
    @Override
    public String toString() {
        return getCode();
    }
}
