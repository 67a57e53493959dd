package com.dortera.yst.core.security.config.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * OAuth password-grant settings.
 */
@ConfigurationProperties(prefix = "dortera.oauth-password")
public class OauthPasswordProperties {
}
