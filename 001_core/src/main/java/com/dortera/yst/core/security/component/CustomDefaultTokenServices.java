package com.dortera.yst.core.security.component;

import org.springframework.security.oauth2.provider.token.DefaultTokenServices;

/**
 * Token services of the resource server: reads the OAuth2 tokens the sign-in service stored.
 */
public class CustomDefaultTokenServices extends DefaultTokenServices {
}
