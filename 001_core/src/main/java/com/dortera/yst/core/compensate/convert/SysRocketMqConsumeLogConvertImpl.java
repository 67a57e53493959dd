/*
 * Maps consume-log records between their persisted entity, the client VO and the create and update
 * params, one property at a time. doToVO reads the entity, both its own fields and the ones it
 * inherits, into a VO. createParamToDo and updateParamToDo go the other way and turn the params'
 * text times into LocalDateTime values. The class holds no fields, so one instance can be shared
 * and its methods called in any order.
 */
package com.dortera.yst.core.compensate.convert;

import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeLogDO;
import com.dortera.yst.core.compensate.model.vo.SysRocketMqConsumeLogVO;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogCreateParam;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogUpdateParam;

import java.time.LocalDateTime;

/**
 * Field-by-field implementation of the convert interface. Every method returns null for null input
 * and otherwise returns a newly built object.
 */
public class SysRocketMqConsumeLogConvertImpl implements SysRocketMqConsumeLogConvert {
    /**
     * Copies 24 properties: the ten the entity declares and the fourteen it inherits (id, tenant,
     * remark, creator and modifier ids and names, the two times, delete flag, audit version and
     * the three sec ids). Times are LocalDateTime on both sides, so unlike the param methods
     * nothing here is parsed.
     */
    @Override
    public SysRocketMqConsumeLogVO doToVO(SysRocketMqConsumeLogDO sysRocketMqConsumeLog) {
        if (sysRocketMqConsumeLog == null) {
            return null;
        }

        // Built with the no-arg constructor and filled by setters, so a property present on both
        // entity and VO but left out of this list stays null in the VO.
        SysRocketMqConsumeLogVO sysRocketMqConsumeLogVO = new SysRocketMqConsumeLogVO();

        sysRocketMqConsumeLogVO.setId(sysRocketMqConsumeLog.getId());
        sysRocketMqConsumeLogVO.setTenantId(sysRocketMqConsumeLog.getTenantId());
        sysRocketMqConsumeLogVO.setRemark(sysRocketMqConsumeLog.getRemark());
        sysRocketMqConsumeLogVO.setCreateUserId(sysRocketMqConsumeLog.getCreateUserId());
        sysRocketMqConsumeLogVO.setCreator(sysRocketMqConsumeLog.getCreator());
        // The entity's LocalDateTime goes across as is, because the VO uses the same type and no
        // formatting is needed.
        sysRocketMqConsumeLogVO.setCreateTime(sysRocketMqConsumeLog.getCreateTime());
        sysRocketMqConsumeLogVO.setModifyUserId(sysRocketMqConsumeLog.getModifyUserId());
        sysRocketMqConsumeLogVO.setUpdater(sysRocketMqConsumeLog.getUpdater());
        sysRocketMqConsumeLogVO.setModifyTime(sysRocketMqConsumeLog.getModifyTime());
        // Copied unchanged. The VO describes the flag as 0 for live and 1 for deleted, and this
        // method does not skip deleted rows.
        sysRocketMqConsumeLogVO.setDeleteFlag(sysRocketMqConsumeLog.getDeleteFlag());
        sysRocketMqConsumeLogVO.setAuditDataVersion(sysRocketMqConsumeLog.getAuditDataVersion());
        sysRocketMqConsumeLogVO.setSecBuId(sysRocketMqConsumeLog.getSecBuId());
        sysRocketMqConsumeLogVO.setSecUserId(sysRocketMqConsumeLog.getSecUserId());
        sysRocketMqConsumeLogVO.setSecOuId(sysRocketMqConsumeLog.getSecOuId());
        sysRocketMqConsumeLogVO.setConsumerKey(sysRocketMqConsumeLog.getConsumerKey());
        sysRocketMqConsumeLogVO.setConsumerGroup(sysRocketMqConsumeLog.getConsumerGroup());
        sysRocketMqConsumeLogVO.setConsumerTopic(sysRocketMqConsumeLog.getConsumerTopic());
        sysRocketMqConsumeLogVO.setMessageId(sysRocketMqConsumeLog.getMessageId());
        sysRocketMqConsumeLogVO.setMessageUuid(sysRocketMqConsumeLog.getMessageUuid());
        sysRocketMqConsumeLogVO.setQueueId(sysRocketMqConsumeLog.getQueueId());
        sysRocketMqConsumeLogVO.setReconsumeTimes(sysRocketMqConsumeLog.getReconsumeTimes());
        sysRocketMqConsumeLogVO.setLineNum(sysRocketMqConsumeLog.getLineNum());
        // A null Boolean stays null; nothing here turns a missing value into false.
        sysRocketMqConsumeLogVO.setIsSuccess(sysRocketMqConsumeLog.getIsSuccess());
        // The full text from the TEXT column is passed through without truncation.
        sysRocketMqConsumeLogVO.setFailDetail(sysRocketMqConsumeLog.getFailDetail());

        return sysRocketMqConsumeLogVO;
    }

