/*
 * Static helpers that read client details through hutool: the client IP, the browser name from
 * User-Agent, and a coarse location that only tells private addresses apart from the rest.
 */
package com.dortera.yst.common.util;

import cn.hutool.core.lang.Validator;
import cn.hutool.core.net.NetUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.extra.servlet.ServletUtil;
import cn.hutool.http.useragent.UserAgent;
import cn.hutool.http.useragent.UserAgentUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求相关字符串工具
 */
public class ElStringUtils {

    private static final String LAN = "局域网";

    private static final String UNKNOWN_BROWSER = "Unknown";

    private ElStringUtils() {
    }

    /**
     * 客户端IP. 依次取 X-Forwarded-For 等代理头, 最后取连接的远端地址.
     */
    public static String getIp(HttpServletRequest request) {
        return ServletUtil.getClientIP(request);
    }

    /**
     * 浏览器名称, 取自 User-Agent 头; 无法识别时为 Unknown
     */
    public static String getBrowser(HttpServletRequest request) {
        UserAgent userAgent = UserAgentUtil.parse(request.getHeader("User-Agent"));
        // A null parse result maps to Unknown instead of being dereferenced.
        return userAgent == null ? UNKNOWN_BROWSER : userAgent.getBrowser().getName();
    }

    /**
     * IP 所在地. 本项目没有可用的 IP 地址库, 所以只区分内网: 内网、回环与链路本地地址返回"局域网",
     * 其余(含无法解析的值)返回空串.
     */
    public static String getCityInfo(String ip) {
        if (CharSequenceUtil.isBlank(ip)) {
            return "";
        }
        if (Validator.isIpv4(ip)) {
            return NetUtil.isInnerIP(ip) || ip.startsWith("127.") ? LAN : "";
        }
        if (Validator.isIpv6(ip)) {
            try {
                // An IPv6 literal is parsed without any DNS lookup.
                InetAddress address = InetAddress.getByName(ip);
                byte[] bytes = address.getAddress();
                // fc00::/7 is the IPv6 unique local (private) range.
                boolean uniqueLocal = bytes.length == 16 && (bytes[0] & 0xfe) == 0xfc;
                if (address.isLoopbackAddress() || address.isLinkLocalAddress()
                        || address.isSiteLocalAddress() || uniqueLocal) {
                    return LAN;
                }
            } catch (UnknownHostException e) {
                // A literal that passed the IPv6 format check but still fails to parse gets no
                // location.
                return "";
            }
        }
        // Public IPv6 addresses and text that is neither IPv4 nor IPv6, such as a hostname, end
        // here.
        return "";
    }
}
