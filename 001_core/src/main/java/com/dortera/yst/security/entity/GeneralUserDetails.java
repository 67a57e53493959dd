package com.dortera.yst.security.entity;

import com.dortera.yst.security.dto.SecurityOrgUserEmpBuDTO;
import com.dortera.yst.system.dto.SysTenantDTO;
import com.dortera.yst.system.vo.SysUserDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * The authenticated principal. It is kept in Redis as the online session, so it must survive JDK
 * serialisation, and it is written as JSON in the login answer. Setters return this.
 */
@Data
@NoArgsConstructor
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeneralUserDetails implements UserDetails, Serializable {

    private static final long serialVersionUID = -1409546830357621372L;

    /**
     * Prefix of the authorities made from role codes. It is the default prefix of RoleVoter, which
     * the access decisions use (WhiteListRoleVoter, PermissionBasedFilterSecurityMetadataSource).
     */
    public static final String ROLE_PREFIX = "ROLE_";

    private SysUserDTO user;
    private SysTenantDTO tenant;
    private SecurityOrgUserEmpBuDTO securityOrgUserEmpBuDTO;
    /** Role codes, without the prefix. */
    private Set<String> roles = new HashSet<>();
    private String ip;
    private String browser;
    private String address;
    /** The session's JWT, without the prefix. */
    private String token;
    /** When the session ends. */
    private LocalDateTime loginExpiredAt;

    /**
     * Takes the roles from the user.
     */
    public GeneralUserDetails(SysUserDTO user) {
        this.user = user;
        if (user != null && user.getRoles() != null) {
            this.roles = new HashSet<>(user.getRoles());
        }
    }

    public Long getUserId() {
        return user == null ? null : user.getId();
    }

    @Override
    public String getUsername() {
        return user == null ? null : user.getUsername();
    }

    @JsonIgnore
    @Override
    public String getPassword() {
        return user == null ? null : user.getPassword();
    }

    @JsonIgnore
    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        if (roles == null) {
            return new HashSet<>();
        }
        return roles.stream().map(code -> new SimpleGrantedAuthority(ROLE_PREFIX + code))
                .collect(Collectors.toSet());
    }

    @JsonIgnore
    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @JsonIgnore
    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @JsonIgnore
    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    /**
     * A missing user is disabled; a user whose enabled flag is null is enabled.
     */
    @Override
    public boolean isEnabled() {
        return user != null && !Boolean.FALSE.equals(user.getEnabled());
    }

    /**
     * Holds the username, so online sessions can be filtered by it. Password and token are left
     * out, because this text is logged.
     */
    @Override
    public String toString() {
        return "GeneralUserDetails(username=" + getUsername() + ", userId=" + getUserId()
                + ", tenantId=" + (user == null ? null : user.getTenantId()) + ", roles=" + roles
                + ", ip=" + ip + ", browser=" + browser + ", address=" + address
                + ", loginExpiredAt=" + loginExpiredAt + ")";
    }
}