    /**
     * Builds a new entity from create input. The text timestamps must be ISO local date-time
     * (e.g. 2024-01-01T08:00:00); a bad value throws DateTimeParseException, null leaves the field
     * unset. A given id is copied as is.
     */
    @Override
    public SysRocketMqConsumeLogDO createParamToDo(SysRocketMqConsumeLogCreateParam sysRocketMqConsumeLogCreateParam) {
        if (sysRocketMqConsumeLogCreateParam == null) {
            return null;
        }

        SysRocketMqConsumeLogDO sysRocketMqConsumeLogDO = new SysRocketMqConsumeLogDO();

        sysRocketMqConsumeLogDO.setId(sysRocketMqConsumeLogCreateParam.getId());
        sysRocketMqConsumeLogDO.setTenantId(sysRocketMqConsumeLogCreateParam.getTenantId());
        sysRocketMqConsumeLogDO.setRemark(sysRocketMqConsumeLogCreateParam.getRemark());
        sysRocketMqConsumeLogDO.setCreateUserId(sysRocketMqConsumeLogCreateParam.getCreateUserId());
        sysRocketMqConsumeLogDO.setCreator(sysRocketMqConsumeLogCreateParam.getCreator());
        // Parsed only when present. LocalDateTime.parse uses the ISO local format, so
        // 2024-01-01T08:00:00 becomes 2024-01-01T08:00. The value 2024-01-01 08:00:00, with a
        // space instead of T, throws, and the whole conversion fails with no entity returned.
        if (sysRocketMqConsumeLogCreateParam.getCreateTime() != null) {
            sysRocketMqConsumeLogDO.setCreateTime(LocalDateTime.parse(sysRocketMqConsumeLogCreateParam.getCreateTime()));
        }
        sysRocketMqConsumeLogDO.setModifyUserId(sysRocketMqConsumeLogCreateParam.getModifyUserId());
        sysRocketMqConsumeLogDO.setUpdater(sysRocketMqConsumeLogCreateParam.getUpdater());
        // modifyTime follows the same rule. A create call that omits it leaves the entity's
        // modifyTime null rather than copying the create time into it.
        if (sysRocketMqConsumeLogCreateParam.getModifyTime() != null) {
            sysRocketMqConsumeLogDO.setModifyTime(LocalDateTime.parse(sysRocketMqConsumeLogCreateParam.getModifyTime()));
        }
        // Copied even when null, so a null here reaches the entity as a null flag, not as 0.
        sysRocketMqConsumeLogDO.setDeleteFlag(sysRocketMqConsumeLogCreateParam.getDeleteFlag());
        sysRocketMqConsumeLogDO.setAuditDataVersion(sysRocketMqConsumeLogCreateParam.getAuditDataVersion());
        sysRocketMqConsumeLogDO.setSecBuId(sysRocketMqConsumeLogCreateParam.getSecBuId());
        sysRocketMqConsumeLogDO.setSecUserId(sysRocketMqConsumeLogCreateParam.getSecUserId());
        sysRocketMqConsumeLogDO.setSecOuId(sysRocketMqConsumeLogCreateParam.getSecOuId());
        sysRocketMqConsumeLogDO.setConsumerKey(sysRocketMqConsumeLogCreateParam.getConsumerKey());
        sysRocketMqConsumeLogDO.setConsumerGroup(sysRocketMqConsumeLogCreateParam.getConsumerGroup());
        sysRocketMqConsumeLogDO.setConsumerTopic(sysRocketMqConsumeLogCreateParam.getConsumerTopic());
        sysRocketMqConsumeLogDO.setMessageId(sysRocketMqConsumeLogCreateParam.getMessageId());
        sysRocketMqConsumeLogDO.setMessageUuid(sysRocketMqConsumeLogCreateParam.getMessageUuid());
        sysRocketMqConsumeLogDO.setQueueId(sysRocketMqConsumeLogCreateParam.getQueueId());
        sysRocketMqConsumeLogDO.setReconsumeTimes(sysRocketMqConsumeLogCreateParam.getReconsumeTimes());
        sysRocketMqConsumeLogDO.setLineNum(sysRocketMqConsumeLogCreateParam.getLineNum());
        sysRocketMqConsumeLogDO.setIsSuccess(sysRocketMqConsumeLogCreateParam.getIsSuccess());
        // failDetail is copied whole. The entity gives it a TEXT column rather than a length like
        // the key and topic columns.
        sysRocketMqConsumeLogDO.setFailDetail(sysRocketMqConsumeLogCreateParam.getFailDetail());

        // The returned entity is new and not yet persisted; saving it is up to the caller.
        return sysRocketMqConsumeLogDO;
    }

