package com.dortera.yst.core.security.permission;

import java.io.Serializable;

/**
 * An action permission of a role, as cached in Redis under "permission_action_role".
 */
public class PermissionActionBO implements Serializable {

    private static final long serialVersionUID = 5907366316361813392L;
}
