/*
 * Exercises the security controller endpoints through MockMvc. The captcha test reads the code
 * that /sec/captcha stored in Redis under its uuid and checks its time to live. It then checks who
 * may read that code back through /sec/capkey. The encrypt test round-trips a cipher through the
 * configured TextEncryptor. It also checks that blank input is rejected and what a controller
 * built outside Spring answers. The captcha key is deleted in finally, so it never outlives the
 * test.
 */
package com.dortera.yst.core.security.rest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.vo.SysUserDTO;
import com.jayway.jsonpath.JsonPath;

import javax.validation.ConstraintViolationException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.encrypt.TextEncryptor;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class SecurityControllerTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    RedisUtils redisUtils;
    @Autowired
    TextEncryptor textEncryptor;

    @Test
    void captchaCodeIsKeptUnderItsUuidForTheExpiration() throws Exception {
        // The response carries the image but not the text of the code, so the test can only learn
        // the code from Redis.
        String body = mvc.perform(get("/sec/captcha")).andExpect(jsonPath("$.data.img").isNotEmpty())
                .andExpect(jsonPath("$.data.captext").doesNotExist())
                .andReturn().getResponse().getContentAsString();
        String uuid = JsonPath.read(body, "$.data.uuid");
        try {
            String code = (String) redisUtils.get(uuid);
            assertThat(code).isNotBlank();
            // getExpire reports seconds here, so the key must still have between 1 and 120 seconds
            // to live.
            assertThat(redisUtils.getRedisTemplate().getExpire(uuid)).isBetween(1L, 120L);
            // the code goes to signed-in users alone, and only captcha keys are read
            mvc.perform(get("/sec/capkey/{uuid}", uuid)).andExpect(jsonPath("$.code").value(401))
                    .andExpect(jsonPath("$.data").isEmpty());
            // The signed-in user is built from a DTO that carries nothing but a username.
            SysUserDTO dto = new SysUserDTO();
            dto.setUsername("cap-user");
            UserDetails signedIn = new GeneralUserDetails(dto);
            mvc.perform(get("/sec/capkey/{uuid}", uuid).with(user(signedIn))).andExpect(jsonPath("$.data").value(code));
            mvc.perform(get("/sec/capkey/{uuid}", "sys_all_roles").with(user(signedIn))).andExpect(jsonPath("$.data").isEmpty());
            // An unknown captcha uuid is not an error: the answer is code 200 with empty data.
            mvc.perform(get("/sec/capkey/{uuid}", "Captcha none").with(user(signedIn))).andExpect(jsonPath("$.code").value(200))
                    .andExpect(jsonPath("$.data").isEmpty());
        } finally {
            // Runs even when an assertion fails, so the captcha key never stays in Redis.
            redisUtils.del(uuid);
        }
    }

    @Test
    void encryptAnswersTheCipherOfTheConfiguredEncryptor() throws Exception {
        String body = mvc.perform(get("/sec/encrypt").param("plainText", "s3cret"))
                .andReturn().getResponse().getContentAsString();
        String cipher = JsonPath.read(body, "$.data");
        // The answer carries the eight-character "{cipher}" prefix, which is cut off before
        // decrypting.
        assertThat(cipher).startsWith("{cipher}");
        assertThat(textEncryptor.decrypt(cipher.substring(8))).isEqualTo("s3cret");
        // A blank plain text fails validation, and the ConstraintViolationException surfaces out
        // of perform as the root cause.
        assertThatThrownBy(() -> mvc.perform(get("/sec/encrypt").param("plainText", " ")))
                .hasRootCauseInstanceOf(ConstraintViolationException.class);
        // A controller made with new, outside the Spring context, answers the failure message
        // instead of throwing.
        assertThat(new SecurityController().encrypt("s3cret").getMsg()).isEqualTo("加密失败，请联系管理员");
    }
}
