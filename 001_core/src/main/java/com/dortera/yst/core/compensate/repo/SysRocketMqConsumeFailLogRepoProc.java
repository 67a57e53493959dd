package com.dortera.yst.core.compensate.repo;

import com.dortera.yst.core.common.BaseRepoProc;
import com.dortera.yst.core.compensate.model.entity.QSysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.model.vo.SysRocketMqConsumeFailLogVO;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeFailLogQueryParam;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.Projections;
import com.querydsl.jpa.impl.JPAQuery;

import org.springframework.stereotype.Component;

/**
 * Querydsl helpers for consume-failure records.
 */
@Component
public class SysRocketMqConsumeFailLogRepoProc extends BaseRepoProc<SysRocketMqConsumeFailLogDO> {

    private static final QSysRocketMqConsumeFailLogDO Q_DO = QSysRocketMqConsumeFailLogDO.sysRocketMqConsumeFailLogDO;

    public SysRocketMqConsumeFailLogRepoProc() {
        super(Q_DO);
    }

    /**
     * ANDs an exact match for each non-null (strings: non-blank) filter; customConsumerTopic and
     * consumerTag (the topic and tag a resent message gets) are not filters. Never returns null, so
     * the result is safe for the repository's findAll: with no filter it is an empty builder, which
     * matches every row.
     */
    public Predicate where(SysRocketMqConsumeFailLogQueryParam param) {
        if (param == null) {
            return new BooleanBuilder();
        }
        return new BooleanBuilder(PredicateBuilder.builder()
                .andOnNotBlank(param.getConsumerKey(), () -> Q_DO.consumerKey.eq(param.getConsumerKey()))
                .andOnNotBlank(param.getConsumerTopic(), () -> Q_DO.consumerTopic.eq(param.getConsumerTopic()))
                .andOnNotBlank(param.getConsumerGroup(), () -> Q_DO.consumerGroup.eq(param.getConsumerGroup()))
                .andOnNotNull(param.getDeleteFlag(), () -> Q_DO.deleteFlag.eq(param.getDeleteFlag()))
                .build());
    }

    /**
     * Query projecting rows onto the VO (consumerBobyString is left unset). A non-null param adds
     * where(param); with null the caller adds its own conditions.
     */
    public JPAQuery<SysRocketMqConsumeFailLogVO> select(SysRocketMqConsumeFailLogQueryParam param) {
        JPAQuery<SysRocketMqConsumeFailLogVO> query = jpaQueryFactory.select(Projections.bean(SysRocketMqConsumeFailLogVO.class,
                Q_DO.id, Q_DO.tenantId, Q_DO.remark, Q_DO.createUserId, Q_DO.creator, Q_DO.createTime,
                Q_DO.modifyUserId, Q_DO.updater, Q_DO.modifyTime, Q_DO.deleteFlag, Q_DO.auditDataVersion,
                Q_DO.secBuId, Q_DO.secUserId, Q_DO.secOuId, Q_DO.typeId, Q_DO.alreadyDeal, Q_DO.consumerKey,
                Q_DO.consumerBoby, Q_DO.consumerGroup, Q_DO.consumerTopic, Q_DO.consumerTag, Q_DO.messageUuid))
                .from(Q_DO);
        if (param != null) {
            query.where(where(param));
        }
        return query;
    }
}
