/*
 * Boots with captcha, single login, special accounts, an open path and a white-listed role, then
 * checks two ways past the URL rules. A special account's client_id and client_secret headers get
 * through /sys for one of the two configured clients, while the other is answered as not logged
 * in. An anonymous request to the open path, and a hand-made token for an AUDIT user on /sys and
 * /denied, all end in 404.
 */
package com.dortera.yst.core.security.config;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.dortera.yst.core.security.jwt.TokenProvider;
import com.dortera.yst.core.security.service.OnlineUserService;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.vo.SysUserDTO;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.test.web.servlet.MockMvc;

/** Special accounts and white lists set; the same settings as PreLoginFilterTest, to share its boot. */
@SpringBootTest(properties = {"dortera.login.is-captcha-needed=true", "dortera.login.is-single-login=true",
        "dortera.login.captcha-info.code-type=HUTOOL_LINE", "dortera.special-account.account-set=yst-web,other-app",
        "dortera.whitelist.ignore-urls[0].url=/user/open/**", "dortera.whitelist.ignore-roles=AUDIT",
        "stub.platform.users[0].username=single-user", "stub.platform.users[0].password=single123",
        "stub.platform.users[0].roles=USER"})
@AutoConfigureMockMvc
class PermissionSettingsTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    TokenProvider tokenProvider;
    @Autowired
    OnlineUserService onlineUserService;

    @Test
    void specialAccountIsAdmittedOnlyWhenItsClientListsThisResource() throws Exception {
        // A 404 means the request got through to the handler lookup and found no handler.
        mvc.perform(get("/sys/x").header("client_id", "yst-web").header("client_secret", "yst-web-secret"))
                .andExpect(status().isNotFound());
        // other-app is in the special account set, yet this request is answered 4011.
        mvc.perform(get("/sys/x").header("client_id", "other-app").header("client_secret", "other-app-secret"))
                .andExpect(jsonPath("$.code").value(4011));
    }

    @Test
    void whiteListedPathIsOpenAndWhiteListedRolePassesEveryRule() throws Exception {
        mvc.perform(get("/user/open/x")).andExpect(status().isNotFound());
        SysUserDTO user = new SysUserDTO();
        user.setUsername("auditor");
        user.setRoles(Collections.singleton("AUDIT"));
        GeneralUserDetails auditor = new GeneralUserDetails(user);
        // The token is created directly by the TokenProvider, skipping the login and its captcha.
        // save then registers it as an online session so the filter finds it.
        String token = tokenProvider.createToken(new UsernamePasswordAuthenticationToken(auditor, null));
        onlineUserService.save(auditor, token, null, null, null);
        try {
            // The token is accepted both in the Authorization header with the bearer prefix and as
            // a bare token query parameter.
            mvc.perform(get("/sys/x").header("Authorization", "bearer " + token)).andExpect(status().isNotFound());
            mvc.perform(get("/denied/x").param("token", token)).andExpect(status().isNotFound());
        } finally {
            // The session is logged out in finally so the AUDIT token does not outlive the test.
            onlineUserService.logout(token);
        }
    }
}
