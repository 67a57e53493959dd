package com.dortera.yst.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 内存分页工具
 */
public class PageUtil {

    private PageUtil() {
    }

    /**
     * 取列表中的一页
     *
     * @param page 页码, 从 0 开始
     * @param size 每页条数
     * @return 该页的元素副本; 越界时为空列表
     */
    public static List<?> toPage(int page, int size, List<?> list) {
        long from = (long) Math.max(page, 0) * size;
        if (size <= 0 || from >= list.size()) {
            return Collections.emptyList();
        }
        int to = (int) Math.min(from + size, list.size());
        return new ArrayList<>(list.subList((int) from, to));
    }

    /**
     * 组装分页结果
     *
     * @return 含 content 与 totalElements 两个键的 Map
     */
    public static Map<String, Object> toPage(Object content, int total) {
        Map<String, Object> map = new LinkedHashMap<>(2);
        map.put("content", content);
        map.put("totalElements", total);
        return map;
    }
}