    /**
     * Returns a fresh entity rather than changing an existing one, so any field that is null in
     * the param is also null in the result. Times are parsed as in createParamToDo.
     */
    @Override
    public SysRocketMqConsumeLogDO updateParamToDo(SysRocketMqConsumeLogUpdateParam sysRocketMqConsumeLogUpdateParam) {
        if (sysRocketMqConsumeLogUpdateParam == null) {
            return null;
        }

        SysRocketMqConsumeLogDO sysRocketMqConsumeLogDO = new SysRocketMqConsumeLogDO();

        sysRocketMqConsumeLogDO.setId(sysRocketMqConsumeLogUpdateParam.getId());
        sysRocketMqConsumeLogDO.setTenantId(sysRocketMqConsumeLogUpdateParam.getTenantId());
        sysRocketMqConsumeLogDO.setRemark(sysRocketMqConsumeLogUpdateParam.getRemark());
        sysRocketMqConsumeLogDO.setCreateUserId(sysRocketMqConsumeLogUpdateParam.getCreateUserId());
        sysRocketMqConsumeLogDO.setCreator(sysRocketMqConsumeLogUpdateParam.getCreator());
        if (sysRocketMqConsumeLogUpdateParam.getCreateTime() != null) {
            sysRocketMqConsumeLogDO.setCreateTime(LocalDateTime.parse(sysRocketMqConsumeLogUpdateParam.getCreateTime()));
        }
        sysRocketMqConsumeLogDO.setModifyUserId(sysRocketMqConsumeLogUpdateParam.getModifyUserId());
        sysRocketMqConsumeLogDO.setUpdater(sysRocketMqConsumeLogUpdateParam.getUpdater());
        // modifyTime is only what the caller sent. This method does not stamp the current time, so
        // an update param without modifyTime yields an entity whose modifyTime is null.
        if (sysRocketMqConsumeLogUpdateParam.getModifyTime() != null) {
            sysRocketMqConsumeLogDO.setModifyTime(LocalDateTime.parse(sysRocketMqConsumeLogUpdateParam.getModifyTime()));
        }
        // The update param has no default for deleteFlag, so an omitted flag gives a null flag on
        // the entity, unlike the create path, where the param starts at 0.
        sysRocketMqConsumeLogDO.setDeleteFlag(sysRocketMqConsumeLogUpdateParam.getDeleteFlag());
        sysRocketMqConsumeLogDO.setAuditDataVersion(sysRocketMqConsumeLogUpdateParam.getAuditDataVersion());
        sysRocketMqConsumeLogDO.setSecBuId(sysRocketMqConsumeLogUpdateParam.getSecBuId());
        sysRocketMqConsumeLogDO.setSecUserId(sysRocketMqConsumeLogUpdateParam.getSecUserId());
        sysRocketMqConsumeLogDO.setSecOuId(sysRocketMqConsumeLogUpdateParam.getSecOuId());
        sysRocketMqConsumeLogDO.setConsumerKey(sysRocketMqConsumeLogUpdateParam.getConsumerKey());
        sysRocketMqConsumeLogDO.setConsumerGroup(sysRocketMqConsumeLogUpdateParam.getConsumerGroup());
        sysRocketMqConsumeLogDO.setConsumerTopic(sysRocketMqConsumeLogUpdateParam.getConsumerTopic());
        sysRocketMqConsumeLogDO.setMessageId(sysRocketMqConsumeLogUpdateParam.getMessageId());
        sysRocketMqConsumeLogDO.setMessageUuid(sysRocketMqConsumeLogUpdateParam.getMessageUuid());
        sysRocketMqConsumeLogDO.setQueueId(sysRocketMqConsumeLogUpdateParam.getQueueId());
        // reconsumeTimes is taken from the caller as sent; it is not incremented here.
        sysRocketMqConsumeLogDO.setReconsumeTimes(sysRocketMqConsumeLogUpdateParam.getReconsumeTimes());
        sysRocketMqConsumeLogDO.setLineNum(sysRocketMqConsumeLogUpdateParam.getLineNum());
        sysRocketMqConsumeLogDO.setIsSuccess(sysRocketMqConsumeLogUpdateParam.getIsSuccess());
        sysRocketMqConsumeLogDO.setFailDetail(sysRocketMqConsumeLogUpdateParam.getFailDetail());

        return sysRocketMqConsumeLogDO;
    }
}
