package com.dortera.yst.core.security.component;

import org.springframework.stereotype.Component;

/**
 * Place for login attempt limits; none are applied yet.
 */
@Component
public class LoginLimitService {
}
