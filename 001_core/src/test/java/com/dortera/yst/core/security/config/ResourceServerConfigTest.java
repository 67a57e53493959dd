/*
 * With dortera.service.single=false, requests carrying a bearer token are checked as they would be
 * by an OAuth2 resource server. Tokens are issued by posting a username and a client id to
 * /stub/oauth/token and are removed through the TokenStore. A USER token is let through to the
 * consume log but refused the failure log. A removed token answers 4014, a missing one answers
 * 401, and a token issued for another client's resource id is refused.
 */
package com.dortera.yst.core.security.config;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Resource-server mode: bearer tokens that the sign-in stand-in stored in Redis.
 */
@SpringBootTest(properties = "dortera.service.single=false")
@AutoConfigureMockMvc
class ResourceServerConfigTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private TokenStore tokenStore;

    private String issue(String username, String clientId) throws Exception {
        return JsonPath.read(mvc.perform(post("/stub/oauth/token").param("username", username)
                .param("client_id", clientId)).andReturn().getResponse().getContentAsString(), "$.access_token");
    }

    private void remove(String token) {
        // removeAccessToken takes the token object, so the string is read back into one first.
        tokenStore.removeAccessToken(tokenStore.readAccessToken(token));
    }

    @Test
    void issuedTokenRunsAsItsUserAndBadOrMissingTokenIsRefused() throws Exception {
        String token = issue("user", "yst-web");
        // A random code makes sure no record matches, so the consume log answers with its
        // not-found code instead of data.
        String key = "/findCodeOne/rs-" + UUID.randomUUID();
        try {
            // USER may GET the consume log: the controller answers
            mvc.perform(get("/sys/sysRocketMqConsumeLog" + key).header("Authorization", "Bearer " + token))
                    .andExpect(jsonPath("$.code").value(404));
            // the failure log needs ADMIN
            mvc.perform(get("/sys/sysRocketMqConsumeFailLog" + key).header("Authorization", "Bearer " + token))
                    .andExpect(jsonPath("$.code").value(403)).andExpect(jsonPath("$.errorMsg").value("Access is denied"));
        } finally {
            remove(token);
        }
        // The same token is reused after its removal and is now answered 4014.
        mvc.perform(get("/sys/sysRocketMqConsumeLog" + key).header("Authorization", "Bearer " + token))
                .andExpect(jsonPath("$.code").value(4014));
        // With no Authorization header at all, Spring Security's standard message comes back under
        // code 401.
        mvc.perform(get("/sys/sysRocketMqConsumeLog" + key)).andExpect(jsonPath("$.code").value(401))
                .andExpect(jsonPath("$.errorMsg").value("Full authentication is required to access this resource"));
    }

    @Test
    void tokenForAnotherResourceIdIsRefused() throws Exception {
        // other-app's token belongs to a different resource id, so even ADMIN is refused, with a
        // message about the resource id.
        String token = issue("admin", "other-app");
        try {
            mvc.perform(get("/sys/sysRocketMqConsumeLog/findCodeOne/x").header("Authorization", "Bearer " + token))
                    .andExpect(jsonPath("$.code").value(401))
                    .andExpect(jsonPath("$.errorMsg").value(containsString("resource id")));
        } finally {
            remove(token);
        }
    }
}
