package com.dortera.yst.core.compensate.repo;

import com.dortera.yst.core.common.BaseRepoProc;
import com.dortera.yst.core.compensate.model.entity.QSysRocketMqConsumeLogDO;
import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeLogDO;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogQueryParam;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.Predicate;

import org.springframework.stereotype.Component;

/**
 * Querydsl helpers for consume records.
 */
@Component
public class SysRocketMqConsumeLogRepoProc extends BaseRepoProc<SysRocketMqConsumeLogDO> {

    private static final QSysRocketMqConsumeLogDO Q_DO = QSysRocketMqConsumeLogDO.sysRocketMqConsumeLogDO;

    public SysRocketMqConsumeLogRepoProc() {
        super(Q_DO);
    }

    /**
     * ANDs an exact match for each non-null (strings: non-blank) filter. Never returns null, so the
     * result is safe for the repository's findAll: with no filter it matches every row.
     */
    public Predicate where(SysRocketMqConsumeLogQueryParam param) {
        if (param == null) {
            return new BooleanBuilder();
        }
        return new BooleanBuilder(PredicateBuilder.builder()
                .andOnNotBlank(param.getConsumerKey(), () -> Q_DO.consumerKey.eq(param.getConsumerKey()))
                .andOnNotBlank(param.getConsumerTopic(), () -> Q_DO.consumerTopic.eq(param.getConsumerTopic()))
                .andOnNotBlank(param.getConsumerGroup(), () -> Q_DO.consumerGroup.eq(param.getConsumerGroup()))
                .andOnNotBlank(param.getMessageId(), () -> Q_DO.messageId.eq(param.getMessageId()))
                .andOnNotNull(param.getIsSuccess(), () -> Q_DO.isSuccess.eq(param.getIsSuccess()))
                .andOnNotNull(param.getDeleteFlag(), () -> Q_DO.deleteFlag.eq(param.getDeleteFlag()))
                .build());
    }
}
