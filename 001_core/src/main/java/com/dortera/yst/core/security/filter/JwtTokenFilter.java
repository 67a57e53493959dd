/*
 * Authenticates API requests from a token sent in a configured header or, failing that, in a
 * "token" request parameter. The token is looked up in the online-user store under the online key
 * prefix plus the token. When a user is found, the filter builds an Authentication, stores it in
 * the SecurityContext, lets the token provider check for renewal, then continues the chain.
 * Requests without a token pass through unauthenticated. An unknown token, or a token that fails
 * to parse, gets a JSON error from JsonAuthenticationEntryPoint, and the chain stops there.
 */
package com.dortera.yst.core.security.filter;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.dortera.yst.common.config.dynamic.datasource.TargetDataSource;
import com.dortera.yst.core.exception.BadJwtTokenException;
import com.dortera.yst.core.security.config.properties.DorteraServiceProperties;
import com.dortera.yst.core.security.handle.JsonAuthenticationEntryPoint;
import com.dortera.yst.core.security.jwt.JwtProperties;
import com.dortera.yst.core.security.jwt.TokenProvider;
import com.dortera.yst.core.security.service.OnlineUserService;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.develop.vo.SysDatabaseSourceVO;
import com.nimbusds.jose.JOSEException;

import java.io.IOException;
import java.text.ParseException;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.web.filter.GenericFilterBean;

public class JwtTokenFilter extends GenericFilterBean {
    private static final Logger log = LoggerFactory.getLogger(JwtTokenFilter.class);
    private final JwtProperties jwtProperties;
    private final DorteraServiceProperties dorteraServiceProperties;

    private final TokenProvider tokenProvider;
    private final OnlineUserService onlineUserService;
    /**
     * Writes every rejection in this filter as a JSON body rather than a redirect or error page.
     */
    private final AuthenticationEntryPoint authenticationEntryPoint = new JsonAuthenticationEntryPoint();
    private final AntPathRequestMatcher currentMatcher = new AntPathRequestMatcher("/sys/user/current", "GET");

    public JwtTokenFilter(
            JwtProperties jwtProperties,
            TokenProvider tokenProvider,
            OnlineUserService onlineUserService,
            DorteraServiceProperties dorteraServiceProperties
    ) {
        this.jwtProperties = jwtProperties;
        this.tokenProvider = tokenProvider;
        this.onlineUserService = onlineUserService;
        this.dorteraServiceProperties = dorteraServiceProperties;
    }


    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        log.debug("JWT Token filter triggered");
        final HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        final Optional<String> tokenOpt = resolveToken(httpServletRequest);
        // With no token the request continues without an Authentication, so later access rules
        // decide whether it is allowed.
        if (!tokenOpt.isPresent()) {
            chain.doFilter(request, response);
        } else {
            String tokenStr = tokenOpt.get();
            // The lookup key is the raw token appended to the online key, so only tokens
            // registered in the online store are accepted, even if they are otherwise valid.
            GeneralUserDetails generalUserDetails = onlineUserService.getOne(jwtProperties.getOnlineKey() + tokenStr);
            // A null user means the token is unknown or has expired from the store. The blank
            // check catches a header that was only the prefix: "Bearer " strips to "".
            if (generalUserDetails == null || StrUtil.isBlank(tokenStr)) {
                // The chain is not continued here, so the JSON error is the whole response.
                authenticationEntryPoint.commence(httpServletRequest, (HttpServletResponse) response, new BadJwtTokenException("认证令牌已过期"));
            } else {

                try {
                    // The Authentication is set before the renewal check and before the chain
                    // runs, so downstream code sees the user as logged in.
                    SecurityContextHolder.getContext().setAuthentication(tokenProvider.retrieveAuthentication(tokenStr, generalUserDetails));

                    //校验是否需要续签
                    tokenProvider.checkRenewal(tokenStr);

                    chain.doFilter(request, response);
                } catch (ParseException | JOSEException e) {
                    e.printStackTrace();
                    authenticationEntryPoint.commence(httpServletRequest, (HttpServletResponse) response, new BadJwtTokenException("认证令牌解析错误"));
                }
            }
        }
    }

    @TargetDataSource(name = "tenantAspect")
    public void tenantAspect(SysDatabaseSourceVO sysDatabaseSourceVO) {

        log.info("enter tenant custom database source");
    }

    /**
     * token格式: "前缀 token..."
     * 解析出token
     *
     * @param request
     * @return
     */
    private Optional<String> resolveToken(HttpServletRequest request) throws BadJwtTokenException {
        // Header match is case-sensitive against the configured prefix, as login hands it out. A
        // null prefix becomes "", so any non-blank header matches.
        String tokenFullStr = request.getHeader(jwtProperties.getHeaderAttr());
        String tokenPrefix = ObjectUtil.defaultIfNull(jwtProperties.getTokenStartWith(), "");
        // token不为空和前缀
        if (StrUtil.isNotBlank(tokenFullStr) && tokenFullStr.startsWith(tokenPrefix)) {
            //single 显式为 false 时不做处理直接返回空，否则返回 token
            if (dorteraServiceProperties.getSingle() != null && !dorteraServiceProperties.getSingle()) {
                return Optional.empty();
            }
            // replace removes every occurrence of the prefix, not only the leading one. Example:
            // "Bearer abc" with prefix "Bearer " gives "abc".
            return Optional.of(StrUtil.trim(tokenFullStr.replace(tokenPrefix, "")));
        }
        // 从请求参数中获取
        final String[] tokenValues = request.getParameterValues("token");
        // Reached when the header is missing, blank or lacks the prefix. Only the first "token"
        // value is used, and the prefix is removed if present.
        if(tokenValues != null && tokenValues.length > 0) {
            return Optional.ofNullable(StrUtil.trim(tokenValues[0].replace(tokenPrefix, "")));
        }
        log.debug("Illegal token: {}", tokenFullStr);
        return Optional.empty();
    }

}
