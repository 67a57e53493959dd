package com.dortera.yst.core.security.config.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Resource server and permission settings.
 */
@Data
@ConfigurationProperties(prefix = "dortera.oauth2")
public class OAuth2Properties {

    /** Resource id of this service; blank means "dortera-resource-svr". */
    private String resourceId;
    /** When false, no path needs a role or even a login. */
    private Boolean permissionEnabled = true;
    /** When true, DataAuthJpaUtil filters by the user's data roles. */
    private Boolean permissionDataEnabled = false;
}
