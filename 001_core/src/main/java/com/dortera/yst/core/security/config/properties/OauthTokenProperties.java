package com.dortera.yst.core.security.config.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * OAuth token settings.
 */
@ConfigurationProperties(prefix = "dortera.oauth-token")
public class OauthTokenProperties {
}
