/*
 * Pairs a record property name with the header text of one exported column.
 */
package com.dortera.yst.common.base.param;

import java.io.Serializable;

import lombok.Data;

/**
 * 导出列
 */
@Data
public class ExportColumnParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 记录中的属性名; 为空的列不导出
     */
    private String field;

    /**
     * 表头文字
     */
    private String title;
}
