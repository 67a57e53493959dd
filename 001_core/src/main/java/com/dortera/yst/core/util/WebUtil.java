/*
 * Static helpers built on Spring's WebUtils that fetch the current servlet request or response
 * from RequestContextHolder and pull the host name, without port, from the X-Forwarded-Host header
 * or the Host header.
 */
package com.dortera.yst.core.util;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.WebUtils;

/**
 *
 * 介绍： WebUtil 工具类
 *
 */
public abstract class WebUtil extends WebUtils {
    private static final Logger log = LoggerFactory.getLogger(WebUtil.class);

    /**
     * 获取request
     *
     * @return the request
     */
    public static HttpServletRequest getRequest() {
        // Returns null on threads with no bound request; the cast assumes servlet-backed
        // attributes and throws ClassCastException otherwise.
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        if (requestAttributes == null) {
            return null;
        }
        return ((ServletRequestAttributes) requestAttributes).getRequest();
    }

    /**
     * 获取response
     *
     * @return the response
     */
    public static HttpServletResponse getResponse() {
        // Same thread binding and cast rules as getRequest.
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        if (requestAttributes == null) {
            return null;
        }
        return ((ServletRequestAttributes) requestAttributes).getResponse();
    }

    /**
     * 获取 请求域名
     *
     * @param request 请求
     * @return String
     */
    public static String getHttpOriginHost(HttpRequest request) {

        // Takes X-Forwarded-Host, falling back to Host when it is missing or empty, and cuts at the
        // first colon, e.g. "host:8080" gives "host".
        String host = StrUtil.emptyToDefault(request.getHeaders().getFirst("X-Forwarded-Host"), request.getHeaders().getFirst("Host"));
        // The cut is at the first colon, so an IPv6 literal such as "[::1]:8080" yields only "[".
        int index = StrUtil.indexOfIgnoreCase(host, ":");
        // 没有端口时保留完整主机名
        return index < 0 ? host : StrUtil.sub(host, 0, index);
    }

    /**
     * Unlike the HttpRequest overload, a blank X-Forwarded-Host also falls back to Host, and the
     * result is "" rather than null when both headers are absent.
     */
    public static String getHttpOriginHost(HttpHeaders headers) {
        String host = "";
        List<String> hostList = headers.get("X-Forwarded-Host");
        // Logs the raw forwarded-host list at info level on every call.
        log.info("hostList={}", hostList);
        if (CollUtil.isNotEmpty(hostList)) {
            // Only the first X-Forwarded-Host value is used; a blank first value falls back to
            // Host.
            host = StrUtil.blankToDefault(hostList.get(0), headers.getFirst("Host"));
        } else {
            host = StrUtil.blankToDefault(headers.getFirst("Host"), "");
        }

        String realHost = host;
        // Cuts at the first colon as in the other overload, e.g. "a.example:443" gives
        // "a.example".
        if (StrUtil.contains(host, ":")) {
            int index = StrUtil.indexOfIgnoreCase(host, ":");
            realHost = StrUtil.sub(host, 0, index);
        }

        return realHost;
    }
}
