/*
 * Prepares login POSTs before the authentication filter runs. For requests matching the login URL,
 * it picks a LoginPostProcessor from the numeric login_type parameter and extracts the username
 * and password. When configured, it also verifies a one-time captcha held in Redis. It then sets
 * the credentials as attributes on a ParameterRequestWrapper that goes down the chain. Every
 * request, login or not, continues as that wrapper. An unsupported login type, a missing captcha
 * or a wrong captcha gets a JSON error and stops the chain.
 */
package com.dortera.yst.core.security.filter;

import cn.hutool.core.util.StrUtil;

import com.dortera.yst.common.util.ParameterRequestWrapper;
import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.exception.BadCaptchaException;
import com.dortera.yst.core.security.config.properties.LoginProperties;
import com.dortera.yst.core.security.handle.JsonAuthenticationEntryPoint;
import com.dortera.yst.core.security.processor.LoginPostProcessor;
import com.dortera.yst.core.security.processor.LoginTypeEnum;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.web.filter.GenericFilterBean;

public class PreLoginFilter extends GenericFilterBean {

    public static final String LOGIN_TYPE_KEY = "login_type";
    public static final String LOGIN_CAPTCHA_KEY = "captcha";
    public static final String LOGIN_CAPTCHA_UID = "capuid";
    private final RequestMatcher requiredAuthenticationRequestMatcher;

    /**
     * Holds one processor per login type. The default FORM processor is added first, so a supplied
     * processor with the same type replaces it; among supplied processors, the last one of a type
     * wins.
     */
    private final Map<LoginTypeEnum, LoginPostProcessor> processors = new HashMap<>();
    private RedisUtils redisUtils = null;
    private LoginProperties loginProperties = null;

    private final AuthenticationEntryPoint authenticationEntryPoint = new JsonAuthenticationEntryPoint();

    public PreLoginFilter(
            String loginProcessingUrl,
            Collection<LoginPostProcessor> loginPostProcessors,
            RedisUtils redisUtils,
            LoginProperties loginProperties
    ) {
        // Rejects only null; an empty URL is still turned into a matcher.
        Assert.notNull(loginProcessingUrl, "loginProcessingUrl must not be empty");
        // Only POSTs to the login URL are handled; other methods on that path pass through
        // untouched.
        requiredAuthenticationRequestMatcher = new AntPathRequestMatcher(loginProcessingUrl, "POST");
        this.redisUtils = redisUtils;
        LoginPostProcessor defaultPostProcessor = defaultLoginProcessor();
        processors.put(defaultPostProcessor.getLoginType(), defaultPostProcessor);
        if (!CollectionUtils.isEmpty(loginPostProcessors)) {
            loginPostProcessors.forEach(processor -> processors.put(processor.getLoginType(), processor));
        }
        this.loginProperties = loginProperties;
    }

    /**
     * login_type is an index into LoginTypeEnum.values() in declaration order. A missing parameter
     * defaults to index 1. A non-numeric value such as "abc", or an index outside 0..length-1,
     * yields null.
     */
    private LoginTypeEnum getTypeFromReq(ServletRequest request) {
        String loginTypeStr = request.getParameter(LOGIN_TYPE_KEY);
        int loginType = 1;
        if (loginTypeStr != null) {
            try {
                loginType = Integer.parseInt(loginTypeStr);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        LoginTypeEnum[] items = LoginTypeEnum.values();
        if (loginType < 0 || loginType >= items.length) {
            return null;
        }
        return items[loginType];
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
                         FilterChain filterChain) throws IOException, ServletException, AuthenticationException {
        ParameterRequestWrapper requestWrapper = new ParameterRequestWrapper((HttpServletRequest) servletRequest);
        if (requiredAuthenticationRequestMatcher.matches((HttpServletRequest) servletRequest)) {
            String username;
            String password;

            LoginTypeEnum customLoginTypeEnum = getTypeFromReq(servletRequest);
            // A null type, or a type with no registered processor, is reported as an unsupported
            // login method.
            LoginPostProcessor usedProcessor = customLoginTypeEnum == null ? null : processors.get(customLoginTypeEnum);
            if (usedProcessor == null) {
                authenticationEntryPoint.commence((HttpServletRequest) servletRequest, (HttpServletResponse) servletResponse, new BadCredentialsException("不支持的登录方式"));
                return;
            }
            username = usedProcessor.obtainsUsername(servletRequest);
            password = usedProcessor.obtainPassword(servletRequest);
            // A null captcha setting is treated as false, so the captcha is skipped.
            if (loginProperties.getIsCaptchaNeeded() != null && loginProperties.getIsCaptchaNeeded()) {
                String rawCode = usedProcessor.obtainCaptcha(servletRequest);
                String capUid = usedProcessor.obtainCapUid(servletRequest);
                // The expected code is stored in Redis under the client-supplied capuid key.
                String code = (String) redisUtils.get(capUid);
                // 验证码是否存在
                if (StrUtil.isBlank(code)) {
                    authenticationEntryPoint.commence((HttpServletRequest) servletRequest, (HttpServletResponse) servletResponse, new BadCredentialsException("验证码不存在或已过期"));
                    return;
                }
                // The stored code is deleted before it is compared, so every attempt, right or
                // wrong, uses it up and a retry needs a new captcha.
                redisUtils.del(capUid);
                // The comparison ignores case: "aB3x" matches a stored "AB3X". A blank submitted
                // code always fails.
                if (StrUtil.isBlank(rawCode) || !rawCode.equalsIgnoreCase(code)) {
                    authenticationEntryPoint.commence((HttpServletRequest) servletRequest, (HttpServletResponse) servletResponse, new BadCaptchaException("验证码错误"));
                    return;
                }
            }

            // Downstream authentication reads the credentials from these attributes rather than
            // from the raw parameters.
            requestWrapper.setAttribute("username", username);
            requestWrapper.setAttribute("password", password);
        }
        filterChain.doFilter(requestWrapper, servletResponse);
    }

    /**
     * The fallback FORM processor reads the plain form parameters username, password, captcha and
     * capuid.
     */
    private LoginPostProcessor defaultLoginProcessor() {
        return new LoginPostProcessor() {
            @Override
            public LoginTypeEnum getLoginType() {
                return LoginTypeEnum.FORM;
            }

            @Override
            public String obtainsUsername(ServletRequest request) {
                return  request.getParameter("username");
            }

            @Override
            public String obtainPassword(ServletRequest request) {
                return request.getParameter("password");
            }

            @Override
            public String obtainCaptcha(ServletRequest request) {
                return request.getParameter(LOGIN_CAPTCHA_KEY);
            }

            @Override
            public String obtainCapUid(ServletRequest request) {
                return request.getParameter(LOGIN_CAPTCHA_UID);
            }

        };
    }

}
