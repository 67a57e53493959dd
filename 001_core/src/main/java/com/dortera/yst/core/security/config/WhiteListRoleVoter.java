/*
 * A RoleVoter that also grants access to any user holding a whitelisted role, whatever role the
 * request needs. The whitelist is built once in the constructor from the enabled RoleWhiteListEnum
 * constants and from the configured ignore roles, each with the voter's role prefix added. For
 * example, an enabled constant ADMIN becomes "ROLE_ADMIN" under the default prefix, and a
 * configured "audit" becomes "ROLE_audit". Blank configured entries are dropped.
 */
package com.dortera.yst.core.security.config;

import com.dortera.yst.core.security.config.properties.WhitelistProperties;
import com.dortera.yst.core.security.util.RoleWhiteListEnum;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

/**
 * 白名单默认拥有的权限
 *
 */

public class WhiteListRoleVoter extends RoleVoter {

    private final Set<String> whiteRoles;

    public WhiteListRoleVoter(WhitelistProperties whitelistProperties) {
        whiteRoles = Arrays.stream(RoleWhiteListEnum.values())
                .filter(RoleWhiteListEnum::isEnable)
                .map(role -> super.getRolePrefix() + role.name())
                .collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(whitelistProperties.getIgnoreRoles())) {
            whiteRoles.addAll(whitelistProperties.getIgnoreRoles()
                    .stream()
                    .filter(StringUtils::isNotBlank)
                    .map(role -> super.getRolePrefix() + role)
                    .collect(Collectors.toSet()));
        }
    }

    @Override
    public int vote(Authentication authentication, Object object, Collection<ConfigAttribute> attributes) {
        // A null authentication is denied outright, not abstained on.
        if (authentication == null) {
            return ACCESS_DENIED;
        } else {
            // Stays abstain when no attribute carries the role prefix.
            int result = ACCESS_ABSTAIN;
            Collection<? extends GrantedAuthority> authorities = this.extractAuthorities(authentication);
            Iterator<ConfigAttribute> attIter = attributes.iterator();

            while (true) {
                ConfigAttribute attribute;
                // Skips attributes this voter does not support, meaning those without the role
                // prefix.
                do {
                    if (!attIter.hasNext()) {
                        return result;
                    }
                    attribute = attIter.next();
                } while (!this.supports(attribute));

                // Once a prefixed attribute is found, the vote becomes deny unless some authority
                // matches below.
                result = ACCESS_DENIED; // 拒绝

                Iterator<? extends GrantedAuthority> userAuthIter = authorities.iterator();

                while (userAuthIter.hasNext()) {
                    GrantedAuthority authority = userAuthIter.next();
                    // 在原校验规则的基础上添加白名单中的权限
                    if (whiteRoles.contains(authority.getAuthority()) || attribute.getAttribute().equals(authority.getAuthority())) {
                        return ACCESS_GRANTED;
                    }
                }
            }
        }
    }

    /**
     * Authorities are taken from the authentication as they stand, with no role-hierarchy
     * expansion.
     */
    Collection<? extends GrantedAuthority> extractAuthorities(Authentication authentication) {
        return authentication.getAuthorities();
    }

}
