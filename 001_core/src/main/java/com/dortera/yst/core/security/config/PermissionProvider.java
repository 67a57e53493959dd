/*
 * Reads the cached action-permission list from Redis under a fixed key and returns an empty list
 * when nothing is cached, so callers never receive null.
 */
package com.dortera.yst.core.security.config;

import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.security.permission.PermissionActionBO;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PermissionProvider {

    @Autowired
    private RedisUtils redisUtils;

    /**
     * 加载用户资源的行为权限
     */
    public List<PermissionActionBO> queryPermissionActions() {
        // 不做开关控制, 默认加载
        List<PermissionActionBO> permissionActionList = (List<PermissionActionBO>) redisUtils.get("permission_action_role");
        // The cached value is cast without a check; a missing key yields an immutable empty list.
        if (permissionActionList != null) {
            return permissionActionList;
        }
        return Collections.emptyList();
    }
}
