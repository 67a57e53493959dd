/*
 * Records one message whose consumption failed. It stores the message key, raw body, consumer
 * group, topic, tag and UUID, together with a failure type code and a handling status, so the
 * failure can be found and dealt with later. JPA maps it to its own table, and the id, audit and
 * tenant columns come from BaseModel. setTypeId returns the entity for chaining, while the other
 * setters return nothing. Equality and hashing start from BaseModel's result, add every field
 * declared here, and compare the body by content.
 */
package com.dortera.yst.core.compensate.model.entity;

import com.dortera.yst.common.annotation.Comment;
import com.dortera.yst.common.base.BaseModel;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.DynamicUpdate;

/**
 * The unique constraint on consumerKey allows at most one failure row per key, so inserting a
 * second row with the same key fails in the database. DynamicUpdate makes Hibernate write only the
 * changed columns, which keeps the large body column out of updates that change nothing but the
 * status.
 */
@Entity
@Table(name = "sys_rocket_mq_consume_fail_log", uniqueConstraints = @UniqueConstraint(columnNames = {"consumerKey"}))
@org.hibernate.annotations.Table(appliesTo = "sys_rocket_mq_consume_fail_log", comment = "架构补偿机制-消费失败记录")
@ApiModel(value = "架构补偿机制-消费失败记录", description = "架构补偿机制-消费失败记录")
@DynamicUpdate
public class SysRocketMqConsumeFailLogDO extends BaseModel implements Serializable{

    // Numeric code for why consumption failed; the annotations describe what each value means, but
    // nothing here checks that a stored value is one of them.
    @ApiModelProperty(value = "消费失败类型；1：消费次数过多，2：业务异常，3：长时间无法消费")
    @Comment("消费失败类型：1：消费次数过多，2：业务异常，3：长时间无法消费,4:其他")
    @Column()
    private Integer typeId;

    // Handling status stored as a string, holding PROCESSED or TO_BE_PROCESSED according to the
    // annotations; no enum or check rules out other values.
    @ApiModelProperty(value = "消费失败是否已处理；PROCESSED：已处理，TO_BE_PROCESSED:待处理")
    @Comment("消费失败是否已处理；PROCESSED：已处理，TO_BE_PROCESSED:待处理")
    @Column()
    private String alreadyDeal;

    @ApiModelProperty(value = "消息体key")
    @Comment("消息体key")
    @Column(length = 64)
    private String consumerKey;

    // Raw message bytes, kept in a LONGBLOB column; the column definition is passed to the schema
    // exactly as written.
    @ApiModelProperty(value = "消息体")
    @Comment(value = "消息体")
    @Column(columnDefinition = "LONGBLOB")
    private byte[]  consumerBoby;

    @ApiModelProperty(value = "消费者组")
    @Comment(value = "消费者组")
    @Column(length = 256)
    private String consumerGroup;

    @ApiModelProperty(value = "消费主题")
    @Comment(value = "消费主题")
    @Column(length = 128)
    private String consumerTopic;

    @ApiModelProperty(value = "消费二级主题")
    @Column(length = 128)
    private String consumerTag;

    @ApiModelProperty(value = "消息UUID")
    @Comment("消息UUID")
    private String messageUuid;

