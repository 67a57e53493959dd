package com.dortera.yst.core.exception;

import org.springframework.security.core.AuthenticationException;

/**
 * The token is missing from the sessions, expired or malformed.
 */
public class BadJwtTokenException extends AuthenticationException {

    private static final long serialVersionUID = 6003385574939651547L;

    public BadJwtTokenException(String msg) {
        super(msg);
    }
}
