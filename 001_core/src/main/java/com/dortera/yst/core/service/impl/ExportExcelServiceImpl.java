/*
 * Streams an Excel workbook to an HTTP response on a thread-pool executor, pulling rows page by
 * page from a caller-supplied query function. export hands the work to execute, which clamps the
 * paging fields of queryParam and sets download headers with a timestamp file name. writeData then
 * builds one sheet whose header comes from the requested export columns and reads each record by
 * field name after a shared Jackson mapper turns it into a map. With a detail function, each main
 * record becomes one row per detail, with the main columns repeated; an optional configured limit
 * caps the total row count. Any failure resets the response and writes a JSON failure body
 * instead.
 */
package com.dortera.yst.core.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.builder.ExcelWriterSheetBuilder;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.dortera.yst.common.base.ApiResult;
import com.dortera.yst.common.base.PagingVO;
import com.dortera.yst.common.base.param.AbstractExportQueryParam;
import com.dortera.yst.common.base.param.ExportColumnParam;
import com.dortera.yst.common.exception.BusinessException;
import com.dortera.yst.core.config.export.ExportExcelProperties;
import com.dortera.yst.core.service.ExportExcelService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ContentDisposition;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.StopWatch;
import org.springframework.stereotype.Service;

@Service
public class ExportExcelServiceImpl<T extends AbstractExportQueryParam, R extends Serializable, E extends Serializable>
        implements ExportExcelService<T, R, E> {

    private static final Logger log = LoggerFactory.getLogger(ExportExcelServiceImpl.class);

    /**
     * Supplies exportLimit, the optional cap on total rows read in obtainLimitSize.
     */
    private final ExportExcelProperties exportExcelProperties;

    /**
     * Runs every export, so the servlet response is written from a pool thread and not the request
     * thread.
     */
    private final ThreadPoolTaskExecutor taskExecutor;

    private static final ObjectMapper OBJECT_MAPPER;

    static {
        DateTimeFormatter pattern = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // One mapper is shared by all exports. It writes LocalDateTime values as "yyyy-MM-dd
        // HH:mm:ss" text, so date cells show that text, and it does not fail on unknown properties
        // or on beans with no properties.
        OBJECT_MAPPER = new Jackson2ObjectMapperBuilder()
                .serializerByType(LocalDateTime.class, new LocalDateTimeSerializer(pattern))
                .deserializerByType(LocalDateTime.class, new LocalDateTimeDeserializer(pattern))
                .failOnUnknownProperties(false)
                .failOnEmptyBeans(false)
                .build();
    }

    /**
     * Gives a 17-digit millisecond timestamp for the file name, so exports started in the same
     * millisecond get the same name.
     */
    private final DateTimeFormatter formatterLong = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    public ExportExcelServiceImpl(ExportExcelProperties exportExcelProperties,
                                  ThreadPoolTaskExecutor taskExecutor) {
        this.exportExcelProperties = exportExcelProperties;
        this.taskExecutor = taskExecutor;
    }

    @Override
    public CompletableFuture<Boolean> export(T queryParam, HttpServletResponse response,
                                             Function<T, PagingVO<R>> dataService) {
        // Passing null means main columns only. checkBeforeExport then rejects a request that also
        // lists detail columns.
        return export(queryParam, response, dataService, null);
    }

    @Override
    public CompletableFuture<Boolean> export(T queryParam, HttpServletResponse response,
                                             Function<T, PagingVO<R>> dataService, Function<R, List<E>> detailData) {
        // Runs on the task executor. Any exception, including the BusinessException thrown for a
        // missing output stream, lands in exceptionally, which replaces the spreadsheet response
        // with a JSON failure body and completes the future with false.
        return CompletableFuture.supplyAsync(() -> execute(queryParam, response, dataService, detailData),
                taskExecutor).exceptionally(e -> {
            log.error("导出excel文件失败", e);
            // Clears the spreadsheet content type and the attachment header set in execute, so the
            // JSON body is not served as a download.
            response.reset();
            response.setContentType("application/json");
            response.setCharacterEncoding(StandardCharsets.UTF_8.name());
            try {
                response.getWriter().println(OBJECT_MAPPER.writeValueAsString(ApiResult.fail("导出文件失败")));
            } catch (IOException ex) {
                log.error("导出失败信息写入失败", ex);
            }
            // The future completes normally with false, so callers see failure as a value and not
            // as an exception.
            return false;
        });
    }

    private boolean execute(T queryParam, HttpServletResponse response,
                            Function<T, PagingVO<R>> dataService, Function<R, List<E>> detailData) {
        log.info("开始导出数据...");
        StopWatch watch = new StopWatch();
        watch.start();
        // 检查参数
        checkBeforeExport(queryParam, detailData);
        // 处理响应信息
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        // 设置文件名
        String fileName = formatterLong.format(LocalDateTime.now()) +
                ".xlsx";
        response.setHeader("Content-Disposition", ContentDisposition
                .builder("attachment")
                .filename(fileName, StandardCharsets.UTF_8)
                .build()
                .toString());
        ServletOutputStream outputStream = null;
        try {
            // An IOException here becomes a BusinessException, which exceptionally turns into the
            // JSON failure body.
            outputStream = response.getOutputStream();
        } catch (IOException e) {
            throw new BusinessException("导出数据异常");
        }
        // The writer wraps the servlet stream. finish in the finally block also runs when
        // writeData throws.
        ExcelWriter excelWriter = EasyExcelFactory.write(outputStream).build();
        StopWatch watchData = null;
        try {
            watchData = writeData(excelWriter, queryParam, dataService, detailData);
        } finally {
            // 千万别忘记finish 会帮忙关闭流
            excelWriter.finish();
        }
        watch.stop();
        // watchData is set here because writeData returned normally; if it had thrown, this line
        // would not run.
        log.info("导出数据结束，共用时{}s，其中查询业务数据共用时{}s！", watch.getTotalTimeSeconds(),
                watchData.getTotalTimeSeconds());
        return true;
    }

    private void checkBeforeExport(T queryParam, Function<R, List<E>> detailData) {
        if (queryParam == null) {
            throw new BusinessException("未知导出列");
        }
        // A null or non-positive current becomes 1, so the first query always asks for a valid
        // page.
        queryParam.setCurrent(NumberUtil.max(1, ObjectUtil.defaultIfNull(queryParam.getCurrent(), 1)));
        // A null size becomes 100, and the result is kept in 1..200. For example, 500 becomes 200
        // and 0 becomes 1.
        queryParam.setSize(NumberUtil.min(200, NumberUtil.max(1, ObjectUtil.defaultIfNull(queryParam.getSize(), 100))));
        // 验证参数
        if (CollUtil.isEmpty(queryParam.getExportColumn())) {
            throw new BusinessException("未知导出列");
        }
        // Detail columns can only be filled by a detail function, so asking for them without one
        // fails before any header is sent.
        if (CollUtil.isNotEmpty(queryParam.getExportDetailColumn()) && detailData == null) {
            throw new BusinessException("无法获取详细数据");
        }
    }

    private StopWatch writeData(ExcelWriter excelWriter, T queryParam,
                                Function<T, PagingVO<R>> dataService, Function<R, List<E>> detailData) {
        ExcelWriterSheetBuilder sheetBuilder = new ExcelWriterSheetBuilder(excelWriter);
        sheetBuilder.sheetName("导出数据");
        // 取Limit值
        Long limit = obtainLimitSize();
        // 写入头信息
        Map<String, String> headersMain = convertHeaders(queryParam.getExportColumn());
        Map<String, String> headersDetail = convertHeaders(queryParam.getExportDetailColumn());
        // Titles are the main titles followed by the detail titles, each group in request order
        // because convertHeaders keeps insertion order.
        boolean hasDetail = !headersDetail.isEmpty();
        Collection<String> titles = headersMain.values();
        if (hasDetail) {
            titles = new ArrayList<>(titles);
            titles.addAll(headersDetail.values());
        }
        // Each title becomes its own one-cell head list, so ["Name","Age"] becomes
        // [["Name"],["Age"]], which is one header row with two columns.
        List<List<String>> head = titles.stream().map(List::of).collect(Collectors.toList());
        sheetBuilder.head(head);
        WriteSheet sheet = sheetBuilder.build();
        // 获取数据
        StopWatch watch = new StopWatch();
        watch.start();
        PagingVO<R> data = dataService.apply(queryParam);
        watch.stop();
        // 转换数据
        Set<String> fieldsMain = headersMain.keySet();
        Set<String> fieldsDetail = headersDetail.keySet();
        List<List<String>> records = null;
        int page = queryParam.getCurrent();
        // Counts rows actually written, including expanded detail rows, and is compared against
        // the limit.
        long num = 0;
        while (data != null && CollUtil.isNotEmpty(data.getRecords())) {
            records = convertRecords(data.getRecords(), fieldsMain, fieldsDetail, detailData, limit, num);
            num += records.size();
            // 写入数据
            excelWriter.write(records, sheet);
            // 本次记录数小于每页数量，说明已经是最后一页了，不需要再进行查询操作
            if ((limit != null && num >= limit) ||
                    queryParam.getSize() > data.getRecords().size()) {
                break;
            }
            // 读取下一页数据
            page += 1;
            queryParam.setCurrent(page);
            // The same stopwatch is restarted for each page, so its total covers every query call.
            watch.start();
            data = dataService.apply(queryParam);
            watch.stop();
        }
        // 如果一条数据都没有，需要手动写入空的List
        if (num == 0L) {
            // Makes sure the sheet and its header row are still written when no data rows were
            // produced.
            excelWriter.write(null, sheet);
        }
        return watch;
    }

    private Long obtainLimitSize() {
        Long limit = exportExcelProperties.getExportLimit();
        // A missing limit or one below 1 means no cap.
        return limit != null && limit >= 1L ? limit : null;
    }

    private Map<String, String> convertHeaders(List<ExportColumnParam> columnParams) {
        if (CollUtil.isEmpty(columnParams)) {
            return Collections.emptyMap();
        }
        Map<String, String> headerMap = new LinkedHashMap<>(columnParams.size());
        for (ExportColumnParam column : columnParams) {
            // Columns with a blank field are skipped. A repeated field keeps its first position
            // but takes the last title given for it.
            if (CharSequenceUtil.isNotBlank(column.getField())) {
                headerMap.put(column.getField(), column.getTitle());
            }
        }
        return headerMap;
    }

    private List<List<String>> convertRecords(List<R> dataList, Set<String> fieldsMain, Set<String> fieldsDetail,
                                    Function<R, List<E>> detailData, Long limit, Long num) {
        if (CollUtil.isEmpty(dataList)) {
            return Collections.emptyList();
        }
        // For example, with limit 250 and 200 rows already written, only the first 50 of a
        // 100-record page are kept.
        if (limit != null && num + dataList.size() > limit) {
            dataList = CollUtil.sub(dataList, 0, (int) (limit - num));
        }
        // 不需要详细列表数据
        if (detailData == null) {
            // Without details, the whole page is converted at once. A field missing from a
            // record's map gives a null cell.
            return OBJECT_MAPPER.convertValue(dataList, new TypeReference<List<Map<String, Object>>>() {
                    })
                    .stream()
                    .map(data -> fieldsMain.stream().map(d -> obtainValue(data, d)).collect(Collectors.toList()))
                    .collect(Collectors.toList());
        }
        // 需要详细列表数据
        List<List<String>> valueList = new ArrayList<>(512);
        for (R data : dataList) {
            Map<String, Object> dataMap = OBJECT_MAPPER
                    .convertValue(data, new TypeReference<Map<String, Object>>() {
                    });
            List<String> tempValueList = fieldsMain.stream()
                    .map(d -> obtainValue(dataMap, d))
                    .collect(Collectors.toList());
            List<E> detailList = detailData.apply(data);
            // A main record with no details still produces one row that holds only the main cells.
            if (CollUtil.isEmpty(detailList)) {
                valueList.add(tempValueList);
                continue;
            }
            List<ArrayList<String>> tempDetailValueList = OBJECT_MAPPER
                    .convertValue(detailList, new TypeReference<List<Map<String, Object>>>() {
                    })
                    .stream()
                    .map(detail -> {
                        // Each detail row starts from a fresh copy of the main values, so rows do
                        // not share one list.
                        ArrayList<String> temp = new ArrayList<>(tempValueList);
                        temp.addAll(fieldsDetail.stream()
                                .map(d -> obtainValue(detail, d))
                                .collect(Collectors.toList()));
                        return temp;
                    })
                    .collect(Collectors.toList());
            valueList.addAll(tempDetailValueList);
        }
        // Detail rows count against the limit too, so the rows are trimmed to the remaining allowance.
        if (limit != null && num + valueList.size() > limit) {
            // For example, with limit 250, 200 rows written and 50 main records of 3 details each,
            // only 50 of the 150 rows are returned.
            return CollUtil.sub(valueList, 0, (int) (limit - num));
        }
        return valueList;
    }

    private String obtainValue(Map<String, Object> map, String key) {
        Object val = map.get(key);
        // A missing key and a null value both give null. Other values use toString, so a nested
        // map or list is printed in Java's collection form.
        return val == null ? null : val.toString();
    }
}
