package com.dortera.yst.core.security.processor;

import javax.servlet.ServletRequest;

/**
 * Reads the login fields of one login type from the request.
 */
public interface LoginPostProcessor {

    LoginTypeEnum getLoginType();

    String obtainsUsername(ServletRequest request);

    String obtainPassword(ServletRequest request);

    String obtainCaptcha(ServletRequest request);

    /** The uuid under which the captcha was stored. */
    String obtainCapUid(ServletRequest request);
}
