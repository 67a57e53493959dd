package com.dortera.yst.core.security.processor;

/**
 * Login types. The login_type request parameter is the ordinal; without it FORM (1) is used.
 */
public enum LoginTypeEnum {
    /** JSON body: {"username", "password", "captcha", "capuid"}. */
    JSON,
    /** Form or query parameters. */
    FORM
}
