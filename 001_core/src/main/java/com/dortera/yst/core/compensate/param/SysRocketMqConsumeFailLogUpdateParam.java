/*
 * Update input for a consume-failure record, a Lombok @Data bean with one field per stored
 * property. Unlike the create param, it gives deleteFlag no default.
 */
package com.dortera.yst.core.compensate.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * Update input for a consume-failure record; the times are ISO local date-time text.
 */
@Data
@ApiModel("消费失败记录-修改参数")
public class SysRocketMqConsumeFailLogUpdateParam {

    @ApiModelProperty("记录唯一ID")
    private Long id;
    @ApiModelProperty("租户ID")
    private Long tenantId;
    @ApiModelProperty("备注")
    private String remark;
    @ApiModelProperty("创建人ID")
    private Long createUserId;
    @ApiModelProperty("创建人")
    private String creator;
    /**
     * Text, not LocalDateTime. The ISO form in the example, with a T between date and time, is the
     * shape LocalDateTime.parse accepts.
     */
    @ApiModelProperty(value = "创建时间", example = "2024-01-01T08:00:00")
    private String createTime;
    @ApiModelProperty("修改人ID")
    private Long modifyUserId;
    @ApiModelProperty("修改人")
    private String updater;
    @ApiModelProperty(value = "修改时间", example = "2024-01-01T08:00:00")
    private String modifyTime;
    /**
     * No default, so a request that omits the flag leaves it null.
     */
    @ApiModelProperty("逻辑删除标记")
    private Integer deleteFlag;
    @ApiModelProperty("审计数据版本")
    private Integer auditDataVersion;
    @ApiModelProperty("BU ID")
    private Long secBuId;
    @ApiModelProperty("用户ID")
    private Long secUserId;
    @ApiModelProperty("公司ID")
    private Long secOuId;

    @ApiModelProperty("消费失败类型；1：消费次数过多，2：业务异常，3：长时间无法消费,4:其他")
    private Integer typeId;
    @ApiModelProperty("消费失败是否已处理；PROCESSED：已处理，TO_BE_PROCESSED:待处理")
    private String alreadyDeal;
    @ApiModelProperty("消息体key")
    private String consumerKey;
    /**
     * Byte-array body; Lombok's equals and hashCode for this class compare it by content.
     */
    @ApiModelProperty("消息体")
    private byte[] consumerBoby;
    @ApiModelProperty("消费者组")
    private String consumerGroup;
    @ApiModelProperty("消费主题")
    private String consumerTopic;
    @ApiModelProperty("消费二级主题")
    private String consumerTag;
    @ApiModelProperty("消息UUID")
    private String messageUuid;
}
