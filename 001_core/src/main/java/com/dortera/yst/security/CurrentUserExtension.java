package com.dortera.yst.security;

/**
 * Optional extension point for the current user. A bean of this type, when present, is handed to
 * CurrentUserExtensionInterceptor.
 */
public interface CurrentUserExtension {
}
