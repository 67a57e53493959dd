package com.dortera.yst.stubs.platform;

import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.security.component.PermissionWithRoleCacheService;
import com.dortera.yst.core.security.permission.PermissionActionBO;
import com.dortera.yst.system.service.SysRoleService;
import com.dortera.yst.system.vo.SysPermissionWithRoleVO;
import com.dortera.yst.system.vo.SysRoleVO;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.dubbo.config.annotation.DubboService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Stands in for the system service: its role service (SysRoleService over Dubbo, exported in this
 * JVM) and, at start, its filling of the Redis caches that the core's security reads:
 * "sys_all_roles", PermissionWithRoleCacheService.CACHE_KEY and "permission_action_role". Roles
 * and permission rules come from the settings (stub.platform.roles, stub.platform.permissions).
 */
@DubboService(version = "${provider.service.version}")
public class SysRoleServiceStub implements SysRoleService, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(SysRoleServiceStub.class);

    /** Read by PermissionBasedFilterSecurityMetadataSource#getAllConfigAttributes. */
    static final String ALL_ROLES_KEY = "sys_all_roles";
    /** Read by PermissionProvider#queryPermissionActions. */
    static final String PERMISSION_ACTION_KEY = "permission_action_role";
    /** API permission; the only type the core evaluates. */
    private static final int API_PERMISSION = 1;

    private final PlatformStubProperties properties;
    private final RedisUtils redisUtils;

    public SysRoleServiceStub(PlatformStubProperties properties, RedisUtils redisUtils) {
        this.properties = properties;
        this.redisUtils = redisUtils;
    }

    @Override
    public List<SysRoleVO> listAll() {
        return properties.getRoles().stream().map(role -> {
            SysRoleVO vo = new SysRoleVO();
            vo.setId(role.getId());
            vo.setCode(role.getCode());
            vo.setName(role.getName());
            return vo;
        }).collect(Collectors.toCollection(ArrayList::new));
    }

    /** One entry per rule; each rule holds one role (blank: the path is denied). */
    List<SysPermissionWithRoleVO> listPermissionWithRole() {
        return properties.getPermissions().stream().map(rule -> {
            SysPermissionWithRoleVO vo = new SysPermissionWithRoleVO();
            vo.setPermType(API_PERMISSION);
            vo.setPattern(rule.getPattern());
            vo.setHttpMethod(rule.getHttpMethod());
            vo.setRoleCode(rule.getRoleCode());
            return vo;
        }).collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public void afterPropertiesSet() {
        List<SysRoleVO> roles = listAll();
        List<SysPermissionWithRoleVO> rules = listPermissionWithRole();
        // PermissionActionBO has no fields, so no setting can fill one: the list stays empty.
        List<PermissionActionBO> actions = new ArrayList<>();
        redisUtils.set(ALL_ROLES_KEY, roles, 0);
        redisUtils.set(PermissionWithRoleCacheService.CACHE_KEY, rules, 0);
        redisUtils.set(PERMISSION_ACTION_KEY, actions, 0);
        log.info("system stand-in cached {} roles, {} permission rules, {} action permissions",
                roles.size(), rules.size(), actions.size());
    }
}
