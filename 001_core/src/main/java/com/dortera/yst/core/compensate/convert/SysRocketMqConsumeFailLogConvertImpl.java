/*
 * Implements the three conversions of SysRocketMqConsumeFailLogConvert by copying fields one by
 * one: an entity becomes a view object, and a create or update parameter becomes a fresh entity.
 * Each method returns null for null input; otherwise it allocates a new target and copies each
 * listed property through getters and setters. The payload byte array is copied rather than
 * shared, and the two timestamp strings on the parameters are parsed into LocalDateTime values.
 * The class has no fields, so one instance can serve any number of calls without shared state.
 */
package com.dortera.yst.core.compensate.convert;

import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.model.vo.SysRocketMqConsumeFailLogVO;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeFailLogCreateParam;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeFailLogUpdateParam;

import java.time.LocalDateTime;
import java.util.Arrays;

public class SysRocketMqConsumeFailLogConvertImpl implements SysRocketMqConsumeFailLogConvert {
    /**
     * Copies the entity's identity, status, message-routing and audit properties into a new VO.
     * consumerBobyString is never set here, which matches the ignore rule on the interface, so it
     * keeps whatever default the VO gives it.
     */
    @Override
    public SysRocketMqConsumeFailLogVO doToVO(SysRocketMqConsumeFailLogDO sysRocketMqConsumeFailLog) {
        // A null entity yields a null VO rather than an empty one, so callers that map lookup
        // results must check for null.
        if (sysRocketMqConsumeFailLog == null) {
            return null;
        }

        SysRocketMqConsumeFailLogVO sysRocketMqConsumeFailLogVO = new SysRocketMqConsumeFailLogVO();

        sysRocketMqConsumeFailLogVO.setId(sysRocketMqConsumeFailLog.getId());
        sysRocketMqConsumeFailLogVO.setTypeId(sysRocketMqConsumeFailLog.getTypeId());
        sysRocketMqConsumeFailLogVO.setAlreadyDeal(sysRocketMqConsumeFailLog.getAlreadyDeal());
        sysRocketMqConsumeFailLogVO.setConsumerKey(sysRocketMqConsumeFailLog.getConsumerKey());
        // The body array is cloned at full length with Arrays.copyOf, so later writes to the VO's
        // array do not change the entity's bytes, and the reverse holds too. A zero-length array
        // becomes a new zero-length array, while null skips the setter and leaves the VO field at
        // its default.
        byte[] consumerBoby = sysRocketMqConsumeFailLog.getConsumerBoby();
        if (consumerBoby != null) {
            sysRocketMqConsumeFailLogVO.setConsumerBoby(Arrays.copyOf(consumerBoby, consumerBoby.length));
        }
        sysRocketMqConsumeFailLogVO.setConsumerTag(sysRocketMqConsumeFailLog.getConsumerTag());
        sysRocketMqConsumeFailLogVO.setConsumerGroup(sysRocketMqConsumeFailLog.getConsumerGroup());
        sysRocketMqConsumeFailLogVO.setConsumerTopic(sysRocketMqConsumeFailLog.getConsumerTopic());
        sysRocketMqConsumeFailLogVO.setTenantId(sysRocketMqConsumeFailLog.getTenantId());
        sysRocketMqConsumeFailLogVO.setRemark(sysRocketMqConsumeFailLog.getRemark());
        sysRocketMqConsumeFailLogVO.setCreateUserId(sysRocketMqConsumeFailLog.getCreateUserId());
        sysRocketMqConsumeFailLogVO.setCreator(sysRocketMqConsumeFailLog.getCreator());
        sysRocketMqConsumeFailLogVO.setCreateTime(sysRocketMqConsumeFailLog.getCreateTime());
        sysRocketMqConsumeFailLogVO.setModifyUserId(sysRocketMqConsumeFailLog.getModifyUserId());
        sysRocketMqConsumeFailLogVO.setUpdater(sysRocketMqConsumeFailLog.getUpdater());
        sysRocketMqConsumeFailLogVO.setModifyTime(sysRocketMqConsumeFailLog.getModifyTime());
        sysRocketMqConsumeFailLogVO.setDeleteFlag(sysRocketMqConsumeFailLog.getDeleteFlag());
        sysRocketMqConsumeFailLogVO.setAuditDataVersion(sysRocketMqConsumeFailLog.getAuditDataVersion());
        sysRocketMqConsumeFailLogVO.setSecBuId(sysRocketMqConsumeFailLog.getSecBuId());
        sysRocketMqConsumeFailLogVO.setSecUserId(sysRocketMqConsumeFailLog.getSecUserId());
        sysRocketMqConsumeFailLogVO.setSecOuId(sysRocketMqConsumeFailLog.getSecOuId());

        return sysRocketMqConsumeFailLogVO;
    }

