/*
 * Resolves the current user from Spring Security's context, falling back to a token attached to a
 * Dubbo RPC call, and reads OAuth2 tokens through a TokenStore bean. currentUser, getUser and
 * convertToken2User form one lookup chain. getUserNameFromRequest checks request attributes and
 * parameters ahead of that chain, and getClientIdFromToken reads the client of a token. The
 * TokenStore is fetched from the Spring context on first use and then cached in a static field
 * shared by all callers.
 */
package com.dortera.yst.core.security.util;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.dortera.cloudt.context.SpringContextHolder;
import com.dortera.yst.security.entity.GeneralUserDetails;

import javax.servlet.http.HttpServletRequest;

import org.apache.dubbo.rpc.RpcContext;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.authentication.OAuth2AuthenticationDetails;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.util.StringUtils;

/**
 * Security工具类
 */
public class SecurityUtil {

    /**
     * 当前登录用户的信息
     */
    public static Object currentUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if(authentication != null) {
            return authentication.getPrincipal();
        }

        // 假如是在dubbo提供者方法中，取RPC附件中带的auth token值
        String token = RpcContext.getContext().getAttachment("current_auth_token");
        if (StringUtils.hasText(token)) {
            return convertToken2User(token);
        }

        return null;
    }

    public static GeneralUserDetails getUser() {
        Object user = SecurityUtil.currentUser();
        // Any other principal type, such as a plain String name, gives null rather than a cast
        // error.
        if(user instanceof GeneralUserDetails) {
            return (GeneralUserDetails)user;
        }

        return null;
    }

    public static String currentTokenValue() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Only OAuth2 authentications carry a token value; the details are cast without a check,
        // so they must be OAuth2AuthenticationDetails or the cast throws.
        if(authentication instanceof OAuth2Authentication) {
            OAuth2AuthenticationDetails authenticationDetails = (OAuth2AuthenticationDetails)authentication.getDetails();
            return authenticationDetails.getTokenValue();
        }

        return null;
    }

    public static GeneralUserDetails convertToken2User(String tokenValue) {
        TokenStore tokenStore = getTokenStore();
        OAuth2Authentication oauth2Authentication = tokenStore.readAuthentication(tokenValue);
        // A client-only token (e.g. client credentials) carries no user.
        if (oauth2Authentication == null || oauth2Authentication.getUserAuthentication() == null) {
            return null;
        }

        // The principal is cast directly, so the user authentication must hold a
        // GeneralUserDetails.
        return (GeneralUserDetails)oauth2Authentication.getUserAuthentication().getPrincipal();
    }

    private static TokenStore tokenStore = null;
    private static TokenStore getTokenStore() {
        // 定义成静态
        if (SecurityUtil.tokenStore == null) {
            SecurityUtil.tokenStore = SpringContextHolder.getBean(TokenStore.class);
            Assert.notNull(tokenStore, "获取当前用户信息失败");
        }
        return SecurityUtil.tokenStore;
    }

    public static String getUserNameFromRequest(HttpServletRequest request){
        // 获取请求attribute
        String lastUsernameKey = (String) request.getAttribute("SPRING_SECURITY_LAST_USERNAME_KEY");
        if (StrUtil.isNotBlank(lastUsernameKey)) {
            return lastUsernameKey;
        }

        String lastUsername = (String) request.getAttribute("SPRING_SECURITY_LAST_USERNAME");
        if (StrUtil.isNotBlank(lastUsername)) {
            return lastUsername;
        }

        String userName = request.getParameter("username");
        if (StrUtil.isNotBlank(userName)) {
            return userName;
        }

        // Reached only when nothing above matched; null when no user is logged in.
        GeneralUserDetails user = SecurityUtil.getUser();
        return user == null ? null : user.getUsername();
    }


    /**
     * 从authToken中获取clientId
     *
     * @param tokenValue token
     * @return clientId
     */
    public static String getClientIdFromToken(String tokenValue) {

        TokenStore tokenStore = getTokenStore();

        OAuth2Authentication oauth2Authentication = tokenStore.readAuthentication(tokenValue);
        // Unlike convertToken2User, a client-only token still yields its client id here, since
        // only the OAuth2 request is read.
        if (oauth2Authentication == null) {
            return null;
        }
        return oauth2Authentication.getOAuth2Request().getClientId();
    }
}
