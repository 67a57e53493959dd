package com.dortera.yst.security.dto;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * The logged-in user's employee and business-unit placement, used by the data permissions.
 */
@Data
public class SecurityOrgUserEmpBuDTO implements Serializable {

    private static final long serialVersionUID = 3356912208716547091L;

    /** Id of the BU tree the employee's units belong to. */
    private Long empBuTreeId;
    private Long empId;
    /** Code path of the employee in the employee tree. */
    private String empCodePath;
    /** The units the employee belongs to. */
    private Set<Long> empBuIds;
    /** Code paths of the employee's units in the BU tree. */
    private Set<String> empBuCodePath;
    /** The employee's units and all units below them. */
    private Set<Long> childEmpBuIds;
    /** The employee and all employees below them. */
    private Set<Long> childEmpIds;
}
