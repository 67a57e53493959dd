/*
 * Supplies, for each web request, the role attributes a voter must match. First, client-credential
 * headers from configured special accounts are checked against a remote client lookup and the
 * service's resource id. Whitelisted paths then get no attributes. Otherwise every cached
 * interface permission whose pattern and method match the request adds its prefixed role, or
 * DENIED when the row has no role. Disabling the source makes it return nothing and report no
 * support.
 */
package com.dortera.yst.core.security.config;

import cn.hutool.core.util.StrUtil;

import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.security.component.PermissionWithRoleCacheService;
import com.dortera.yst.core.security.config.properties.OAuth2Properties;
import com.dortera.yst.core.security.config.properties.SpecialAccountProperties;
import com.dortera.yst.core.security.config.properties.WhitelistProperties;
import com.dortera.yst.core.security.util.PermissionWhiteListEnum;
import com.dortera.yst.core.security.util.RequestMatcherCreator;
import com.dortera.yst.oauth.service.OAuthClientDetailsRpcService;
import com.dortera.yst.oauth.vo.OAuthClientDetailsVO;
import com.dortera.yst.system.service.SysPermissionService;
import com.dortera.yst.system.service.SysRoleService;
import com.dortera.yst.system.vo.SysPermissionWithRoleVO;
import com.dortera.yst.system.vo.SysRoleVO;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.dubbo.config.annotation.DubboReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * @description: 基于角色、权限的鉴权决策器 启用/禁用 PermissionEnabled
 */
