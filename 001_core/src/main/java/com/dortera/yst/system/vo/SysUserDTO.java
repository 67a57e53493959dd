package com.dortera.yst.system.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;
import lombok.ToString;

@Data
public class SysUserDTO implements Serializable {

    private static final long serialVersionUID = -3286392873615003715L;

    private Long id;
    private String username;
    /** Read from JSON but never written to it. */
    @ToString.Exclude
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private String password;
    private Long tenantId;
    /** Null counts as enabled. */
    private Boolean enabled;
    /** Codes of the user's roles. */
    private Set<String> roles;
    private Set<SysDataRoleVO> sysDataRoleVOS;
}
