package com.dortera.yst.core.security.config.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Deployment mode.
 */
@Data
@ConfigurationProperties(prefix = "dortera.service")
public class DorteraServiceProperties {

    /**
     * True: this service signs users in and checks its own JWTs. False: it is an OAuth2 resource
     * server and ignores those JWTs.
     */
    private Boolean single = true;
}
