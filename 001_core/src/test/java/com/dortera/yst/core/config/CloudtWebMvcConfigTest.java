/*
 * Sends one authenticated request and checks the configured MVC interceptors. Two interceptors
 * record their calls in CoreTestFixtures.CALLS, and the handler chain for the same path holds
 * CurrentUserExtensionInterceptor. The user carries tenant 41, so each recorded call shows the
 * tenant it saw. Then the tenant provider is queried outside any request.
 */
package com.dortera.yst.core.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.dortera.yst.core.CoreBootTest;
import com.dortera.yst.core.CoreTestFixtures;
import com.dortera.yst.core.provider.tenant.TenantClientProvider;
import com.dortera.yst.core.security.interceptor.CurrentUserExtensionInterceptor;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.dto.SysTenantDTO;
import com.dortera.yst.system.vo.SysUserDTO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.servlet.HandlerMapping;

@CoreBootTest
class CloudtWebMvcConfigTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private TenantClientProvider tenants;
    @Autowired
    @Qualifier("requestMappingHandlerMapping")
    private HandlerMapping mapping;

    @Test
    void interceptorsRunInOrderOnTheirPathsSeeingTheUsersTenant() throws Exception {
        SysTenantDTO tenant = new SysTenantDTO();
        tenant.setId(41L);
        SysUserDTO sysUser = new SysUserDTO();
        sysUser.setUsername("tenant-user");
        GeneralUserDetails details = new GeneralUserDetails(sysUser).setTenant(tenant);
        // CALLS is static and shared, so it is emptied before the request.
        CoreTestFixtures.CALLS.clear();
        mvc.perform(get("/sec/encrypt").param("plainText", "x").with(user(details))).andExpect(status().isOk());
        // Checks order and tenant together: the first interceptor runs before the second, and both
        // see tenant 41.
        assertThat(CoreTestFixtures.CALLS).containsExactly("first@41", "second@41");
        // Asks the handler mapping directly, so this check does not depend on the request above.
        assertThat(mapping.getHandler(new MockHttpServletRequest("GET", "/sec/encrypt")).getInterceptors())
                .hasAtLeastOneElementOfType(CurrentUserExtensionInterceptor.class);

        // Outside a request the provider is expected to find no tenant for 41 and to treat the
        // call as coming from the default domain.
        assertThat(tenants.getTenant(41L)).isNull();
        assertThat(tenants.isDefaultDomainRequest()).isTrue();
    }
}
