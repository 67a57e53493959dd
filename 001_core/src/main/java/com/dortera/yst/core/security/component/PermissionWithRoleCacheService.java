package com.dortera.yst.core.security.component;

import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.system.vo.SysPermissionWithRoleVO;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Reads the permission-role pairs that the system service caches in Redis.
 */
@Component
public class PermissionWithRoleCacheService {

    /** Redis key of the cached {@code List<SysPermissionWithRoleVO>}. */
    public static final String CACHE_KEY = "permission_with_role";

    private final RedisUtils redisUtils;

    public PermissionWithRoleCacheService(RedisUtils redisUtils) {
        this.redisUtils = redisUtils;
    }

    /**
     * @return the cached pairs, or an empty list when none are cached
     */
    @SuppressWarnings("unchecked")
    public List<SysPermissionWithRoleVO> getPermissionWithRole() {
        Object cached = redisUtils.get(CACHE_KEY);
        return cached instanceof List ? (List<SysPermissionWithRoleVO>) cached : Collections.emptyList();
    }
}
