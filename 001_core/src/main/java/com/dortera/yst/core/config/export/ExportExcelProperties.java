package com.dortera.yst.core.config.export;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Excel 导出配置
 */
@Data
@ConfigurationProperties(prefix = "dortera.export-excel")
public class ExportExcelProperties {

    /**
     * 单次导出的最大行数; 为空或小于 1 时不限制
     */
    private Long exportLimit;
}
