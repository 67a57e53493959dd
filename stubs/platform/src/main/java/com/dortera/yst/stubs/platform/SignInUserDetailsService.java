package com.dortera.yst.stubs.platform;

import com.dortera.yst.security.dto.SecurityOrgUserEmpBuDTO;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.dto.SysTenantDTO;
import com.dortera.yst.system.vo.SysDataRoleVO;
import com.dortera.yst.system.vo.SysUserDTO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.util.SerializationUtils;

/**
 * Stands in for the sign-in service's user lookup: the UserDetailsService behind the core's form
 * login (/process). Users come from the settings (stub.platform.users, stub.platform.tenants).
 * The core declares no PasswordEncoder, so Spring Security checks passwords with its delegating
 * encoder; the settings' plain passwords are encoded with that encoder at start.
 */
@Service
public class SignInUserDetailsService implements UserDetailsService {

    private final PlatformStubProperties properties;
    /** Encoded password by username. */
    private final Map<String, String> encodedPasswords = new HashMap<>();

    public SignInUserDetailsService(PlatformStubProperties properties) {
        this.properties = properties;
        PasswordEncoder encoder = PasswordEncoderFactories.createDelegatingPasswordEncoder();
        properties.getUsers().forEach(user -> encodedPasswords.put(user.getUsername(),
                user.getPassword() == null ? null : encoder.encode(user.getPassword())));
    }

    /**
     * A new GeneralUserDetails on each call, because the core changes the one it signs in (it
     * blanks the password and adds the session fields). A disabled user is returned too: Spring
     * Security rejects it.
     */
    @Override
    public GeneralUserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        PlatformStubProperties.User listed = properties.getUsers().stream()
                .filter(user -> user.getUsername() != null && user.getUsername().equals(username))
                .findFirst()
                .orElseThrow(() -> new UsernameNotFoundException("用户不存在: " + username));

        SysUserDTO user = new SysUserDTO();
        user.setId(listed.getId());
        user.setUsername(listed.getUsername());
        user.setPassword(encodedPasswords.get(listed.getUsername()));
        user.setTenantId(listed.getTenantId());
        user.setEnabled(listed.getEnabled());
        user.setRoles(new LinkedHashSet<>(listed.getRoles()));
        Set<SysDataRoleVO> dataRoles = new LinkedHashSet<>();
        listed.getDataRoles().forEach(dataRole -> dataRoles.add(copy(dataRole)));
        user.setSysDataRoleVOS(dataRoles);

        GeneralUserDetails details = new GeneralUserDetails(user);
        details.setTenant(tenant(listed.getTenantId()));
        SecurityOrgUserEmpBuDTO org = listed.getOrg();
        details.setSecurityOrgUserEmpBuDTO(org == null ? null : copy(org));
        return details;
    }

    /** The listed tenant with this id, or one holding only the id; null without an id. */
    private SysTenantDTO tenant(Long tenantId) {
        if (tenantId == null) {
            return null;
        }
        return properties.getTenants().stream()
                .filter(tenant -> tenantId.equals(tenant.getId()))
                .findFirst()
                .map(SignInUserDetailsService::copy)
                .orElseGet(() -> {
                    SysTenantDTO tenant = new SysTenantDTO();
                    tenant.setId(tenantId);
                    return tenant;
                });
    }

    /** A deep copy, so nothing handed out shares state with the settings. */
    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T value) {
        return (T) SerializationUtils.deserialize(SerializationUtils.serialize(value));
    }
}
