/*
 * Create input for a consume record. createParamToDo reads it, copies each field into a new entity
 * and parses the two time strings.
 */
package com.dortera.yst.core.compensate.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * Create input for a consume record. The times are ISO local date-time text; a given id is copied to the entity.
 */
@Data
@ApiModel("消费记录-新增参数")
public class SysRocketMqConsumeLogCreateParam {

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
     * Must be ISO local date-time or null: 2024-01-01T08:00:00 parses, while 2024-01-01 08:00:00
     * throws DateTimeParseException during conversion.
     */
    @ApiModelProperty(value = "创建时间", example = "2024-01-01T08:00:00")
    private String createTime;
    @ApiModelProperty("修改人ID")
    private Long modifyUserId;
    @ApiModelProperty("修改人")
    private String updater;
    /**
     * Same format rule; when left null, the entity's modifyTime stays null.
     */
    @ApiModelProperty(value = "修改时间", example = "2024-01-01T08:00:00")
    private String modifyTime;
    // Defaults to 0 (live), as on BaseModel, because the convert copies this value even when null.
    @ApiModelProperty("逻辑删除标记，默认0")
    private Integer deleteFlag = 0;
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
    /**
     * Integer wrappers let the queue id and retry count be absent.
     */
    @ApiModelProperty("队列ID")
    private Integer queueId;
    @ApiModelProperty("重新消费次数")
    private Integer reconsumeTimes;
    @ApiModelProperty("行号")
    private Long lineNum;
    /**
     * Boolean wrapper, so omitting it passes null through to the entity rather than false.
     */
    @ApiModelProperty("是否消费成功")
    private Boolean isSuccess;
    /**
     * Stored in the entity's TEXT column; no length check is made on the way.
     */
    @ApiModelProperty("消费失败详情")
    private String failDetail;
}
