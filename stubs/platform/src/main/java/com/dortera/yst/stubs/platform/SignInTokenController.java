/*
 * Issues an OAuth2 access token for a configured client and user, stores it with its
 * authentication in Redis, and returns it in a token endpoint's JSON shape.
 */
package com.dortera.yst.stubs.platform;

import com.dortera.yst.security.entity.GeneralUserDetails;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.token.store.redis.RedisTokenStore;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stands in for the sign-in service's token endpoint, for resource-server mode
 * (dortera.service.single=false): it issues an OAuth2 access token for a listed user and a listed
 * client and stores it in Redis through a RedisTokenStore on the context's connection factory, as
 * ResourceServerConfig's token store reads it. The path is opened by the core's white list
 * (dortera.whitelist.ignore-urls), like the sign-in service's own endpoint.
 */
@RestController
public class SignInTokenController {

    public static final String TOKEN_PATH = "/stub/oauth/token";

    private final SignInUserDetailsService userDetailsService;
    private final PlatformStubProperties properties;
    private final RedisTokenStore tokenStore;

    public SignInTokenController(SignInUserDetailsService userDetailsService,
            PlatformStubProperties properties, RedisConnectionFactory redisConnectionFactory) {
        this.userDetailsService = userDetailsService;
        this.properties = properties;
        this.tokenStore = new RedisTokenStore(redisConnectionFactory);
    }

    /**
     * @return {access_token, token_type, expires_in}; 401 for an unknown client, 400 for an
     *         unknown or disabled user
     */
    @PostMapping(TOKEN_PATH)
    public ResponseEntity<Map<String, Object>> token(@RequestParam("username") String username,
            @RequestParam("client_id") String clientId) {
        // Unlike a real password grant, this stub checks neither the user's password nor the
        // client's secret: a listed username and client id are enough. The token it issues also
        // has no scope and no refresh token.
        Optional<PlatformStubProperties.Client> client = properties.getClients().stream()
                .filter(c -> c.getClientId() != null && c.getClientId().equals(clientId))
                .findFirst();
        if (!client.isPresent()) {
            return error(HttpStatus.UNAUTHORIZED, "invalid_client", "未知客户端: " + clientId);
        }
        GeneralUserDetails user;
        try {
            user = userDetailsService.loadUserByUsername(username);
        } catch (UsernameNotFoundException e) {
            return error(HttpStatus.BAD_REQUEST, "invalid_grant", e.getMessage());
        }
        if (!user.isEnabled()) {
            return error(HttpStatus.BAD_REQUEST, "invalid_grant", "用户已禁用: " + username);
        }
        // The principal is kept in Redis: no password in it.
        user.getUser().setPassword("");

        Set<String> resourceIds = Arrays.stream(
                        StringUtils.commaDelimitedListToStringArray(client.get().getResourceIds()))
                .map(String::trim)
                .filter(StringUtils::hasText)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        Map<String, String> parameters = new HashMap<>();
        parameters.put("grant_type", "password");
        parameters.put("client_id", clientId);
        parameters.put("username", username);
        OAuth2Request request = new OAuth2Request(parameters, clientId, Collections.emptySet(), true,
                Collections.emptySet(), resourceIds, null, Collections.emptySet(),
                Collections.<String, Serializable>emptyMap());
        UsernamePasswordAuthenticationToken userAuthentication =
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities());
        OAuth2Authentication authentication = new OAuth2Authentication(request, userAuthentication);

        DefaultOAuth2AccessToken token = new DefaultOAuth2AccessToken(UUID.randomUUID().toString());
        token.setExpiration(new Date(System.currentTimeMillis() + properties.getTokenValiditySeconds() * 1000L));
        tokenStore.storeAccessToken(token, authentication);

        Map<String, Object> body = new LinkedHashMap<>();
        body.put("access_token", token.getValue());
        body.put("token_type", OAuth2AccessToken.BEARER_TYPE.toLowerCase());
        body.put("expires_in", token.getExpiresIn());
        return ResponseEntity.ok(body);
    }

    private static ResponseEntity<Map<String, Object>> error(HttpStatus status, String error, String description) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        body.put("error_description", description);
        return ResponseEntity.status(status).body(body);
    }
}
