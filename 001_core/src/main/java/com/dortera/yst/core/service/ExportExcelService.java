package com.dortera.yst.core.service;

import com.dortera.yst.common.base.PagingVO;
import com.dortera.yst.common.base.param.AbstractExportQueryParam;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.servlet.http.HttpServletResponse;

/**
 * 导出Excel
 *
 */
public interface ExportExcelService<T extends AbstractExportQueryParam, R extends Serializable, E extends Serializable> {

    /**
     * 导出Excel
     * @param queryParam 导出查询参数
     * @param response 响应
     * @param dataService 数据查询服务
     * @return 是否成功
     */
    CompletableFuture<Boolean> export(T queryParam, HttpServletResponse response,
                                      Function<T, PagingVO<R>> dataService);

    /**
     * 导出Excel
     * @param queryParam 导出查询参数
     * @param response 响应
     * @param dataService 数据查询服务
     * @param detailData 详细数据查询服务
     * @return 是否成功
     */
    CompletableFuture<Boolean> export(T queryParam, HttpServletResponse response,
                                      Function<T, PagingVO<R>> dataService, Function<R, List<E>> detailData);
}
