/*
 * Turns authentication failures into a JSON ApiResult that starts with the
 * AUTHENTICATION_EXCEPTION code and its default message. Insufficient-authentication errors get a
 * fixed no-permission message. Bad credentials and bad captcha errors pass their own message
 * through. Bad JWT errors pass their message and switch the code to UNAUTHENTICATED_EXCEPTION.
 */
package com.dortera.yst.core.security.handle;

import com.dortera.yst.common.base.ApiCode;
import com.dortera.yst.common.base.ApiResult;
import com.dortera.yst.common.util.HttpServletResponseUtil;
import com.dortera.yst.core.exception.BadCaptchaException;
import com.dortera.yst.core.exception.BadJwtTokenException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

/**
 * 登陆认证错误时，以JSON返回错误信息
 *
 */
public class JsonAuthenticationEntryPoint implements AuthenticationEntryPoint {
    @SneakyThrows
    @Override
    public void commence(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, AuthenticationException e) throws IOException, ServletException {
        ApiResult<Object> result = ApiResult.fail(ApiCode.AUTHENTICATION_EXCEPTION);
        // The checks run in sequence and are not exclusive. If an exception matches more than one
        // type, the last matching branch sets the final code and message.
        if (e instanceof InsufficientAuthenticationException) {
            result.setMsg("当前用户没有该操作权限");
        }
        if (e instanceof BadCredentialsException || e instanceof BadCaptchaException) {
            result.setMsg(e.getMessage());
        }
        if (e instanceof BadJwtTokenException) {
            // A distinct code lets clients tell an expired or unparseable token apart from other
            // login failures.
            result.setCode(ApiCode.UNAUTHENTICATED_EXCEPTION.getCode());
            result.setMsg(e.getMessage());
        }
        HttpServletResponseUtil.printJSON(httpServletResponse, result);
    }
}
