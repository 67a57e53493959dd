package com.dortera.yst.core.security.config.properties;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Client ids whose client_id/client_secret headers are checked against the OAuth client registry.
 */
@Data
@ConfigurationProperties(prefix = "dortera.special-account")
public class SpecialAccountProperties {

    private Set<String> accountSet = new HashSet<>();
}
