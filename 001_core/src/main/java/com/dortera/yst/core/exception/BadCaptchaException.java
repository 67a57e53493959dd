package com.dortera.yst.core.exception;

import org.springframework.security.core.AuthenticationException;

/**
 * The submitted captcha does not match the stored one.
 */
public class BadCaptchaException extends AuthenticationException {

    private static final long serialVersionUID = -1650470383962420867L;

    public BadCaptchaException(String msg) {
        super(msg);
    }
}
