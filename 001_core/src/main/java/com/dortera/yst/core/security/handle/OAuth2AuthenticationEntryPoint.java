/*
 * Spring component that writes authentication failures as JSON. An
 * InsufficientAuthenticationException whose cause is an InvalidTokenException gets
 * TOKEN_ACCESS_FORBIDDEN with the cause's message and a fixed invalid-token text. Every other
 * failure falls through to one UNAUTHENTICATED_EXCEPTION response.
 */
package com.dortera.yst.core.security.handle;

import com.dortera.yst.common.base.ApiCode;
import com.dortera.yst.common.base.ApiResult;
import com.dortera.yst.common.util.HttpServletResponseUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.stereotype.Component;

/**
 * 认证失败时的处理器
 */
@Component
public class OAuth2AuthenticationEntryPoint implements AuthenticationEntryPoint {

  private static final Logger log = LoggerFactory.getLogger(OAuth2AuthenticationEntryPoint.class);

  @SneakyThrows
  @Override
  public void commence(
          HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) {
    // Logs the requested URL at info level for each failure.
    log.info("into " + this.getClass() + "#commence(), url ={} ", request.getRequestURL());
    if (authException instanceof InsufficientAuthenticationException) {
      // The invalid token is found through the cause, because the failure arrives wrapped in
      // InsufficientAuthenticationException.
      if (authException.getCause() instanceof InvalidTokenException) {
        HttpServletResponseUtil.printJSON(
                response,
                ApiResult.fail(
                        ApiCode.TOKEN_ACCESS_FORBIDDEN, authException.getCause().getMessage(), "令牌无效"));
        // Returning here ensures only one JSON body is written to the response.
        return;
      }
    }
    // Every other failure answers with UNAUTHENTICATED_EXCEPTION and includes the exception's
    // message in the JSON body.
    HttpServletResponseUtil.printJSON(
            response,
            ApiResult.fail(
                    ApiCode.UNAUTHENTICATED_EXCEPTION, authException.getMessage(), "权限不足，请检查权限设置"));
  }
}
