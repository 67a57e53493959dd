/*
 * Client view of a consume record, built by SysRocketMqConsumeLogConvertImpl.doToVO, which sets
 * every field below from the entity. Lombok @Data generates the accessors, equals, hashCode and
 * toString.
 */
package com.dortera.yst.core.compensate.model.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * Consume record as returned to clients: the entity fields, BaseModel's included.
 */
@Data
@ApiModel(value = "架构补偿机制-消费记录", description = "架构补偿机制-消费记录")
public class SysRocketMqConsumeLogVO implements Serializable {

    /**
     * Fixed serialization version, so it does not change when the class is recompiled.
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
    @ApiModelProperty("逻辑删除，0：未删除，1：已删除")
    private Integer deleteFlag;
    @ApiModelProperty("审计数据版本")
    private Integer auditDataVersion;
    @ApiModelProperty("BU ID")
    private Long secBuId;
    @ApiModelProperty("用户ID")
    private Long secUserId;
    @ApiModelProperty("公司ID")
    private Long secOuId;

    @ApiModelProperty("消息体key")
    private String consumerKey;
    @ApiModelProperty("消费者组")
    private String consumerGroup;
    @ApiModelProperty("消费主题")
    private String consumerTopic;
    @ApiModelProperty("消息ID")
    private String messageId;
    @ApiModelProperty("消息UUID")
    private String messageUuid;
    @ApiModelProperty("队列ID")
    private Integer queueId;
    @ApiModelProperty("重新消费次数")
    private Integer reconsumeTimes;
    @ApiModelProperty("行号")
    private Long lineNum;
    /**
     * For a Boolean (not boolean) field named isSuccess, Lombok generates getIsSuccess and
     * setIsSuccess, the names doToVO calls, and JSON output uses the property name isSuccess.
     */
    @ApiModelProperty("是否消费成功")
    private Boolean isSuccess;
    /**
     * Holds the whole failure text copied from the entity's TEXT column.
     */
    @ApiModelProperty("消费失败详情")
    private String failDetail;
}
