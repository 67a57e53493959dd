/*
 * Lombok-generated mutable holder of the path metadata, table, field code, value and UDC type
 * passed to the predicate builders.
 */
package com.dortera.yst.core.security.matedata;

import com.querydsl.core.types.PathMetadata;
import lombok.Data;

@Data
public class MateDataPredicateParam {
    private PathMetadata metadata;
    private String tableCode;
    private String fieldCode;
    private String fieldValue;
    private String fieldUdcType;
}
