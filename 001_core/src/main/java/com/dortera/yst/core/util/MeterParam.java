package com.dortera.yst.core.util;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.springframework.util.StringUtils;

/**
 * 业务监控指标参数
 */
@Data
public class MeterParam {

    /**
     * 指标桶名称, 即度量名
     */
    private String bucketName;

    /**
     * 标签. MonitorUtil writes "app.name" into this map, so it must stay mutable.
     */
    private Map<String, String> tags = new HashMap<>();

    /**
     * 指标值
     */
    private Map<String, Double> values = new HashMap<>();

    /**
     * 桶名称非空且至少有一个指标值时有效
     */
    public boolean validate() {
        return StringUtils.hasText(bucketName) && values != null && !values.isEmpty();
    }
}
