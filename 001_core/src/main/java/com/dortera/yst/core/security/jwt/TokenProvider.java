package com.dortera.yst.core.security.jwt;

import cn.hutool.core.util.StrUtil;

import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.security.SecureRandom;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * Signs and checks the HS256 JWTs of single mode, and renews their Redis sessions.
 */
@Component
public class TokenProvider {

    private static final Logger log = LoggerFactory.getLogger(TokenProvider.class);

    private final JwtProperties properties;
    private final RedisUtils redisUtils;
    private final byte[] secret;

    public TokenProvider(JwtProperties properties, RedisUtils redisUtils) {
        this.properties = properties;
        this.redisUtils = redisUtils;
        if (StrUtil.isBlank(properties.getBase64Secret())) {
            log.warn("dortera.jwt.base64-secret is not set; using a random key for this process");
            this.secret = new byte[32];
            new SecureRandom().nextBytes(this.secret);
        } else {
            this.secret = Base64.getDecoder().decode(properties.getBase64Secret().trim());
            if (secret.length < 32) {
                throw new IllegalStateException("dortera.jwt.base64-secret must hold at least 256 bits");
            }
        }
    }

    /**
     * A token whose subject is the username and which expires after validThru. When the principal
     * is a GeneralUserDetails, the token and the expiry are also stored on it, for the session.
     */
    public String createToken(Authentication authentication) throws JOSEException {
        Date now = new Date();
        Date expiry = new Date(now.getTime() + TimeUnit.SECONDS.toMillis(properties.getValidThru()));
        JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .subject(authentication.getName())
                .jwtID(UUID.randomUUID().toString())
                .issueTime(now)
                .expirationTime(expiry)
                .build();
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claims);
        jwt.sign(new MACSigner(secret));
        String token = jwt.serialize();
        if (authentication.getPrincipal() instanceof GeneralUserDetails) {
            ((GeneralUserDetails) authentication.getPrincipal()).setToken(token)
                    .setLoginExpiredAt(LocalDateTime.ofInstant(expiry.toInstant(), ZoneId.systemDefault()));
        }
        return token;
    }

    /**
     * Checks the signature, that the subject is the session's user, and that neither the token nor
     * a renewed session (loginExpiredAt) has expired.
     *
     * @throws JOSEException when a check fails
     * @throws ParseException when the token is not a JWT
     */
    public Authentication retrieveAuthentication(String token, GeneralUserDetails userDetails)
            throws ParseException, JOSEException {
        SignedJWT jwt = SignedJWT.parse(token);
        if (!JWSAlgorithm.HS256.equals(jwt.getHeader().getAlgorithm()) || !jwt.verify(new MACVerifier(secret))) {
            throw new JOSEException("Bad token signature");
        }
        JWTClaimsSet claims = jwt.getJWTClaimsSet();
        if (claims.getSubject() == null || !claims.getSubject().equals(userDetails.getUsername())) {
            throw new JOSEException("Token subject does not match the session");
        }
        Date expiry = claims.getExpirationTime();
        if (userDetails.getLoginExpiredAt() != null) {
            Date sessionEnd = Date.from(userDetails.getLoginExpiredAt().atZone(ZoneId.systemDefault()).toInstant());
            if (expiry == null || sessionEnd.after(expiry)) {
                expiry = sessionEnd;
            }
        }
        if (expiry == null || expiry.before(new Date())) {
            throw new JOSEException("Token expired");
        }
        return new UsernamePasswordAuthenticationToken(userDetails, token, userDetails.getAuthorities());
    }

    /**
     * When the session of this token has less than detect seconds left, adds renew seconds to it
     * and moves its loginExpiredAt along.
     *
     * @return whether the session was renewed
     */
    @SuppressWarnings("unchecked")
    public boolean checkRenewal(String token) throws ParseException, JOSEException {
        String key = properties.getOnlineKey() + token;
        Long ttl = redisUtils.getRedisTemplate().getExpire(key, TimeUnit.SECONDS);
        // -2: no such key, -1: no expiry.
        if (ttl == null || ttl < 0 || ttl >= properties.getDetect()) {
            return false;
        }
        long newTtl = ttl + properties.getRenew();
        Object session = redisUtils.get(key);
        if (session instanceof GeneralUserDetails) {
            ((GeneralUserDetails) session).setLoginExpiredAt(LocalDateTime.now().plusSeconds(newTtl));
            redisUtils.set(key, session, newTtl);
        } else {
            redisUtils.getRedisTemplate().expire(key, newTtl, TimeUnit.SECONDS);
        }
        return true;
    }
}
