/*
 * Provides Querydsl paths for the per-attempt consume log entity, whose queryable columns cover
 * the message identity, queue position, retry count, success flag and failure detail.
 * Entity-specific paths are created from property names. Audit, tenant and deletion fields reuse
 * the paths of the base-model query type in _super, so both sets resolve under one alias. Code
 * queries through the static instance or through a new instance built by one of the three
 * constructors.
 */
package com.dortera.yst.core.compensate.model.entity;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QSysRocketMqConsumeLogDO is a Querydsl query type for SysRocketMqConsumeLogDO
 */
public class QSysRocketMqConsumeLogDO extends EntityPathBase<SysRocketMqConsumeLogDO> {

    private static final long serialVersionUID = -752640028L;

    /**
     * Shared default alias; a query that needs this entity twice must create a second instance
     * with a different variable name.
     */
    public static final QSysRocketMqConsumeLogDO sysRocketMqConsumeLogDO = new QSysRocketMqConsumeLogDO("sysRocketMqConsumeLogDO");

    public final com.dortera.yst.common.base.QBaseModel _super = new com.dortera.yst.common.base.QBaseModel(this);

    //inherited
    public final NumberPath<Integer> auditDataVersion = _super.auditDataVersion;

    public final StringPath consumerGroup = createString("consumerGroup");

    public final StringPath consumerKey = createString("consumerKey");

    public final StringPath consumerTopic = createString("consumerTopic");

    //inherited
    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> createUserId = _super.createUserId;

    //inherited
    public final StringPath creator = _super.creator;

    //inherited
    public final NumberPath<Integer> deleteFlag = _super.deleteFlag;

    public final StringPath failDetail = createString("failDetail");

    //inherited
    public final NumberPath<Long> id = _super.id;

    /**
     * Boolean path, so success filters are written as isTrue or isFalse rather than as string
     * comparisons.
     */
    public final BooleanPath isSuccess = createBoolean("isSuccess");

    public final NumberPath<Long> lineNum = createNumber("lineNum", Long.class);

    public final StringPath messageId = createString("messageId");

    public final StringPath messageUuid = createString("messageUuid");

    //inherited
    public final DateTimePath<java.time.LocalDateTime> modifyTime = _super.modifyTime;

    //inherited
    public final NumberPath<Long> modifyUserId = _super.modifyUserId;

    public final NumberPath<Integer> queueId = createNumber("queueId", Integer.class);

    /**
     * Integer path that allows numeric comparisons in a query, for example reconsumeTimes greater
     * than 3.
     */
    public final NumberPath<Integer> reconsumeTimes = createNumber("reconsumeTimes", Integer.class);

    //inherited
    public final StringPath remark = _super.remark;

    //inherited
    public final NumberPath<Long> secBuId = _super.secBuId;

    //inherited
    public final NumberPath<Long> secOuId = _super.secOuId;

    //inherited
    public final NumberPath<Long> secUserId = _super.secUserId;

    //inherited
    public final NumberPath<Long> tenantId = _super.tenantId;

    //inherited
    public final StringPath updater = _super.updater;

    public QSysRocketMqConsumeLogDO(String variable) {
        super(SysRocketMqConsumeLogDO.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Copies the type and metadata of an existing path, which lets another alias of the same
     * entity be used through this typed form.
     */
    public QSysRocketMqConsumeLogDO(Path<? extends SysRocketMqConsumeLogDO> path) {
        super(path.getType(), path.getMetadata());
    }

    /**
     * Used when this entity appears beneath a parent path; the metadata carries that parent.
     */
    public QSysRocketMqConsumeLogDO(PathMetadata metadata) {
        super(SysRocketMqConsumeLogDO.class, metadata);
    }

}
