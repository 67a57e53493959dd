/*
 * Logs in a USER and an ADMIN through /process and checks what the URL permission rules let
 * through. A path with no rule passes even anonymously. /sys needs a login and refuses USER, USER
 * may GET but not POST the consume log, /denied refuses USER but lets ADMIN in, and ADMIN passes
 * /user. A 404 means let in, while JSON codes 4011 and 403 mean not logged in and forbidden.
 */
package com.dortera.yst.core.security.config;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.dortera.yst.core.security.service.OnlineUserService;
import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class PermissionBasedFilterSecurityMetadataSourceTest {

    private static final String AUTH = "Authorization";

    @Autowired
    MockMvc mvc;
    @Autowired
    OnlineUserService onlineUserService;

    private String login(String username, String password) throws Exception {
        // Returns data.token unchanged, including its "bearer " prefix, and the tests send it as
        // the Authorization header just as it is.
        return JsonPath.read(mvc.perform(post("/process").param("username", username).param("password", password))
                .andReturn().getResponse().getContentAsString(), "$.data.token");
    }

    /** Rules of the platform stand-in; a path with no handler answers 404 once admitted. */
    @Test
    void rulesAdmitTheirRolesAndWhiteListedRolesAndDenyBlankRoles() throws Exception {
        String user = login("user", "user123");
        String admin = login("admin", "admin123");
        try {
            mvc.perform(get("/no-rule/x")).andExpect(status().isNotFound());
            mvc.perform(get("/sys/x")).andExpect(jsonPath("$.code").value(4011));
            mvc.perform(get("/sys/x").header(AUTH, user)).andExpect(jsonPath("$.code").value(403));
            mvc.perform(get("/sys/sysRocketMqConsumeLog/x").header(AUTH, user)).andExpect(status().isNotFound());
            mvc.perform(post("/sys/sysRocketMqConsumeLog/x").header(AUTH, user)).andExpect(jsonPath("$.code").value(403));
            mvc.perform(get("/denied/x").header(AUTH, user)).andExpect(jsonPath("$.code").value(403));
            mvc.perform(get("/user/x").header(AUTH, admin)).andExpect(status().isNotFound());
            mvc.perform(get("/denied/x").header(AUTH, admin)).andExpect(status().isNotFound());
        } finally {
            // logout takes the bare token, so the seven-character prefix is cut off; both sessions
            // are ended in finally.
            onlineUserService.logout(user.substring(7));
            onlineUserService.logout(admin.substring(7));
        }
    }
}
