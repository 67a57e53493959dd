/*
 * Creates fresh JwtProperties and WhitelistProperties instances; the class has no Spring
 * annotations, so nothing here registers them as beans.
 */
package com.dortera.yst.core.security.config;

import com.dortera.yst.core.security.config.properties.WhitelistProperties;
import com.dortera.yst.core.security.jwt.JwtProperties;

public class PropertiesConfig {
    public JwtProperties jwtProperties() {
        return new JwtProperties();
    }

    public WhitelistProperties whitelistProperties() {
        return new WhitelistProperties();
    }
}
