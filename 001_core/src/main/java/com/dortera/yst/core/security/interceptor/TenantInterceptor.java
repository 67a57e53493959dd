package com.dortera.yst.core.security.interceptor;

/**
 * Tenant interceptor; TenantInterceptorConfig declares it but does not register it.
 */
public class TenantInterceptor {
}
