package com.dortera.yst.core.security.util;

import org.springframework.http.HttpMethod;

/**
 * Paths open without login or role. A null method means any method.
 */
public enum PermissionWhiteListEnum {
    /**
     * The captcha, key, encrypt and login paths are open only under their listed method; e.g. a
     * POST to /sec/captcha is not covered.
     */
    CAPTCHA("/sec/captcha", HttpMethod.GET),
    CAPTCHA_KEY("/sec/capkey/**", HttpMethod.GET),
    ENCRYPT("/sec/encrypt", HttpMethod.GET),
    LOGIN("/process", HttpMethod.POST),
    /**
     * Open under every method.
     */
    ACTUATOR("/actuator/**", null),
    API_DOCS("/v2/api-docs", null),
    DOC_HTML("/doc.html", null),
    SWAGGER_RESOURCES("/swagger-resources/**", null),
    WEBJARS("/webjars/**", null),
    EXCEPTIONS("/common/exceptions", null),
    ERROR("/error", null);

    private final String path;
    private final HttpMethod method;

    PermissionWhiteListEnum(String path, HttpMethod method) {
        this.path = path;
        this.method = method;
    }

    public String getPath() {
        return path;
    }

    public HttpMethod getMethod() {
        return method;
    }
}
