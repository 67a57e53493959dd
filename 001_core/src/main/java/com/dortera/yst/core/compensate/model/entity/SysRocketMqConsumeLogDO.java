/*
 * JPA entity for the sys_rocket_mq_consume_log table. For a consumed message it records the key,
 * consumer group, topic, message id and uuid, queue, retry count, outcome and failure text.
 * Hibernate's DynamicUpdate limits each UPDATE to the columns that changed. equals, hashCode and
 * toString are hand-written: the first two fold in BaseModel's state through super, and toString
 * does not.
 */
package com.dortera.yst.core.compensate.model.entity;

import com.dortera.yst.common.annotation.Comment;
import com.dortera.yst.common.base.BaseModel;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;

/**
 * One row per consumed message. The id and the audit columns come from BaseModel.
 */
@Entity
@Table(name = "sys_rocket_mq_consume_log")
@org.hibernate.annotations.Table(appliesTo = "sys_rocket_mq_consume_log", comment = "架构补偿机制-消费记录")
@ApiModel(value = "架构补偿机制-消费记录", description = "架构补偿机制-消费记录")
@DynamicUpdate
public class SysRocketMqConsumeLogDO extends BaseModel implements Serializable {

    /**
     * Each string column sets its own length: 64 here, 256 for the group, and 128 for the topic
     * and message id. The params and VO carry no such limit, so an over-long value passes
     * conversion unchanged and meets the limit only at the column.
     */
    @ApiModelProperty(value = "消息体key")
    @Comment("消息体key")
    @Column(length = 64)
    private String consumerKey;

    @ApiModelProperty(value = "消费者组")
    @Comment("消费者组")
    @Column(length = 256)
    private String consumerGroup;

    @ApiModelProperty(value = "消费主题")
    @Comment("消费主题")
    @Column(length = 128)
    private String consumerTopic;

    @ApiModelProperty(value = "消息ID")
    @Comment("消息ID")
    @Column(length = 128)
    private String messageId;

    @ApiModelProperty(value = "消息UUID")
    @Comment("消息UUID")
    private String messageUuid;

    /**
     * The numeric columns use wrapper types, so a missing queue id, retry count or line number is
     * stored as null rather than 0.
     */
    @ApiModelProperty(value = "队列ID")
    @Comment("队列ID")
    @Column()
    private Integer queueId;

    @ApiModelProperty(value = "重新消费次数")
    @Comment("重新消费次数")
    @Column()
    private Integer reconsumeTimes;

    @ApiModelProperty(value = "行号")
    @Comment("行号")
    @Column()
    private Long lineNum;

    // The property is named isSuccess, so its accessors are getIsSuccess and setIsSuccess.
    @ApiModelProperty(value = "是否消费成功")
    @Comment("是否消费成功")
    @Column()
    private Boolean isSuccess;

    /**
     * The TEXT column definition means the failure detail is not bound by a length attribute.
     */
    @ApiModelProperty(value = "消费失败详情")
    @Comment("消费失败详情")
    @Column(columnDefinition = "TEXT")
    private String failDetail;

    public String getConsumerKey() {
        return this.consumerKey;
    }

    public String getConsumerGroup() {
        return this.consumerGroup;
    }

    public String getConsumerTopic() {
        return this.consumerTopic;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public String getMessageUuid() {
        return this.messageUuid;
    }

    public Integer getQueueId() {
        return this.queueId;
    }

    public Integer getReconsumeTimes() {
        return this.reconsumeTimes;
    }

    public Long getLineNum() {
        return this.lineNum;
    }

    /**
     * Returns the Boolean itself; unboxing a null result into a boolean throws
     * NullPointerException.
     */
    public Boolean getIsSuccess() {
        return this.isSuccess;
    }

    public String getFailDetail() {
        return this.failDetail;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public void setConsumerGroup(String consumerGroup) {
        this.consumerGroup = consumerGroup;
    }

    public void setConsumerTopic(String consumerTopic) {
        this.consumerTopic = consumerTopic;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageUuid(String messageUuid) {
        this.messageUuid = messageUuid;
    }

    public void setQueueId(Integer queueId) {
        this.queueId = queueId;
    }

    public void setReconsumeTimes(Integer reconsumeTimes) {
        this.reconsumeTimes = reconsumeTimes;
    }

    public void setLineNum(Long lineNum) {
        this.lineNum = lineNum;
    }

    public void setIsSuccess(Boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setFailDetail(String failDetail) {
        this.failDetail = failDetail;
    }

    // BaseModel state first through super.equals, then every field declared here.
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SysRocketMqConsumeLogDO)) return false;
        final SysRocketMqConsumeLogDO other = (SysRocketMqConsumeLogDO) o;
        // Asking other.canEqual(this) keeps equals symmetric when a subclass overrides canEqual to
        // reject plain instances.
        if (!other.canEqual(this) || !super.equals(o)) return false;
        return Objects.equals(consumerKey, other.consumerKey) && Objects.equals(consumerGroup, other.consumerGroup)
                && Objects.equals(consumerTopic, other.consumerTopic) && Objects.equals(messageId, other.messageId)
                && Objects.equals(messageUuid, other.messageUuid) && Objects.equals(queueId, other.queueId)
                && Objects.equals(reconsumeTimes, other.reconsumeTimes) && Objects.equals(lineNum, other.lineNum)
                && Objects.equals(isSuccess, other.isSuccess) && Objects.equals(failDetail, other.failDetail);
    }

    /**
     * A subclass that adds fields to equals should override this too; otherwise a parent and a
     * child instance could compare equal in one direction only.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SysRocketMqConsumeLogDO;
    }

    @Override
    public int hashCode() {
        // Mixes BaseModel's hash with the ten declared fields, the same state equals compares, so
        // equal objects hash alike. For example, with a super.hashCode() of 1 the result is 59
        // plus the fields' combined hash, and int overflow simply wraps.
        return 59 * super.hashCode() + Objects.hash(consumerKey, consumerGroup, consumerTopic, messageId, messageUuid,
                queueId, reconsumeTimes, lineNum, isSuccess, failDetail);
    }

    @Override
    public String toString() {
        // Lists only the ten declared fields, not id or the audit columns. It prints failDetail in
        // full, so a long failure text makes a long string.
        return "SysRocketMqConsumeLogDO(consumerKey=" + consumerKey + ", consumerGroup=" + consumerGroup
                + ", consumerTopic=" + consumerTopic + ", messageId=" + messageId + ", messageUuid=" + messageUuid
                + ", queueId=" + queueId + ", reconsumeTimes=" + reconsumeTimes + ", lineNum=" + lineNum
                + ", isSuccess=" + isSuccess + ", failDetail=" + failDetail + ")";
    }
}
