/*
 * Declares the MapStruct mapper for consume log records: an entity is turned into its view object,
 * and create or update parameters are turned into a new entity. Unlike the fail-log mapper it sets
 * no unmapped-target policy, so MapStruct's default warning applies to unmatched target
 * properties.
 */
package com.dortera.yst.core.compensate.convert;

import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeLogDO;
import com.dortera.yst.core.compensate.model.vo.SysRocketMqConsumeLogVO;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogCreateParam;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogUpdateParam;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface SysRocketMqConsumeLogConvert {

    /**
     * The shared implementation is looked up once through Mappers.getMapper, and callers reach it
     * statically through this constant.
     */
    SysRocketMqConsumeLogConvert INSTANCE = Mappers.getMapper(SysRocketMqConsumeLogConvert.class);

    SysRocketMqConsumeLogVO doToVO(SysRocketMqConsumeLogDO sysRocketMqConsumeLog);

    SysRocketMqConsumeLogDO createParamToDo(SysRocketMqConsumeLogCreateParam sysRocketMqConsumeLogCreateParam);

    SysRocketMqConsumeLogDO updateParamToDo(SysRocketMqConsumeLogUpdateParam sysRocketMqConsumeLogUpdateParam);
}
