/*
 * Gives typed Querydsl paths for building queries against the consume-failure log entity, so
 * filters on fields such as the topic or the handling status are checked at compile time instead
 * of being written as strings. Paths for fields declared on the entity itself are created here by
 * property name. Audit and tenant fields come from the shared base-model query type held in _super
 * and are exposed again under the same names. The static instance is the default query root, and
 * the constructors make further aliases or nested paths.
 */
package com.dortera.yst.core.compensate.model.entity;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.ArrayPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QSysRocketMqConsumeFailLogDO is a Querydsl query type for SysRocketMqConsumeFailLogDO
 */
public class QSysRocketMqConsumeFailLogDO extends EntityPathBase<SysRocketMqConsumeFailLogDO> {

    private static final long serialVersionUID = -587855642L;

    /**
     * Default root alias, named by the variable string passed to forVariable; a second independent
     * alias, as in a self-join, needs a new instance made with a different name.
     */
    public static final QSysRocketMqConsumeFailLogDO sysRocketMqConsumeFailLogDO = new QSysRocketMqConsumeFailLogDO("sysRocketMqConsumeFailLogDO");

    /**
     * Built with this as its parent, so the inherited paths below are rooted at this entity's
     * alias rather than at a separate one.
     */
    public final com.dortera.yst.common.base.QBaseModel _super = new com.dortera.yst.common.base.QBaseModel(this);

    public final StringPath alreadyDeal = createString("alreadyDeal");

    //inherited
    public final NumberPath<Integer> auditDataVersion = _super.auditDataVersion;

    /**
     * Array path over the raw byte payload; the property name string must match the entity field
     * exactly, including its spelling, or Querydsl cannot resolve the path.
     */
    public final ArrayPath<byte[], Byte> consumerBoby = createArray("consumerBoby", byte[].class);

    public final StringPath consumerGroup = createString("consumerGroup");

    public final StringPath consumerKey = createString("consumerKey");

    public final StringPath consumerTag = createString("consumerTag");

    public final StringPath consumerTopic = createString("consumerTopic");

    //inherited
    public final DateTimePath<java.time.LocalDateTime> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> createUserId = _super.createUserId;

    //inherited
    public final StringPath creator = _super.creator;

    //inherited
    public final NumberPath<Integer> deleteFlag = _super.deleteFlag;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath messageUuid = createString("messageUuid");

    //inherited
    public final DateTimePath<java.time.LocalDateTime> modifyTime = _super.modifyTime;

    //inherited
    public final NumberPath<Long> modifyUserId = _super.modifyUserId;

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

    public final NumberPath<Integer> typeId = createNumber("typeId", Integer.class);

    //inherited
    public final StringPath updater = _super.updater;

    public QSysRocketMqConsumeFailLogDO(String variable) {
        super(SysRocketMqConsumeFailLogDO.class, PathMetadataFactory.forVariable(variable));
    }

    public QSysRocketMqConsumeFailLogDO(Path<? extends SysRocketMqConsumeFailLogDO> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSysRocketMqConsumeFailLogDO(PathMetadata metadata) {
        super(SysRocketMqConsumeFailLogDO.class, metadata);
    }

}
