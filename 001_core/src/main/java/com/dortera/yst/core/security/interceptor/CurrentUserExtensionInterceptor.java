package com.dortera.yst.core.security.interceptor;

import com.dortera.yst.security.CurrentUserExtension;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Runs on every request with the optional CurrentUserExtension. The extension has no callbacks
 * yet, so requests always continue.
 */
public class CurrentUserExtensionInterceptor implements HandlerInterceptor {

    /** Null when no CurrentUserExtension bean exists. */
    private final CurrentUserExtension currentUserExtension;

    public CurrentUserExtensionInterceptor(CurrentUserExtension currentUserExtension) {
        this.currentUserExtension = currentUserExtension;
    }

    public CurrentUserExtension getCurrentUserExtension() {
        return currentUserExtension;
    }
}
