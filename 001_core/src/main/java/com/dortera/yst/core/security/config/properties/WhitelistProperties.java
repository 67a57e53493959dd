package com.dortera.yst.core.security.config.properties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Paths open to everyone and roles allowed everywhere, on top of the built-in ones.
 */
@Data
@ConfigurationProperties(prefix = "dortera.whitelist")
public class WhitelistProperties {

    private List<IgnoreUrl> ignoreUrls = new ArrayList<>();
    /** Role codes without the role prefix. */
    private Set<String> ignoreRoles = new HashSet<>();

    @Data
    public static class IgnoreUrl {
        /** Ant pattern. */
        private String url;
        /** HTTP method; null means any. */
        private String method;
    }
}