    /**
     * Builds a new entity from a create request and copies every listed property, messageUuid
     * included. It assigns no id or audit values of its own, so whatever the param holds, nulls
     * included, lands in the entity.
     */
    @Override
    public SysRocketMqConsumeFailLogDO createParamToDo(SysRocketMqConsumeFailLogCreateParam sysRocketMqConsumeFailLogCreateParam) {
        if (sysRocketMqConsumeFailLogCreateParam == null) {
            return null;
        }

        SysRocketMqConsumeFailLogDO sysRocketMqConsumeFailLogDO = new SysRocketMqConsumeFailLogDO();

        sysRocketMqConsumeFailLogDO.setId(sysRocketMqConsumeFailLogCreateParam.getId());
        sysRocketMqConsumeFailLogDO.setTenantId(sysRocketMqConsumeFailLogCreateParam.getTenantId());
        sysRocketMqConsumeFailLogDO.setRemark(sysRocketMqConsumeFailLogCreateParam.getRemark());
        sysRocketMqConsumeFailLogDO.setCreateUserId(sysRocketMqConsumeFailLogCreateParam.getCreateUserId());
        sysRocketMqConsumeFailLogDO.setCreator(sysRocketMqConsumeFailLogCreateParam.getCreator());
        // The param carries its times as strings. LocalDateTime.parse expects the ISO local
        // date-time form with a 'T' between the date and the time, so a value with a space
        // separator or an offset suffix throws DateTimeParseException and no entity is returned. A
        // null string skips parsing and leaves createTime unset.
        if (sysRocketMqConsumeFailLogCreateParam.getCreateTime() != null) {
            sysRocketMqConsumeFailLogDO.setCreateTime(LocalDateTime.parse(sysRocketMqConsumeFailLogCreateParam.getCreateTime()));
        }
        sysRocketMqConsumeFailLogDO.setModifyUserId(sysRocketMqConsumeFailLogCreateParam.getModifyUserId());
        sysRocketMqConsumeFailLogDO.setUpdater(sysRocketMqConsumeFailLogCreateParam.getUpdater());
        // modifyTime follows the same rules as createTime: a null string is skipped, and any other
        // value must be in ISO local date-time form.
        if (sysRocketMqConsumeFailLogCreateParam.getModifyTime() != null) {
            sysRocketMqConsumeFailLogDO.setModifyTime(LocalDateTime.parse(sysRocketMqConsumeFailLogCreateParam.getModifyTime()));
        }
        sysRocketMqConsumeFailLogDO.setDeleteFlag(sysRocketMqConsumeFailLogCreateParam.getDeleteFlag());
        sysRocketMqConsumeFailLogDO.setAuditDataVersion(sysRocketMqConsumeFailLogCreateParam.getAuditDataVersion());
        sysRocketMqConsumeFailLogDO.setSecBuId(sysRocketMqConsumeFailLogCreateParam.getSecBuId());
        sysRocketMqConsumeFailLogDO.setSecUserId(sysRocketMqConsumeFailLogCreateParam.getSecUserId());
        sysRocketMqConsumeFailLogDO.setSecOuId(sysRocketMqConsumeFailLogCreateParam.getSecOuId());
        sysRocketMqConsumeFailLogDO.setTypeId(sysRocketMqConsumeFailLogCreateParam.getTypeId());
        sysRocketMqConsumeFailLogDO.setAlreadyDeal(sysRocketMqConsumeFailLogCreateParam.getAlreadyDeal());
        sysRocketMqConsumeFailLogDO.setConsumerKey(sysRocketMqConsumeFailLogCreateParam.getConsumerKey());
        // Uses the same defensive copy as doToVO, so the entity does not share the request's byte
        // array.
        byte[] consumerBoby = sysRocketMqConsumeFailLogCreateParam.getConsumerBoby();
        if (consumerBoby != null) {
            sysRocketMqConsumeFailLogDO.setConsumerBoby(Arrays.copyOf(consumerBoby, consumerBoby.length));
        }
        sysRocketMqConsumeFailLogDO.setConsumerGroup(sysRocketMqConsumeFailLogCreateParam.getConsumerGroup());
        sysRocketMqConsumeFailLogDO.setConsumerTopic(sysRocketMqConsumeFailLogCreateParam.getConsumerTopic());
        sysRocketMqConsumeFailLogDO.setConsumerTag(sysRocketMqConsumeFailLogCreateParam.getConsumerTag());
        sysRocketMqConsumeFailLogDO.setMessageUuid(sysRocketMqConsumeFailLogCreateParam.getMessageUuid());

        return sysRocketMqConsumeFailLogDO;
    }

