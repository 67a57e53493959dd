package com.dortera.yst.system.vo;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * Data permission settings of a data role.
 */
@Data
public class SysDataAuthVO implements Serializable {

    private static final long serialVersionUID = 2403561845503962171L;

    /** True grants all data. */
    private Boolean isAll;
    private Boolean buAuthEnable;
    private SysDataRoleAuthScope buDataAuthScope;
    /** Extra BU ids granted. */
    private Set<Long> buIdSet;
    private Boolean empAuthEnable;
    private SysDataRoleAuthScope userDataAuthScope;
    /** Extra employee ids granted. */
    private Set<Long> userIdSet;
    private Boolean ouAuthEnable;
    private Set<Long> ouIdSet;
}
