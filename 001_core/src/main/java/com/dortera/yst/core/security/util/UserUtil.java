/*
 * Holds a per-thread SysUserDTO that takes precedence over the Spring Security user when the login
 * user's id or name is read. The thread-local is inheritable, so threads started after setUser see
 * the value, and it stays until remove is called. The WithDefaultIfNull variants return 0 and
 * "admin" instead of null.
 */
package com.dortera.yst.core.security.util;

import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.vo.SysUserDTO;

import java.util.Optional;

public abstract class UserUtil {

    private static ThreadLocal<SysUserDTO> userLocal = new InheritableThreadLocal<>();

    public static void setUser(SysUserDTO user){
        userLocal.set(user);
    }

    public static SysUserDTO getUser(){
        return userLocal.get();
    }

    public static void remove(){
        userLocal.remove();
    }

    public static Long getLoginUserId(){
        // orElse takes an already-computed value, so SecurityUtil.getUser runs on every call even
        // when the thread-local user is present.
        return Optional.ofNullable(getUser()).map(SysUserDTO::getId)
                .orElse(Optional.ofNullable(SecurityUtil.getUser()).map(GeneralUserDetails::getUser).map(SysUserDTO::getId).orElse(null));
    }

    public static String getLoginUserName(){
        return Optional.ofNullable(getUser()).map(SysUserDTO::getUsername)
                .orElse(Optional.ofNullable(SecurityUtil.getUser()).map(GeneralUserDetails::getUser).map(SysUserDTO::getUsername).orElse(null));
    }

    public static Long getLoginUserIdWithDefaultIfNull(){
        return Optional.ofNullable(getUser()).map(SysUserDTO::getId)
                .orElse(Optional.ofNullable(SecurityUtil.getUser()).map(GeneralUserDetails::getUser).map(SysUserDTO::getId).orElse(0L));
    }

    public static String getLoginUserNameWithDefaultIfNull(){
        return Optional.ofNullable(getUser()).map(SysUserDTO::getUsername)
                .orElse(Optional.ofNullable(SecurityUtil.getUser()).map(GeneralUserDetails::getUser).map(SysUserDTO::getUsername).orElse("admin"));
    }
}
