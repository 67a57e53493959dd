package com.dortera.yst.core.security.jwt;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * JWT and online-session settings. Times are in seconds.
 */
@Data
@ConfigurationProperties(prefix = "dortera.jwt")
public class JwtProperties {

    /** Request header that carries the token. */
    private String headerAttr = "Authorization";
    /**
     * Prefix put before the token in the login answer. JwtTokenFilter matches the header against
     * the lower-cased prefix, case-sensitively, so only a lower-case prefix makes the returned value
     * usable as it is.
     */
    private String tokenStartWith = "bearer";
    /** Redis key prefix of the online sessions; the key is this prefix plus the token. */
    private String onlineKey = "online-token-";
    /** Lifetime of a token and its session. */
    private Long validThru = 7200L;
    /**
     * Base64 HS256 key of at least 256 bits. When blank, a random key is made at start-up, so
     * tokens do not outlive the process nor work across instances.
     */
    private String base64Secret;
    /** A session with less time left than this is renewed on its next request. */
    private Long detect = 1800L;
    /** Time added to a renewed session. */
    private Long renew = 3600L;
}