public class PermissionBasedFilterSecurityMetadataSource implements
        FilterInvocationSecurityMetadataSource {

    /**
     * Only permission rows whose type equals this value are treated as interface permissions;
     * DENIED is the attribute name given to matching rows that carry no role.
     */
    private final static Integer ACTION_TYPE = 1;
    private final static String DENIED = "DENIED";

    /**
     * 预置的白名单验证器
     */
    private final List<RequestMatcher> whiteListMatcher = Arrays.stream(PermissionWhiteListEnum.values())
            .map(perm -> new AntPathRequestMatcher(perm.getPath(), perm.getMethod() == null ? null : perm.getMethod().toString()))
            .collect(Collectors.toList());
    /**
     * Both defaults are replaced by the constructor. With enable false, getAttributes returns no
     * attributes and supports returns false.
     */
    private boolean enable = true;
    private String rolePrefix = "";
    private Logger log;
    /**
     * Injected after construction, so none of these fields can be used inside the constructor.
     */
    @Resource
    private RequestMatcherCreator requestMatcherCreator;
    @Resource
    private RedisUtils redisUtils;
    private SpecialAccountProperties specialAccountProperties;
    private OAuth2Properties oAuth2Properties;
    private PermissionWithRoleCacheService permissionWithRoleCacheService;

    @Autowired
    public void setoAuth2Properties(OAuth2Properties oAuth2Properties) {
        this.oAuth2Properties = oAuth2Properties;
    }

    @Autowired
    public void setSpecialAccountProperties(
            SpecialAccountProperties specialAccountProperties) {
        this.specialAccountProperties = specialAccountProperties;
    }
    @Autowired
    public void setPermissionWithRoleCacheService(PermissionWithRoleCacheService permissionWithRoleCacheService) {
        this.permissionWithRoleCacheService = permissionWithRoleCacheService;
    }

    /**
     * check=false lets the context start without the remote provider being reachable; calls then
     * fail only when made.
     */
    @DubboReference(version = "${provider.service.version}",check = false)
    private SysRoleService sysRoleService;

    @DubboReference(version = "${provider.service.version}",check = false)
    private SysPermissionService sysPermissionService;

    @DubboReference(version = "${provider.service.version}",check = false)
    private OAuthClientDetailsRpcService oAuthClientDetailsRpcService;

    /**
     * The field initializer has already filled the whitelist from PermissionWhiteListEnum, and
     * this constructor appends the custom entries. Enum entries with no method match every HTTP
     * method; custom entries take their URL and method from WhitelistProperties.
     */
    public PermissionBasedFilterSecurityMetadataSource(boolean enable,
            String rolePrefix, WhitelistProperties whitelistProperties) {
        this.enable = enable;
        this.rolePrefix = rolePrefix;
        this.log = LoggerFactory.getLogger(PermissionBasedFilterSecurityMetadataSource.class);
        // 加入客户自定义的白名单
        if (CollectionUtils.isNotEmpty(whitelistProperties.getIgnoreUrls())) {
            whiteListMatcher.addAll(whitelistProperties.getIgnoreUrls().stream()
                    .map(whiteUrl -> new AntPathRequestMatcher(whiteUrl.getUrl(), whiteUrl.getMethod()))
                    .collect(Collectors.toList()));
        }
    }

    /**
     * 获取 保护当前请求所需的ConfigAttribute
     * @param object filterInvocation
     * @return 当前请求所需的ConfigAttribute
     * @throws IllegalArgumentException
     */
    @Override
    @SneakyThrows
    public Collection<ConfigAttribute> getAttributes(Object object) throws IllegalArgumentException {
        // An empty list is what the calling security interceptor treats as a request needing no
        // role.
        if (!enable) {
            // 授权模块不生效 直接放回空
            return org.springframework.security.access.SecurityConfig.createList();
        }
        // 获取请求接口信息
        FilterInvocation filterInvocation = (FilterInvocation) object;
        final HttpServletRequest request = filterInvocation.getRequest();
        // 如果是提供方服务的api间调用，获取去认证model的configAttributes
        final List<ConfigAttribute> configAttributes = getConfigAttributes(request);
        if (configAttributes != null) {
            return configAttributes;
        }
        // 判断白名单
        if (whiteListMatcher.stream()
                .filter(matcher -> matcher.matches(request))
                .findAny().isPresent()) {
            // 匹配白名单，放回空
            return org.springframework.security.access.SecurityConfig.createList();
        }
        // A missing or empty permission table yields no attributes, so no role is demanded for any
        // request.
        final List<SysPermissionWithRoleVO> rolePerms = permissionWithRoleCacheService.getPermissionWithRole();
        if (CollectionUtils.isEmpty(rolePerms)) {
            return org.springframework.security.access.SecurityConfig.createList();
        }
        final List<Tuple2<String, AntPathRequestMatcher>> matchers = rolePerms.stream()
                // 只取 接口权限
                .filter(rp -> ACTION_TYPE.equals(rp.getPermType()) && StringUtils.isNotBlank(rp.getPattern()))
                .map(rp -> {
                    // 角色编码为空，说明是路径拒绝
                    if (StrUtil.isBlank(rp.getRoleCode())) {
                        if (StrUtil.isNotBlank(rp.getHttpMethod())) {
                            return Tuple.of(rolePrefix + DENIED,
                                    new AntPathRequestMatcher(rp.getPattern(), rp.getHttpMethod().toUpperCase()));
                        } else {
                            return Tuple.of(rolePrefix + DENIED,
                                    new AntPathRequestMatcher(rp.getPattern()));
                        }
                    } else {
                        if (StrUtil.isNotBlank(rp.getHttpMethod())) {
                            return Tuple.of(rolePrefix + rp.getRoleCode(),
                                    new AntPathRequestMatcher(rp.getPattern(), rp.getHttpMethod().toUpperCase()));
                        } else {
                            return Tuple.of(rolePrefix + rp.getRoleCode(),
                                    new AntPathRequestMatcher(rp.getPattern()));
                        }
                    }
                })
                .filter(t -> t._2.matches(request))
                .collect(Collectors.toList());
        // Every matching row contributes its attribute, so one request can yield several roles or
        // a role together with DENIED, and repeated rows give repeated attributes.
        return org.springframework.security.access.SecurityConfig.createList(matchers.stream().map(m -> m._1).toArray(String[]::new));
    }

    // 对携带client_id/client_secret的内部api间调用做额外鉴权
    private List<ConfigAttribute> getConfigAttributes(HttpServletRequest request) throws Exception{
        // Returning null means undecided and hands the request on; an empty list grants it. A
        // NO_PERMISSION attribute marks a client whose resource ids lack this service's id.
        final String clientId = request.getHeader("client_id");
        final String clientSecret = request.getHeader("client_secret");

        // 无法识别是否是api间调用，交由后续鉴权处理
        if(clientId==null || clientSecret == null){
            return null;
        }
        final Set<String> accountSet = specialAccountProperties.getAccountSet();
        // The client id must appear in the configured special accounts, compared ignoring case,
        // before any remote lookup is made.
        Optional<String> existingClientId = accountSet.parallelStream().filter(s -> s.equalsIgnoreCase(clientId)).findFirst();
        if(existingClientId.isPresent()){
            try{
                // Both id and secret go to the remote lookup; if it finds nothing, the decision is
                // left to the later checks.
                final OAuthClientDetailsVO oAuthClientDetailsVO = oAuthClientDetailsRpcService.selectDeatils(clientId, clientSecret);
                if(oAuthClientDetailsVO==null){
                    return null;
                }
                // Resource ids are split on commas without trimming, so a stored "a, b" yields "
                // b", which does not equal "b".
                final String[] resourcesIds = oAuthClientDetailsVO.getResourceIds().split(",");
                if(resourcesIds == null){
                    return null;
                }else{
                    // Without a configured resource id, the client is not judged here.
                    if(oAuth2Properties.getResourceId()==null){
                        return null;
                    }
                    Optional<String> matchedResourceId = Arrays.stream(resourcesIds).
                            filter(v -> v.equalsIgnoreCase(oAuth2Properties.getResourceId())).findFirst();
                    if(matchedResourceId.isPresent()){
                        return org.springframework.security.access.SecurityConfig.createList();
                    }
                    return org.springframework.security.access.SecurityConfig.createList("NO_PERMISSION");
                }
            }catch (Exception e){
                // Any failure, including one from the remote call, is rethrown as a checked
                // Exception that @SneakyThrows lets escape getAttributes.
                log.info("认证服务异常：" + e.getMessage());
                throw new Exception("认证服务异常：" + e.getMessage());
            }
        }else {
            return null;
        }
    }

    @Override
    public Collection<ConfigAttribute> getAllConfigAttributes() {
        // The role list is read from the Redis key first and fetched over RPC when missing or
        // empty. The codes are returned as they are, without rolePrefix.
        List<SysRoleVO> roles = (List<SysRoleVO>) redisUtils.get("sys_all_roles");
        if(roles == null || roles.isEmpty()){
            roles = sysRoleService.listAll();
        }
        String[] roleCodeList = roles.stream().map(SysRoleVO::getCode).toArray(String[]::new);
        return org.springframework.security.access.SecurityConfig.createList(roleCodeList);
    }

    @Override
    public boolean supports(Class<?> clazz) {
        // Reports no support while disabled, besides limiting this source to FilterInvocation.
        return enable && FilterInvocation.class.isAssignableFrom(clazz);
    }

    /**
     * 判断请求方法是否被支持 RequestMappingHandlerMapping是根据Method转化的匹配，提前处理判断可以避免异常的误判
     * @param method 请求方法
     * @return 是否支持
     */
    private boolean methodSupport(String method) {
        if (method == null) return false;
        if (HttpMethod.resolve(method.toUpperCase()) == null) return false;
        return true;
    }
}
