/*
 * Holds shared names: the request header and the instance metadata key both read as
 * X-Route-Version, plus a common log prefix.
 */
package com.solrilia.yst.enhancement.loadbalancer.common;

public class Constants {

    /**
     * 指定版本请求头名称
     */
    public static final String ROUTE_VERSION_HEADER_NAME = "X-Route-Version";

    /**
     * 实例元数据中的版本名称
     */
    public static final String ROUTE_VERSION_METADATA_NAME = "X-Route-Version";

    public static final String LOG_PREFIX = "同版本优先筛选器:";
}
