/*
 * Issues an access token for user through the token endpoint before each test, with
 * dortera.service.single=false. It then checks how SecurityUtil and TokenUtil resolve the user and
 * client from that token: from a raw or Bearer-prefixed value, from a Dubbo attachment, or from
 * the security context. After each test the token is removed from the TokenStore and both the
 * Dubbo RpcContext and the security context are cleared, so nothing carries over to the next test
 * on the thread.
 */
package com.dortera.yst.core.security.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.dortera.cloudt.context.SpringContextHolder;
import com.dortera.yst.core.util.TokenUtil;
import com.jayway.jsonpath.JsonPath;

import org.apache.dubbo.rpc.RpcContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Reads of a token that the sign-in stand-in issued (resource-server mode).
 */
@SpringBootTest(properties = "dortera.service.single=false")
@AutoConfigureMockMvc
class SecurityUtilTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private TokenStore tokenStore;

    @Autowired
    private ApplicationContext context;

    /**
     * Set in issue and removed from the store again in clear.
     */
    private String token;

    @BeforeEach
    void issue() throws Exception {
        // contexts of other test classes may have taken the static holder since this one started
        new SpringContextHolder().setApplicationContext(context);
        // Reads access_token from the token answer, issued for user with client yst-web.
        token = JsonPath.read(mvc.perform(post("/stub/oauth/token").param("username", "user")
                .param("client_id", "yst-web")).andReturn().getResponse().getContentAsString(), "$.access_token");
    }

    @AfterEach
    void clear() {
        // Reads the token back and removes it, so the store does not collect one token per test.
        tokenStore.removeAccessToken(tokenStore.readAccessToken(token));
        RpcContext.removeContext();
        SecurityContextHolder.clearContext();
    }

    @Test
    void readsUserAndClientOfIssuedToken() {
        assertEquals("user", SecurityUtil.convertToken2User(token).getUsername());
        assertEquals("yst-web", SecurityUtil.getClientIdFromToken(token));
        // TokenUtil accepts the token with or without the "Bearer " prefix.
        assertEquals("user", TokenUtil.getUserIdFromToken("Bearer " + token).getUsername());
        assertEquals("user", TokenUtil.getUserIdFromToken(token).getUsername());
        // A token the store does not know gives null for both the user and the client rather than
        // an exception.
        assertNull(SecurityUtil.convertToken2User("x" + token));
        assertNull(SecurityUtil.getClientIdFromToken("x" + token));
    }

    @Test
    void currentUserInDubboProviderCallReadsTheAttachmentUnlessAuthenticated() {
        // a provider thread has no authentication; Dubbo puts the caller's attachments into RpcContext
        RpcContext.getContext().setAttachment("current_auth_token", token);
        // With no authentication set, getUser resolves the user from the token in the
        // current_auth_token attachment.
        assertEquals("user", SecurityUtil.getUser().getUsername());
        // Once an authentication is present, currentUser reads it instead of the attachment.
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("admin", null));
        assertEquals("admin", SecurityUtil.currentUser());
    }

    @Test
    void clientOnlyTokenGivesNoUser() {
        OAuth2AccessToken clientToken = new DefaultOAuth2AccessToken("client-" + token);
        // A request that carries only the client id. Passed to OAuth2Authentication with a null
        // user authentication, it stands for a client-only token.
        OAuth2Request client = new OAuth2Request(null, "yst-web", null, true, null, null, null, null, null);
        tokenStore.storeAccessToken(clientToken, new OAuth2Authentication(client, null));
        try {
            RpcContext.getContext().setAttachment("current_auth_token", clientToken.getValue());
            // A token issued to a client alone resolves to no current user.
            assertNull(SecurityUtil.currentUser());
        } finally {
            // This token is stored outside issue, so clear does not remove it; it is removed here.
            tokenStore.removeAccessToken(clientToken);
        }
    }
}
