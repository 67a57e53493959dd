/*
 * Drives the login endpoint through MockMvc with captcha checking and single login switched on.
 * Each captcha code is read straight out of Redis under the uuid that the captcha endpoint
 * returns. The helpers chain together: captcha gets a uuid/code pair, login posts the form
 * credentials with that pair, and token cuts the bare token out of the answer. One test checks
 * that an unknown uuid, a wrong code and a reused code are refused. The other logs in twice and
 * checks that only the newer token still passes the filter, then logs both sessions out.
 */
package com.dortera.yst.core.security.filter;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.security.service.OnlineUserService;
import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/** Captcha and single login on; a user of its own, so no other test's sessions are kicked out. */
@SpringBootTest(properties = {"dortera.login.is-captcha-needed=true", "dortera.login.is-single-login=true",
        "dortera.login.captcha-info.code-type=HUTOOL_LINE", "dortera.special-account.account-set=yst-web,other-app",
        "dortera.whitelist.ignore-urls[0].url=/user/open/**", "dortera.whitelist.ignore-roles=AUDIT",
        "stub.platform.users[0].username=single-user", "stub.platform.users[0].password=single123",
        "stub.platform.users[0].roles=USER"})
@AutoConfigureMockMvc
class PreLoginFilterTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    OnlineUserService onlineUserService;
    @Autowired
    RedisUtils redisUtils;

    // Returns {uuid, code}. The code comes from Redis by its uuid, so no test has to read the
    // image.
    private String[] captcha() throws Exception {
        String body = mvc.perform(get("/sec/captcha")).andReturn().getResponse().getContentAsString();
        String uuid = JsonPath.read(body, "$.data.uuid");
        return new String[]{uuid, (String) redisUtils.get(uuid)};
    }

    private ResultActions login(String capuid, String captcha) throws Exception {
        return mvc.perform(post("/process").param("username", "single-user").param("password", "single123")
                .param("capuid", capuid).param("captcha", captcha));
    }

    private String token(ResultActions login) throws Exception {
        // Drops a seven-character prefix from the token, so the bare value can be sent as the
        // token query parameter and handed to logout.
        return JsonPath.<String>read(login.andReturn().getResponse().getContentAsString(), "$.data.token").substring(7);
    }

    @Test
    void missingWrongAndUsedCaptchasAreRefused() throws Exception {
        // A uuid that was never issued gives code 4011 and the missing-or-expired message.
        login("Captcha none", "abcd").andExpect(jsonPath("$.code").value(4011))
                .andExpect(jsonPath("$.msg").value("验证码不存在或已过期"));
        String[] captcha = captcha();
        login(captcha[0], "wrong").andExpect(jsonPath("$.msg").value("验证码错误"));
        // The right code, sent after a wrong attempt, gets the same message as an unknown uuid.
        // The wrong attempt has therefore already used up the captcha.
        login(captcha[0], captcha[1]).andExpect(jsonPath("$.msg").value("验证码不存在或已过期"));
    }

    @Test
    void formAndJsonLoginsWithTheCaptchaPassAndTheNewerKicksOutTheOlder() throws Exception {
        String[] captcha = captcha();
        // The uppercased code is still accepted, so the code check ignores case.
        String first = token(login(captcha[0], captcha[1].toUpperCase()));
        captcha = captcha();
        // With login_type 0 the same four fields travel as a JSON body instead of form parameters.
        String second = token(mvc.perform(post("/process").param("login_type", "0").contentType(MediaType.APPLICATION_JSON)
                .content("{\"username\":\"single-user\",\"password\":\"single123\",\"capuid\":\"" + captcha[0]
                        + "\",\"captcha\":\"" + captcha[1] + "\"}")));
        try {
            // With single login on, the second login kicks out the first. The older token gets
            // 401, while the newer one passes the filter and only misses the route with 404.
            mvc.perform(get("/user/x").param("token", first)).andExpect(jsonPath("$.code").value(401));
            mvc.perform(get("/user/x").param("token", second)).andExpect(status().isNotFound());
        } finally {
            // Both sessions are removed even when an assertion fails, so later tests of this user
            // start without leftovers.
            onlineUserService.logout(first);
            onlineUserService.logout(second);
        }
    }
}
