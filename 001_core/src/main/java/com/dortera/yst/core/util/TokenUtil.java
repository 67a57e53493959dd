/*
 * Strips a case-insensitive "Bearer " prefix from a token and passes the rest to
 * SecurityUtil.convertToken2User to get the user details.
 */
package com.dortera.yst.core.util;

import com.dortera.yst.core.security.util.SecurityUtil;
import com.dortera.yst.security.entity.GeneralUserDetails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description : token工具类
 */
public class TokenUtil {

    private static final Logger log = LoggerFactory.getLogger(TokenUtil.class);

    /**
     * 介绍：去token前缀
     *
     * @param token 原token
     * @return str
     */
    public static String eraseTokenPrefix(String token) {
        // The length must exceed 7, so a bare "Bearer " is returned unchanged; "bearer abc" gives
        // "abc", and a null token throws NullPointerException.
        if (token.length() > 7 && "bearer ".equalsIgnoreCase(token.substring(0, 7))) {
            return token.substring(7);
        }
        return token;
    }


    /**
     * 解析Token
     *
     * @param token
     * @return 用户信息
     */
    public static GeneralUserDetails getUserIdFromToken(String token) {
        // Returns the whole GeneralUserDetails built from the stripped token.
        return SecurityUtil.convertToken2User(eraseTokenPrefix(token));
    }
}
