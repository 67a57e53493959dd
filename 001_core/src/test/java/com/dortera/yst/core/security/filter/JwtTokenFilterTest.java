/*
 * Checks the JWT filter on /user/x, which needs the USER role and has no handler, so a request
 * that is let through answers 404. A token from /process is accepted in the Authorization header
 * with its prefix or as a token query parameter without it. A request on a session whose Redis
 * lifetime has fallen low renews it, and a prefix configured as "Bearer" still matches. An unknown
 * token and a correctly signed but expired token both answer 401, with different messages.
 */
package com.dortera.yst.core.security.filter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.security.jwt.JwtProperties;
import com.dortera.yst.core.security.jwt.TokenProvider;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.vo.SysUserDTO;
import com.jayway.jsonpath.JsonPath;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class JwtTokenFilterTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    RedisUtils redisUtils;
    @Autowired
    JwtProperties jwt;

    @Test
    void tokenInHeaderOrQueryRunsTheRequestAsTheUserAndRenewsASessionNearItsEnd() throws Exception {
        String body = mvc.perform(post("/process").param("username", "user").param("password", "user123"))
                .andReturn().getResponse().getContentAsString();
        String token = JsonPath.read(body, "$.data.token");
        // The Redis session key is the online key followed by the token without its
        // seven-character prefix.
        String key = jwt.getOnlineKey() + token.substring(7);
        try {
            // /user/** needs USER: refused anonymously, admitted (no handler: 404) with the token
            mvc.perform(get("/user/x")).andExpect(jsonPath("$.code").value(4011));
            mvc.perform(get("/user/x").header("Authorization", token)).andExpect(status().isNotFound());
            // The session is cut to 100 seconds before the next request, and afterwards its TTL
            // must be above the renew setting, so that request renewed it.
            redisUtils.getRedisTemplate().expire(key, 100, TimeUnit.SECONDS);
            mvc.perform(get("/user/x").param("token", token.substring(7))).andExpect(status().isNotFound());
            assertThat(redisUtils.getRedisTemplate().getExpire(key)).isGreaterThan(jwt.getRenew());
            // a prefix configured with capitals is matched as login hands it out
            String prefix = jwt.getTokenStartWith();
            // The shared properties bean is changed in place, so it is put back in finally to keep
            // the next tests on the original prefix.
            jwt.setTokenStartWith("Bearer");
            try {
                mvc.perform(get("/user/x").header("Authorization", "Bearer " + token.substring(7)))
                        .andExpect(status().isNotFound());
            } finally {
                jwt.setTokenStartWith(prefix);
            }
        } finally {
            redisUtils.del(key);
        }
    }

    @Test
    void unknownOrExpiredTokenAnswersUnauthenticated() throws Exception {
        // A token with no stored session answers 401 with the expired-token message.
        mvc.perform(get("/user/x").header("Authorization", "bearer unknown"))
                .andExpect(jsonPath("$.code").value(401)).andExpect(jsonPath("$.msg").value("认证令牌已过期"));
        JwtProperties expired = new JwtProperties();
        expired.setBase64Secret(jwt.getBase64Secret());
        // A validThru of -60 seconds makes the token's expiry lie 60 seconds before its creation.
        expired.setValidThru(-60L);
        SysUserDTO dto = new SysUserDTO();
        dto.setUsername("user");
        GeneralUserDetails user = new GeneralUserDetails(dto);
        // A separate provider with the same secret makes a token whose signature is valid and
        // whose only fault is the expiry.
        String token = new TokenProvider(expired, redisUtils).createToken(new UsernamePasswordAuthenticationToken(user, null));
        String key = jwt.getOnlineKey() + token;
        // Storing a session for this token means the refusal comes from parsing the expired token,
        // answered with the parse-error message, not from a missing session.
        redisUtils.set(key, user, 60);
        try {
            mvc.perform(get("/user/x").header("Authorization", "bearer " + token))
                    .andExpect(jsonPath("$.code").value(401)).andExpect(jsonPath("$.msg").value("认证令牌解析错误"));
        } finally {
            redisUtils.del(key);
        }
    }
}
