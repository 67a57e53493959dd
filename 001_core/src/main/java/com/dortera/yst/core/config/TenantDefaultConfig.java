/*
 * Provides a fallback TenantClientProvider when the tenant client class is absent and no other
 * provider bean exists. The current tenant comes from the logged-in user. Every other lookup
 * reports no tenant or an empty list, and every request counts as a default-domain request.
 */
package com.dortera.yst.core.config;

import com.dortera.yst.core.provider.tenant.TenantClientProvider;
import com.dortera.yst.core.security.util.SecurityUtil;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.dto.SysTenantDTO;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @Description 未集成租户客户端时的默认配置
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnMissingClass("com.dortera.cloudt.tenant.TenantClient")
public class TenantDefaultConfig {
    private static final Logger log = LogManager.getLogger(TenantDefaultConfig.class);

    /**
     * Without attributes, the missing-bean check uses the return type, so any other
     * TenantClientProvider bean replaces this one.
     */
    @Bean
    @ConditionalOnMissingBean
    public TenantClientProvider tenantClientProvider() {
        log.warn("暂未集成租户客户端");
        return new TenantClientProvider() {
            @Override
            public SysTenantDTO getCurrentTenant() {
                GeneralUserDetails user = SecurityUtil.getUser();
                // With no logged-in user the result is null, not an error.
                return user == null ? null : user.getTenant();
            }

            @Override
            public SysTenantDTO getTenant(Long sysTenantId) {
                return null;
            }

            @Override
            public List<SysTenantDTO> getAllTenants() {
                return Collections.emptyList();
            }

            @Override
            public SysTenantDTO obtainTenantFromRequest() {
                return null;
            }

            @Override
            public boolean isDefaultDomainRequest() {
                // Always true, so callers take the default-domain path for every request.
                return true;
            }
        };
    }

}