    // Unlike the other setters, this one returns this, so a call such as new
    // SysRocketMqConsumeFailLogDO().setTypeId(2) can be chained into further setup.
    public SysRocketMqConsumeFailLogDO setTypeId(Integer typeId) {
        this.typeId = typeId;
        return this;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public String getAlreadyDeal() {
        return this.alreadyDeal;
    }

    public String getConsumerKey() {
        return this.consumerKey;
    }

    public byte[] getConsumerBoby() {
        return this.consumerBoby;
    }

    public String getConsumerGroup() {
        return this.consumerGroup;
    }

    public String getConsumerTopic() {
        return this.consumerTopic;
    }

    public String getConsumerTag() {
        return this.consumerTag;
    }

    public String getMessageUuid() {
        return this.messageUuid;
    }

    public void setAlreadyDeal(String alreadyDeal) {
        this.alreadyDeal = alreadyDeal;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public void setConsumerBoby(byte[] consumerBoby) {
        this.consumerBoby = consumerBoby;
    }

    public void setConsumerGroup(String consumerGroup) {
        this.consumerGroup = consumerGroup;
    }

    public void setConsumerTopic(String consumerTopic) {
        this.consumerTopic = consumerTopic;
    }

    public void setConsumerTag(String consumerTag) {
        this.consumerTag = consumerTag;
    }

    public void setMessageUuid(String messageUuid) {
        this.messageUuid = messageUuid;
    }

    // Returns false as soon as o is not this type or its canEqual rejects this, which keeps
    // equality symmetric with subclasses that override canEqual. BaseModel's equals must then
    // agree before each field here is compared, and two nulls count as equal.
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SysRocketMqConsumeFailLogDO)) return false;
        final SysRocketMqConsumeFailLogDO other = (SysRocketMqConsumeFailLogDO) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        final Object this$typeId = this.getTypeId();
        final Object other$typeId = other.getTypeId();
        if (this$typeId == null ? other$typeId != null : !this$typeId.equals(other$typeId)) return false;
        final Object this$alreadyDeal = this.getAlreadyDeal();
        final Object other$alreadyDeal = other.getAlreadyDeal();
        if (this$alreadyDeal == null ? other$alreadyDeal != null : !this$alreadyDeal.equals(other$alreadyDeal))
            return false;
        final Object this$consumerKey = this.getConsumerKey();
        final Object other$consumerKey = other.getConsumerKey();
        if (this$consumerKey == null ? other$consumerKey != null : !this$consumerKey.equals(other$consumerKey))
            return false;
        // Compares the body bytes by content, so two separate arrays holding the same bytes are
        // equal, and two null bodies are equal as well.
        if (!java.util.Arrays.equals(this.getConsumerBoby(), other.getConsumerBoby())) return false;
        final Object this$consumerGroup = this.getConsumerGroup();
        final Object other$consumerGroup = other.getConsumerGroup();
        if (this$consumerGroup == null ? other$consumerGroup != null : !this$consumerGroup.equals(other$consumerGroup))
            return false;
        final Object this$consumerTopic = this.getConsumerTopic();
        final Object other$consumerTopic = other.getConsumerTopic();
        if (this$consumerTopic == null ? other$consumerTopic != null : !this$consumerTopic.equals(other$consumerTopic))
            return false;
        final Object this$consumerTag = this.getConsumerTag();
        final Object other$consumerTag = other.getConsumerTag();
        if (this$consumerTag == null ? other$consumerTag != null : !this$consumerTag.equals(other$consumerTag))
            return false;
        final Object this$messageUuid = this.getMessageUuid();
        final Object other$messageUuid = other.getMessageUuid();
        if (this$messageUuid == null ? other$messageUuid != null : !this$messageUuid.equals(other$messageUuid))
            return false;
        return true;
    }

    // A subclass that adds its own fields can override this to refuse equality with plain
    // instances of this class.
    protected boolean canEqual(final Object other) {
        return other instanceof SysRocketMqConsumeFailLogDO;
    }

    // Starts from BaseModel's hash and folds in each field as result * 59 plus that field's hash,
    // using 43 for a null field. For example, with a base hash of 0 and typeId 1 the result
    // becomes 1, and a null alreadyDeal then makes it 1 * 59 + 43 = 102.
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $typeId = this.getTypeId();
        result = result * PRIME + ($typeId == null ? 43 : $typeId.hashCode());
        final Object $alreadyDeal = this.getAlreadyDeal();
        result = result * PRIME + ($alreadyDeal == null ? 43 : $alreadyDeal.hashCode());
        final Object $consumerKey = this.getConsumerKey();
        result = result * PRIME + ($consumerKey == null ? 43 : $consumerKey.hashCode());
        // Arrays.hashCode hashes the body by content, which matches the content comparison in
        // equals, and it gives 0 for a null body.
        result = result * PRIME + java.util.Arrays.hashCode(this.getConsumerBoby());
        final Object $consumerGroup = this.getConsumerGroup();
        result = result * PRIME + ($consumerGroup == null ? 43 : $consumerGroup.hashCode());
        final Object $consumerTopic = this.getConsumerTopic();
        result = result * PRIME + ($consumerTopic == null ? 43 : $consumerTopic.hashCode());
        final Object $consumerTag = this.getConsumerTag();
        result = result * PRIME + ($consumerTag == null ? 43 : $consumerTag.hashCode());
        final Object $messageUuid = this.getMessageUuid();
        result = result * PRIME + ($messageUuid == null ? 43 : $messageUuid.hashCode());
        return result;
    }

    // Prints every byte of the body through Arrays.toString, or null when no body is set, so the
    // string grows with the size of the message.
    public String toString() {
        return "SysRocketMqConsumeFailLogDO(typeId=" + this.getTypeId() + ", alreadyDeal=" + this.getAlreadyDeal() + ", consumerKey=" + this.getConsumerKey() + ", consumerBoby=" + java.util.Arrays.toString(this.getConsumerBoby()) + ", consumerGroup=" + this.getConsumerGroup() + ", consumerTopic=" + this.getConsumerTopic() + ", consumerTag=" + this.getConsumerTag() + ", messageUuid=" + this.getMessageUuid() + ")";
    }
}
