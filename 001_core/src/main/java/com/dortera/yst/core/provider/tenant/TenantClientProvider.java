package com.dortera.yst.core.provider.tenant;

import com.dortera.yst.system.dto.SysTenantDTO;

import java.util.List;

/**
 * 租户信息提供者. 未集成租户客户端时由 TenantDefaultConfig 提供默认实现.
 */
public interface TenantClientProvider {

    /**
     * 当前登录用户的租户; 无则为 null
     */
    SysTenantDTO getCurrentTenant();

    /**
     * 按ID获取租户; 不存在时为 null
     */
    SysTenantDTO getTenant(Long sysTenantId);

    /**
     * 全部租户
     */
    List<SysTenantDTO> getAllTenants();

    /**
     * 从当前请求解析租户; 无法解析时为 null
     */
    SysTenantDTO obtainTenantFromRequest();

    /**
     * 当前请求是否来自默认域名
     */
    boolean isDefaultDomainRequest();
}
