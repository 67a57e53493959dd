/*
 * Drives ExportExcelService.export with a data function that pages through n generated records and
 * notes each page it is asked for. The written workbook is then read back with EasyExcel. The
 * tests cover paging from page 1, clamping of page and size with the export limit, detail rows
 * that repeat the main values, and the JSON failure answer. Each test calls get() on what export
 * returns before looking at the response.
 */
package com.dortera.yst.core.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.excel.EasyExcel;
import com.dortera.yst.common.base.PagingVO;
import com.dortera.yst.common.base.param.AbstractExportQueryParam;
import com.dortera.yst.common.base.param.ExportColumnParam;
import com.dortera.yst.core.config.export.ExportExcelProperties;
import com.dortera.yst.core.service.ExportExcelService;

import java.io.ByteArrayInputStream;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletResponse;

@SpringBootTest
@AutoConfigureMockMvc
class ExportExcelServiceImplTest {

    /**
     * The smallest concrete export parameter type.
     */
    static class P extends AbstractExportQueryParam {
    }

    @Autowired
    ExportExcelService<P, HashMap<String, Object>, HashMap<String, Object>> service;

    @Autowired
    ExportExcelProperties properties;

    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list and
     * a fresh response.
     */
    List<String> asked = new ArrayList<>();

    MockHttpServletResponse res = new MockHttpServletResponse();

    /**
     * ft alternates field and title. For example, "name","名称","id","编号" gives two columns in that
     * order.
     */
    static P param(Integer current, Integer size, String... ft) {
        P p = new P();
        p.setCurrent(current);
        p.setSize(size);
        p.setExportColumn(cols(ft));
        return p;
    }

    static List<ExportColumnParam> cols(String... ft) {
        List<ExportColumnParam> cols = new ArrayList<>();
        for (int i = 0; i < ft.length; i += 2) {
            ExportColumnParam c = new ExportColumnParam();
            c.setField(ft[i]);
            c.setTitle(ft[i + 1]);
            cols.add(c);
        }
        return cols;
    }

    // notes each page/size asked for
    Function<P, PagingVO<HashMap<String, Object>>> data(int n) {
        return p -> {
            asked.add(p.getCurrent() + "/" + p.getSize());
            List<Map<String, Object>> recs = new ArrayList<>();
            // Page p of size s holds records (p-1)*s+1 through min(n, p*s). With n = 5, page 3 of
            // size 2 holds only record 5.
            for (int i = (p.getCurrent() - 1) * p.getSize() + 1; i <= Math.min(n, p.getCurrent() * p.getSize()); i++) {
                recs.add(new HashMap<>(Map.of("id", i, "name", "n" + i)));
            }
            return PagingVO.builder().total(n).records(recs).build();
        };
    }

    List<List<String>> rows() {
        List<Object> rows = EasyExcel.read(new ByteArrayInputStream(res.getContentAsByteArray())).sheet()
                .headRowNumber(0).doReadSync();
        return rows.stream().map(r -> new ArrayList<>(((Map<Integer, String>) r).values())).collect(Collectors.toList());
    }

    @Test
    void exportsChosenColumnsPageAfterPage() throws Exception {
        // A null current starts at page 1. Size 2 over five records asks for three pages, and the
        // columns come out in the order given.
        service.export(param(null, 2, "name", "名称", "id", "编号"), res, data(5)).get();
        assertThat(res.getHeader("Content-Disposition")).startsWith("attachment").endsWith(".xlsx");
        assertThat(asked).containsExactly("1/2", "2/2", "3/2");
        assertThat(rows()).containsExactly(List.of("名称", "编号"), List.of("n1", "1"), List.of("n2", "2"),
                List.of("n3", "3"), List.of("n4", "4"), List.of("n5", "5"));
    }

    @Test
    void clampsPageAndSizeAndStopsAtExportLimit() throws Exception {
        Long limit = properties.getExportLimit();
        properties.setExportLimit(3L);
        try {
            // Page 0 and size 0 are raised to 1, and limit 3 stops the export after three records
            // although the total is 5. The shared properties bean is restored in finally.
            service.export(param(0, 0, "id", "编号"), res, data(5)).get();
        } finally {
            properties.setExportLimit(limit);
        }
        assertThat(asked).containsExactly("1/1", "2/1", "3/1");
        assertThat(rows()).containsExactly(List.of("编号"), List.of("1"), List.of("2"), List.of("3"));
    }

    @Test
    void writesOneRowPerDetailRepeatingTheMainValues() throws Exception {
        P p = param(null, 500, "id", "编号");
        p.setExportDetailColumn(cols("sku", "物料"));
        // Record 1 gets two details, record 2 none.
        service.export(p, res, data(2), r -> (Integer) r.get("id") == 2 ? List.of()
                : List.of(new HashMap<>(Map.of("sku", "a")), new HashMap<>(Map.of("sku", "b")))).get();
        // A requested size of 500 is asked for as 200, and one page covers both records.
        assertThat(asked).containsExactly("1/200");
        // Record 1 is written once per detail. Record 2 is written once, with an empty detail
        // cell.
        assertThat(rows()).containsExactly(List.of("编号", "物料"), List.of("1", "a"), List.of("1", "b"), List.of("2"));
    }

    @Test
    void noColumnsOrNoDetailDataGiveTheJsonFailure() throws Exception {
        P noDetailData = param(1, 10, "id", "编号");
        noDetailData.setExportDetailColumn(cols("sku", "物料"));
        // Covers no columns at all, and detail columns without a detail function in the
        // three-argument export.
        for (P p : List.of(param(1, 10), noDetailData)) {
            MockHttpServletResponse failed = new MockHttpServletResponse();
            service.export(p, failed, data(1)).get();
            assertThat(failed.getContentType()).startsWith("application/json");
            // The failure is written to the response as JSON with code 500 instead of a workbook.
            assertThat(failed.getContentAsString()).contains("\"code\":500", "\"msg\":\"导出文件失败\"");
        }
    }
}
