/*
 * Shared MapStruct settings that stop mappers from reporting unmapped source or target properties.
 */
package com.dortera.yst.core.common;

import org.mapstruct.MapperConfig;
import org.mapstruct.ReportingPolicy;

@MapperConfig(unmappedTargetPolicy = ReportingPolicy.IGNORE, unmappedSourcePolicy = ReportingPolicy.IGNORE)
public interface BaseMapperConfig {
}
