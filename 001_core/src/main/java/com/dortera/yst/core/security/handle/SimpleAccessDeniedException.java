/*
 * Spring AccessDeniedHandler that answers a denied request with a JSON FORBIDDEN result. The
 * result carries the exception's message and a fixed no-permission text.
 */
package com.dortera.yst.core.security.handle;

import com.dortera.yst.common.base.ApiCode;
import com.dortera.yst.common.base.ApiResult;
import com.dortera.yst.common.util.HttpServletResponseUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Component;

/**
 * 无操作权限时以JSON返回错误信息
 *
 */
@Component
public class SimpleAccessDeniedException implements AccessDeniedHandler {
    @SneakyThrows
    @Override
    public void handle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, AccessDeniedException e) throws IOException, ServletException {
        // Any failure while writing the response is printed and swallowed, so the handler never
        // throws from here; the client may then receive an empty or partial body.
        try {
            HttpServletResponseUtil.printJSON(httpServletResponse, ApiResult.fail(ApiCode.FORBIDDEN, e.getMessage(), "没有相关权限"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
