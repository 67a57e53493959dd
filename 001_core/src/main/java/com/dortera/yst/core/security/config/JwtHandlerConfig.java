/*
 * Supplies the JSON responses for login success and failure. On success it creates a token,
 * records the user as online with IP, browser and city, and returns the prefixed token with the
 * user details. When single login is on, it then passes the new token to the online-user service.
 * On failure it maps the authentication exception type to an ApiCode and message. Neither handler
 * rethrows; write errors are only logged or printed.
 */
package com.dortera.yst.core.security.config;

import com.dortera.yst.common.base.ApiCode;
import com.dortera.yst.common.base.ApiResult;
import com.dortera.yst.common.util.ElStringUtils;
import com.dortera.yst.common.util.HttpServletResponseUtil;
import com.dortera.yst.core.security.component.LoginLimitService;
import com.dortera.yst.core.security.config.properties.LoginProperties;
import com.dortera.yst.core.security.jwt.JwtProperties;
import com.dortera.yst.core.security.jwt.TokenProvider;
import com.dortera.yst.core.security.service.OnlineUserService;
import com.dortera.yst.core.security.util.SecurityUtil;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.nimbusds.jose.JOSEException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

/**
 * @description: 认证、token配置
 **/
@Configuration
public class JwtHandlerConfig {
    /**
     * Collaborators set by the setters below; the handler lambdas only read them when a request
     * arrives, after injection has finished.
     */
    private static final Logger log = LoggerFactory.getLogger(JwtHandlerConfig.class);
    private OnlineUserService onlineUserService;
    private TokenProvider tokenProvider;
    private JwtProperties properties;
    private LoginProperties loginProperties;
    private LoginLimitService loginLimitService;

    @Autowired
    public void setLoginLimitService(LoginLimitService loginLimitService) {
        this.loginLimitService = loginLimitService;
    }

    @Autowired
    public void setOnlineUserService(OnlineUserService onlineUserService) {
        this.onlineUserService = onlineUserService;
    }

    @Autowired
    public void setTokenProvider(TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    @Autowired
    public void setProperties(JwtProperties properties) {
        this.properties = properties;
    }

    @Autowired
    public void setLoginProperties(LoginProperties loginProperties) {
        this.loginProperties = loginProperties;
    }

    @Bean
    public AuthenticationSuccessHandler authenticationSuccessHandler() {
        log.info("op=start authenticationSuccessHandler, ","");
        return (request, response, authentication) -> {
            // Does nothing once the response is committed, since a JSON body could no longer be
            // written.
            if (response.isCommitted()) {
                log.debug("Response has already been committed!!!");
                return;
            }
            // IP, browser and city are read before the token is issued. Only JOSEException from
            // token creation is caught here, so failures in these lookups propagate to the caller.
            try {
                String ip = ElStringUtils.getIp(request);
                String browser = ElStringUtils.getBrowser(request);
                String address = ElStringUtils.getCityInfo(ip);
                //保存在线信息，返回token与 用户信息
                Map<String, Object> authInfo = handleRedisInfoAfterLoginSuccess(
                        authentication, ip, browser, address);
                // A failure writing the body is printed and swallowed; the online record saved
                // earlier stays in place.
                try {
                    HttpServletResponseUtil.printJSON(response, ApiResult.ok(authInfo));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JOSEException e) {
                log.error("error in authenticationSuccessHandler()", e);
                e.printStackTrace();
                try {
                    HttpServletResponseUtil.printJSON(response,
                            ApiResult.fail("令牌生成失败，请联系系统管理员。"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }


    /**
     * Order matters here. The token is created first, so a signing failure leaves no online
     * record. The single-login check runs only after the new session is stored, and it is given
     * the new token.
     */
    private Map<String, Object> handleRedisInfoAfterLoginSuccess(Authentication authentication,
            String ip, String browser, String address) throws JOSEException {
        String token = tokenProvider.createToken(authentication);
        final GeneralUserDetails userDetails = (GeneralUserDetails) authentication.getPrincipal();
        //保存在线信息
        userDetails.getUser().setPassword("");
        onlineUserService.save(userDetails, token, ip, browser, address);
        // 返回 token 与 用户信息
        Map<String, Object> authInfo = new HashMap<String, Object>(2) {
            private static final long serialVersionUID = -7157230580904317221L;

            {
                put("token",
                        properties.getTokenStartWith() + " " + token);
                put("user", userDetails);
            }
        };
        log.info("in_authenticationSuccessHandler,username={},", userDetails.getUsername());
        if (loginProperties.getIsSingleLogin()) {
            //踢掉之前已经登录的token
            onlineUserService.checkLoginUser(userDetails.getUsername(), token);
        }
        return authInfo;
    }

    @Bean
    public AuthenticationFailureHandler authenticationFailureHandler() {
        log.info("op=start authenticationFailureHandler, ","");
        // Every branch writes a failure result, and nothing is rethrown; errors while writing are
        // only logged.
        return (request, response, exception) -> {
            try {
                SecurityUtil.getUserNameFromRequest(request);

                // Each known authentication exception type gets its own ApiCode; bad credentials
                // get a fixed message instead of the exception text.
                if (exception instanceof BadCredentialsException) {
                    HttpServletResponseUtil.printJSON(response
                            , ApiResult.fail(ApiCode.AUTHENTICATION_EXCEPTION,"账号密码不正确"));
                } else if (exception instanceof UsernameNotFoundException) {
                    HttpServletResponseUtil.printJSON(response
                            , ApiResult.fail(ApiCode.NO_USER_FOUND_EXCEPTION,exception.getMessage()));
                } else if (exception instanceof DisabledException) {
                    HttpServletResponseUtil.printJSON(response
                            , ApiResult.fail(ApiCode.USER_DISABLED_EXCEPTION,exception.getMessage()));
                } else if (exception instanceof InternalAuthenticationServiceException){
                    // String.valueOf turns a null message into the text "null", so the contains
                    // checks below never see a null. Each substring pair decides which downstream
                    // service is named in the reply.
                    String msg = String.valueOf(exception.getMessage());
                    if (msg.contains("9090") && msg.contains("yst.system.service")) {
                        HttpServletResponseUtil.printJSON(response,
                                ApiResult.fail(ApiCode.AUTHENTICATION_EXCEPTION,"系统域服务无法连接"));
                    } else if (msg.contains("9090") && msg.contains("yst.supportdomain.provider")) {
                        HttpServletResponseUtil.printJSON(response,
                                ApiResult.fail(ApiCode.AUTHENTICATION_EXCEPTION,"支撑域服务无法连接"));
                    } else {
                        // Any other internal authentication failure gets the code with no custom
                        // message.
                        HttpServletResponseUtil.printJSON(response,
                                ApiResult.fail(ApiCode.AUTHENTICATION_EXCEPTION));
                    }
                }else{
                    // Remaining exception types fall back to a plain failure carrying the
                    // exception's own message.
                    HttpServletResponseUtil.printJSON(response
                            ,ApiResult.fail(exception.getMessage()));
                }
            } catch (Exception e) {
                log.error("error in authenticationFailureHandler()", e);
                e.printStackTrace();
            }
        };
    }
}