    /**
     * Produces a new entity rather than changing a stored one. Every listed property is copied,
     * including those the request leaves empty, so a null in the param becomes a null in the
     * entity and merging with existing data is left to the caller.
     */
    @Override
    public SysRocketMqConsumeFailLogDO updateParamToDo(SysRocketMqConsumeFailLogUpdateParam sysRocketMqConsumeFailLogUpdateParam) {
        if (sysRocketMqConsumeFailLogUpdateParam == null) {
            return null;
        }

        SysRocketMqConsumeFailLogDO sysRocketMqConsumeFailLogDO = new SysRocketMqConsumeFailLogDO();

        sysRocketMqConsumeFailLogDO.setId(sysRocketMqConsumeFailLogUpdateParam.getId());
        sysRocketMqConsumeFailLogDO.setTenantId(sysRocketMqConsumeFailLogUpdateParam.getTenantId());
        sysRocketMqConsumeFailLogDO.setRemark(sysRocketMqConsumeFailLogUpdateParam.getRemark());
        sysRocketMqConsumeFailLogDO.setCreateUserId(sysRocketMqConsumeFailLogUpdateParam.getCreateUserId());
        sysRocketMqConsumeFailLogDO.setCreator(sysRocketMqConsumeFailLogUpdateParam.getCreator());
        // Parsed with the same ISO rule as in createParamToDo; a malformed string throws before any
        // entity is returned.
        if (sysRocketMqConsumeFailLogUpdateParam.getCreateTime() != null) {
            sysRocketMqConsumeFailLogDO.setCreateTime(LocalDateTime.parse(sysRocketMqConsumeFailLogUpdateParam.getCreateTime()));
        }
        sysRocketMqConsumeFailLogDO.setModifyUserId(sysRocketMqConsumeFailLogUpdateParam.getModifyUserId());
        sysRocketMqConsumeFailLogDO.setUpdater(sysRocketMqConsumeFailLogUpdateParam.getUpdater());
        if (sysRocketMqConsumeFailLogUpdateParam.getModifyTime() != null) {
            sysRocketMqConsumeFailLogDO.setModifyTime(LocalDateTime.parse(sysRocketMqConsumeFailLogUpdateParam.getModifyTime()));
        }
        sysRocketMqConsumeFailLogDO.setDeleteFlag(sysRocketMqConsumeFailLogUpdateParam.getDeleteFlag());
        sysRocketMqConsumeFailLogDO.setAuditDataVersion(sysRocketMqConsumeFailLogUpdateParam.getAuditDataVersion());
        sysRocketMqConsumeFailLogDO.setSecBuId(sysRocketMqConsumeFailLogUpdateParam.getSecBuId());
        sysRocketMqConsumeFailLogDO.setSecUserId(sysRocketMqConsumeFailLogUpdateParam.getSecUserId());
        sysRocketMqConsumeFailLogDO.setSecOuId(sysRocketMqConsumeFailLogUpdateParam.getSecOuId());
        sysRocketMqConsumeFailLogDO.setTypeId(sysRocketMqConsumeFailLogUpdateParam.getTypeId());
        sysRocketMqConsumeFailLogDO.setAlreadyDeal(sysRocketMqConsumeFailLogUpdateParam.getAlreadyDeal());
        sysRocketMqConsumeFailLogDO.setConsumerKey(sysRocketMqConsumeFailLogUpdateParam.getConsumerKey());
        // The body is copied as in createParamToDo. A null body leaves the field unset; it is not
        // turned into an empty array.
        byte[] consumerBoby = sysRocketMqConsumeFailLogUpdateParam.getConsumerBoby();
        if (consumerBoby != null) {
            sysRocketMqConsumeFailLogDO.setConsumerBoby(Arrays.copyOf(consumerBoby, consumerBoby.length));
        }
        sysRocketMqConsumeFailLogDO.setConsumerGroup(sysRocketMqConsumeFailLogUpdateParam.getConsumerGroup());
        sysRocketMqConsumeFailLogDO.setConsumerTopic(sysRocketMqConsumeFailLogUpdateParam.getConsumerTopic());
        sysRocketMqConsumeFailLogDO.setConsumerTag(sysRocketMqConsumeFailLogUpdateParam.getConsumerTag());
        // Apart from the parameter type, this method maps the same properties in the same way as
        // createParamToDo, so the two methods stay aligned only if they are edited together.
        sysRocketMqConsumeFailLogDO.setMessageUuid(sysRocketMqConsumeFailLogUpdateParam.getMessageUuid());

        return sysRocketMqConsumeFailLogDO;
    }
}
