package com.dortera.yst.core.compensate.param;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

/**
 * Paging and filters for consume-failure records; every non-null filter must match exactly. The
 * resend endpoint reuses it: consumerKey is then required, consumerTag becomes the TAGS header and
 * customConsumerTopic overrides the stored topic.
 */
@Data
@ApiModel("消费失败记录-查询参数")
public class SysRocketMqConsumeFailLogQueryParam {

    @ApiModelProperty(value = "当前页，从1开始", example = "1")
    private Integer current = 1;
    @ApiModelProperty(value = "每页条数", example = "10")
    private Integer size = 10;

    @ApiModelProperty("消息体key")
    private String consumerKey;
    @ApiModelProperty("消费二级主题")
    private String consumerTag;
    @ApiModelProperty("重新发送时使用的主题，不参与查询")
    private String customConsumerTopic;
    @ApiModelProperty("消费主题")
    private String consumerTopic;
    @ApiModelProperty("消费者组")
    private String consumerGroup;
    @ApiModelProperty("删除标记；1：已重新发送")
    private Integer deleteFlag;

    /**
     * Zero-based page request, newest ids first. A missing or non-positive current or size falls
     * back to page 1 and 10 rows.
     */
    @JsonIgnore
    public PageRequest getPageRequest() {
        int page = current == null || current < 1 ? 0 : current - 1;
        int rows = size == null || size < 1 ? 10 : size;
        return PageRequest.of(page, rows, Sort.by(Sort.Direction.DESC, "id"));
    }
}
