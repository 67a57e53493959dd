/*
 * Logs the same admin in twice through /process and checks how OnlineUserService lists, pages,
 * kicks out and logs out the stored sessions. getOne looks a session up by the JWT online key
 * prefix plus the bare token. The finally block removes both sessions whatever the assertions do.
 */
package com.dortera.yst.core.security.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.dortera.yst.core.security.jwt.JwtProperties;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.jayway.jsonpath.JsonPath;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.PageRequest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class OnlineUserServiceTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    OnlineUserService onlineUserService;
    @Autowired
    JwtProperties jwt;

    private String login() throws Exception {
        String token = JsonPath.read(mvc.perform(post("/process").param("username", "admin").param("password", "admin123"))
                .andReturn().getResponse().getContentAsString(), "$.data.token");
        // Drops the seven-character prefix, so the token matches the part of the session key after
        // the online prefix.
        return token.substring(7);
    }

    @Test
    void listsPagesKicksOutAndLogsOutStoredSessions() throws Exception {
        String first = login();
        String second = login();
        try {
            assertThat(onlineUserService.getAll("admin")).extracting(GeneralUserDetails::getToken).contains(first, second);
            // A page of size 1 holds one entry. totalElements still counts every admin session, at
            // least the two made here.
            Map<String, Object> page = onlineUserService.getAll("admin", PageRequest.of(0, 1));
            assertThat((List<?>) page.get("content")).hasSize(1);
            assertThat((Integer) page.get("totalElements")).isGreaterThanOrEqualTo(2);
            // kickOut removes only the named session; the second one stays, as the next two checks
            // show.
            onlineUserService.kickOut(first);
            assertThat(onlineUserService.getOne(jwt.getOnlineKey() + first)).isNull();
            assertThat(onlineUserService.getOne(jwt.getOnlineKey() + second)).isNotNull();
        } finally {
            // first is kicked out again in case an assertion failed before the kick-out above.
            onlineUserService.kickOut(first);
            onlineUserService.logout(second);
        }
        // logout removes the stored session just as kickOut does.
        assertThat(onlineUserService.getOne(jwt.getOnlineKey() + second)).isNull();
    }
}
