/*
 * Drives the /process login endpoint through MockMvc, and the failure handler bean directly, and
 * checks the JSON answers. A successful form or JSON login returns a token prefixed with "bearer "
 * and the user. It stores the user in Redis under the online key plus the bare token, with the
 * password blanked and a lifetime of about validThru seconds, and keeps the token out of the
 * console. Wrong passwords, unknown and disabled users, an unsupported login type and a missing
 * username each map to a JSON code, and internal authentication failures answer 4011 whatever
 * their message.
 */
package com.dortera.yst.core.security.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.security.jwt.JwtProperties;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class JwtHandlerConfigTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    RedisUtils redisUtils;
    @Autowired
    JwtProperties jwt;
    @Autowired
    AuthenticationFailureHandler authenticationFailureHandler;

    @Test
    void formAndJsonLoginAnswerTokenAndUserAndKeepTheSession(CapturedOutput out) throws Exception {
        // One login sends form parameters; the other sends login_type 0 with the credentials in a
        // JSON body.
        RequestBuilder form = post("/process").param("username", "admin").param("password", "admin123");
        RequestBuilder json = post("/process").param("login_type", "0").contentType(MediaType.APPLICATION_JSON)
                .content("{\"username\":\"user\",\"password\":\"user123\"}");
        for (RequestBuilder login : new RequestBuilder[]{form, json}) {
            String body = mvc.perform(login).andExpect(jsonPath("$.code").value(200))
                    .andReturn().getResponse().getContentAsString();
            String token = JsonPath.read(body, "$.data.token");
            assertThat(token).startsWith("bearer ");
            // substring(7) drops the seven characters of "bearer ", and the bare token must not
            // appear anywhere in the console output.
            assertThat(out.getOut()).doesNotContain(token.substring(7));
            String key = jwt.getOnlineKey() + token.substring(7);
            try {
                GeneralUserDetails session = (GeneralUserDetails) redisUtils.get(key);
                assertThat(session.getUsername()).isEqualTo(JsonPath.<String>read(body, "$.data.user.username"));
                // The session stored in Redis keeps the username but carries an empty password.
                assertThat(session.getPassword()).isEmpty();
                // The TTL may have dropped by up to 60 seconds since login, so it must lie between
                // validThru minus 60 and validThru.
                assertThat(redisUtils.getRedisTemplate().getExpire(key)).isBetween(jwt.getValidThru() - 60, jwt.getValidThru());
            } finally {
                // The session key is deleted in finally so no login outlives the test.
                redisUtils.del(key);
            }
        }
    }

    @Test
    void failedLoginsAnswerJson() throws Exception {
        mvc.perform(post("/process").param("username", "admin").param("password", "wrong"))
                .andExpect(jsonPath("$.code").value(4011)).andExpect(jsonPath("$.msg").value("账号密码不正确"));
        // An unknown user gets the same 4011 as a wrong password, while a disabled account gets
        // 4013.
        mvc.perform(post("/process").param("username", "nobody").param("password", "wrong"))
                .andExpect(jsonPath("$.code").value(4011));
        mvc.perform(post("/process").param("username", "disabled").param("password", "disabled123"))
                .andExpect(jsonPath("$.code").value(4013));
        mvc.perform(post("/process").param("login_type", "0").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"username\":\"user\",\"password\":\"wrong\"}"))
                .andExpect(jsonPath("$.msg").value("账号密码不正确"));
        // login_type 2 is refused with its own message even though the credentials are correct.
        mvc.perform(post("/process").param("login_type", "2").param("username", "admin").param("password", "admin123"))
                .andExpect(jsonPath("$.code").value(4011)).andExpect(jsonPath("$.msg").value("不支持的登录方式"));
        // A request with no username is also answered with 4011.
        mvc.perform(post("/process").param("password", "admin123")).andExpect(jsonPath("$.code").value(4011));
    }

    @Test
    void internalAuthenticationErrorsAnswerJson() throws Exception {
        // The messages include null, so the handler has to answer the same 4011 whatever the
        // message holds, even when there is none.
        for (String message : new String[]{"9090 yst.system.service", "lookup failed", null}) {
            MockHttpServletRequest request = new MockHttpServletRequest();
            request.setParameter("username", "admin");
            MockHttpServletResponse response = new MockHttpServletResponse();
            authenticationFailureHandler.onAuthenticationFailure(request, response,
                    new InternalAuthenticationServiceException(message));
            assertThat(JsonPath.<Integer>read(response.getContentAsString(), "$.code")).isEqualTo(4011);
        }
    }
}
