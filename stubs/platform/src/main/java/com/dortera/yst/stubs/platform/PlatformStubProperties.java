package com.dortera.yst.stubs.platform;

import com.dortera.yst.security.dto.SecurityOrgUserEmpBuDTO;
import com.dortera.yst.system.dto.SysTenantDTO;
import com.dortera.yst.system.vo.SysDataRoleVO;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings of the platform stand-ins (prefix "stub.platform", read from platform-stub.yml by
 * PlatformStubConfig): the roles, permission rules and tenants that the system service would hold,
 * the OAuth clients of the oauth service, and the users of the sign-in service.
 */
@Data
@ConfigurationProperties(prefix = "stub.platform")
public class PlatformStubProperties {

    private List<Role> roles = new ArrayList<>();
    /** API permission rules, each joined with one role. */
    private List<Permission> permissions = new ArrayList<>();
    private List<SysTenantDTO> tenants = new ArrayList<>();
    private List<User> users = new ArrayList<>();
    private List<Client> clients = new ArrayList<>();
    /** Lifetime of the OAuth2 access tokens that the sign-in stand-in stores. */
    private long tokenValiditySeconds = 7200;

    @Data
    public static class Role {
        private Long id;
        private String code;
        private String name;
    }

    @Data
    public static class Permission {
        /** Ant pattern of the protected path. */
        private String pattern;
        /** HTTP method; blank means any. */
        private String httpMethod;
        /** Role code; blank means the path is denied. */
        private String roleCode;
    }

    @Data
    public static class User {
        private Long id;
        private String username;
        /** Plain text here; the sign-in stand-in encodes it at start. */
        private String password;
        /** Role codes, without the role prefix. */
        private Set<String> roles = new LinkedHashSet<>();
        private Long tenantId;
        /** Null counts as enabled. */
        private Boolean enabled;
        /** Optional data roles. */
        private List<SysDataRoleVO> dataRoles = new ArrayList<>();
        /** Optional employee and business-unit placement. */
        private SecurityOrgUserEmpBuDTO org;
    }

    @Data
    public static class Client {
        private String clientId;
        private String secret;
        /** Comma-separated resource ids. */
        private String resourceIds;
    }
}
