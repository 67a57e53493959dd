/*
 * Client view of a consume-failure record; Lombok @Data generates its accessors, equals, hashCode
 * and toString. SysRocketMqConsumeFailLogRepoProc.select fills it by bean projection and names
 * every field except consumerBobyString.
 */
package com.dortera.yst.core.compensate.model.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * Consume-failure record as returned to clients: the entity fields, BaseModel's included, plus the
 * body decoded as UTF-8 text.
 */
@Data
@ApiModel(value = "架构补偿机制-消费失败记录", description = "架构补偿机制-消费失败记录")
public class SysRocketMqConsumeFailLogVO implements Serializable {

    /**
     * Fixed at 1, so the serialized form's version does not shift when the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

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
    @ApiModelProperty("创建时间")
    private LocalDateTime createTime;
    @ApiModelProperty("修改人ID")
    private Long modifyUserId;
    @ApiModelProperty("修改人")
    private String updater;
    @ApiModelProperty("修改时间")
    private LocalDateTime modifyTime;
    @ApiModelProperty("删除标记；1：已重新发送")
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
     * Raw body bytes as stored; Lombok's equals and hashCode compare this array by content rather
     * than by reference.
     */
    @ApiModelProperty("消息体")
    private byte[] consumerBoby;
    /**
     * Not part of the repo projection, so rows from select leave it null unless it is set from
     * consumerBoby afterwards.
     */
    @ApiModelProperty("消息体文本(UTF-8)")
    private String consumerBobyString;
    @ApiModelProperty("消费者组")
    private String consumerGroup;
    @ApiModelProperty("消费主题")
    private String consumerTopic;
    @ApiModelProperty("消费二级主题")
    private String consumerTag;
    @ApiModelProperty("消息UUID")
    private String messageUuid;
}
