/*
 * Checks that the permission provider returns the list cached in Redis under
 * permission_action_role, and an empty list once that key is gone. Whatever was cached before is
 * put back afterwards, so other tests keep their rules.
 */
package com.dortera.yst.core.security.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.CoreBootTest;
import com.dortera.yst.core.security.permission.PermissionActionBO;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

@CoreBootTest
class PermissionProviderTest {

    private static final String KEY = "permission_action_role";

    @Autowired
    private PermissionProvider provider;
    @Autowired
    private RedisUtils redisUtils;

    @Test
    void cachedActionsOrAnEmptyList() {
        Object stubs = redisUtils.get(KEY);
        try {
            redisUtils.set(KEY, new ArrayList<>(Arrays.asList(new PermissionActionBO(), new PermissionActionBO())), 0);
            assertThat(provider.queryPermissionActions()).hasSize(2).hasOnlyElementsOfType(PermissionActionBO.class);
            redisUtils.del(KEY);
            // With the key deleted the provider gives an empty list, not null.
            assertThat(provider.queryPermissionActions()).isEmpty();
        } finally {
            // The old value is restored only if there was one; otherwise the key stays deleted, as
            // it was before the test.
            if (stubs != null) {
                redisUtils.set(KEY, stubs, 0);
            }
        }
    }
}
