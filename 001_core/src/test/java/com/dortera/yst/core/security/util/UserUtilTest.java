/*
 * Checks the order in which UserUtil finds the current user. A thread user set by setUser comes
 * first, then the Spring Security context, then defaults of id 0 and name admin. clear removes
 * both sources after the test, so the thread starts empty next time.
 */
package com.dortera.yst.core.security.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.vo.SysUserDTO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

class UserUtilTest {

    static SysUserDTO user(Long id, String name) {
        SysUserDTO u = new SysUserDTO();
        u.setId(id);
        u.setUsername(name);
        return u;
    }

    @AfterEach
    void clear() {
        UserUtil.remove();
        SecurityContextHolder.clearContext();
    }

    @Test
    void threadUserWinsOverLoggedInUserThenDefaults() {
        // With nothing set, the plain getter gives null, and the default variants give 0 and
        // admin.
        assertThat(UserUtil.getLoginUserId()).isNull();
        assertThat(UserUtil.getLoginUserIdWithDefaultIfNull()).isZero();
        assertThat(UserUtil.getLoginUserNameWithDefaultIfNull()).isEqualTo("admin");

        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(new GeneralUserDetails(user(7L, "sec")), null));
        assertThat(UserUtil.getLoginUserIdWithDefaultIfNull()).isEqualTo(7L);
        assertThat(UserUtil.getLoginUserName()).isEqualTo("sec");

        // With both sources set, the thread user 8 wins over the security user 7.
        UserUtil.setUser(user(8L, "local"));
        assertThat(UserUtil.getLoginUserId()).isEqualTo(8L);
        assertThat(UserUtil.getLoginUserNameWithDefaultIfNull()).isEqualTo("local");
    }
}
