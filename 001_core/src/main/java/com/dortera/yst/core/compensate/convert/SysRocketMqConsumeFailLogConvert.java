/*
 * Declares the MapStruct mapper that moves consume-failure log data between its entity, its view
 * object and its create and update parameter types. INSTANCE is the shared implementation returned
 * by Mappers.getMapper, and target properties with no matching source are left unset without being
 * reported.
 */
package com.dortera.yst.core.compensate.convert;

import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.model.vo.SysRocketMqConsumeFailLogVO;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeFailLogCreateParam;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeFailLogUpdateParam;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface SysRocketMqConsumeFailLogConvert {

    SysRocketMqConsumeFailLogConvert INSTANCE = Mappers.getMapper(SysRocketMqConsumeFailLogConvert.class);

    /**
     * consumerBobyString is excluded from the mapping, so doToVO leaves it at the VO's default and
     * any value for it must be set elsewhere.
     */
    @Mapping(target = "consumerBobyString", ignore = true)
    SysRocketMqConsumeFailLogVO doToVO(SysRocketMqConsumeFailLogDO sysRocketMqConsumeFailLog);

    SysRocketMqConsumeFailLogDO createParamToDo(SysRocketMqConsumeFailLogCreateParam sysRocketMqConsumeFailLogCreateParam);

    SysRocketMqConsumeFailLogDO updateParamToDo(SysRocketMqConsumeFailLogUpdateParam sysRocketMqConsumeFailLogUpdateParam);
}
