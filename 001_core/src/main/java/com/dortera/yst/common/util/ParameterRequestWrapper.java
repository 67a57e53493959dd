/*
 * Makes credentials set as attributes readable as request parameters: setAttribute mirrors
 * username and password into the overrides map, and each parameter getter checks that map before
 * the wrapped request, so the attributes must be set on this wrapper.
 */
package com.dortera.yst.common.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 请求包装. PreLoginFilter 把各登录方式解析出的用户名和密码设为属性 username、password;
 * 本包装同时把这两个属性作为同名请求参数返回, 使 UsernamePasswordAuthenticationFilter 能读到.
 */
public class ParameterRequestWrapper extends HttpServletRequestWrapper {

    private static final Set<String> CREDENTIAL_NAMES = Set.of("username", "password");

    /**
     * Parameters that override or add to the wrapped request's own parameters.
     */
    private final Map<String, String[]> overrides = new HashMap<>(4);

    public ParameterRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /**
     * 设置属性; username、password 的非 null 值也成为请求参数, null 则恢复原请求参数
     */
    @Override
    public void setAttribute(String name, Object value) {
        super.setAttribute(name, value);
        if (CREDENTIAL_NAMES.contains(name)) {
            if (value == null) {
                // Dropping the entry lets the parameter getters fall back to what the client
                // actually sent.
                overrides.remove(name);
            } else {
                overrides.put(name, new String[]{value.toString()});
            }
        }
    }

    @Override
    public String getParameter(String name) {
        String[] values = overrides.get(name);
        return values != null ? values[0] : super.getParameter(name);
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = overrides.get(name);
        // Cloned so a caller cannot change the stored override array.
        return values != null ? values.clone() : super.getParameterValues(name);
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        if (overrides.isEmpty()) {
            // Without overrides the wrapped map is returned as is, skipping the copy.
            return super.getParameterMap();
        }
        Map<String, String[]> map = new LinkedHashMap<>(super.getParameterMap());
        // putAll replaces same-named original parameters: a posted username=a with attribute
        // username=b reads as b.
        map.putAll(overrides);
        return Collections.unmodifiableMap(map);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        // Built from getParameterMap so overridden names appear even when the original request
        // lacked them.
        return Collections.enumeration(getParameterMap().keySet());
    }
}
