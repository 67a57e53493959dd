/*
 * Plain Lombok data holder of business-unit, employee and organisation id and code-path sets, with
 * generated accessors, equals, hashCode and toString.
 */
package com.dortera.yst.core.security.util;

import java.util.Set;

import lombok.Data;

@Data
public class AuthScope {

    private Set<Long> buIds;
    private Set<String> buCodePath;
    private Set<Long> childBuIds;
    private Set<Long> customizedBuIds;
    private Set<Long> empIds;
    private Set<String> empCodePath;
    private Set<Long> childEmpIds;
    private Set<Long> customizedEmpIds;
    private Set<Long> ouIds;


}
