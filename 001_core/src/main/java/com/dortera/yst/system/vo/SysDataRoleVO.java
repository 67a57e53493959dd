package com.dortera.yst.system.vo;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class SysDataRoleVO implements Serializable {

    private static final long serialVersionUID = -6129472090364785245L;

    private Long id;
    /** Data role code; "ADMIN" sees all data. */
    private String code;
    private String name;
    /** When true, the per-route settings below take precedence over sysDataAuthVO. */
    private Boolean advancedEnable;
    /** Per-route settings, keyed by the value of the RouteKey request header. */
    private Map<String, SysDataAuthVO> stringSysDataPermissionVOMap;
    /** Basic settings. */
    private SysDataAuthVO sysDataAuthVO;
}
