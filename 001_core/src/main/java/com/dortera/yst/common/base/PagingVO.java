package com.dortera.yst.common.base;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 分页结果
 *
 * @param <T> 记录类型
 */
@Data
public class PagingVO<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 总记录数
     */
    private long total;

    /**
     * 当前页记录
     */
    private List<T> records;

    /**
     * Returns the raw builder type on purpose: both PagingVO.&lt;T&gt;builder() and the raw
     * PagingVO.builder().records(List&lt;VO&gt;) then compile, the latter with an unchecked
     * conversion at build().
     */
    @SuppressWarnings("rawtypes")
    public static PagingVOBuilder builder() {
        return new PagingVOBuilder<>();
    }

    public static class PagingVOBuilder<T> {

        private long total;

        private List<T> records;

        public PagingVOBuilder<T> total(long total) {
            this.total = total;
            return this;
        }

        public PagingVOBuilder<T> records(List<T> records) {
            this.records = records;
            return this;
        }

        public PagingVO<T> build() {
            PagingVO<T> vo = new PagingVO<>();
            vo.setTotal(total);
            vo.setRecords(records);
            return vo;
        }
    }
}
