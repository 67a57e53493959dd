package com.dortera.yst.system.service;

/**
 * Permission service of the system domain, called over Dubbo.
 */
public interface SysPermissionService {
}
