package com.dortera.yst.common.base.param;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 导出查询参数基类. 导出时页码从 1 开始, 每页条数限定在 1..200.
 */
@Data
public abstract class AbstractExportQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 当前页, 从 1 开始
     */
    private Integer current;

    /**
     * 每页条数
     */
    private Integer size;

    /**
     * 导出列, 不可为空
     */
    private List<ExportColumnParam> exportColumn;

    /**
     * 明细导出列; 非空时须提供明细数据
     */
    private List<ExportColumnParam> exportDetailColumn;
}
