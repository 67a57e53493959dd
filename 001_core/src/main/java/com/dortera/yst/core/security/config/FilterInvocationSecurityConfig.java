/*
 * Registers the beans that decide access to web requests and binds the property classes they read.
 * The voter's role prefix and the whitelist and OAuth2 properties feed the permission-based
 * metadata source, which supplies each request's required attributes. The AffirmativeBased manager
 * then combines every voter bean to judge those attributes. Building the metadata source also sets
 * a static data-permission flag.
 */
package com.dortera.yst.core.security.config;

import com.dortera.yst.core.security.config.properties.DorteraServiceProperties;
import com.dortera.yst.core.security.config.properties.LoginProperties;
import com.dortera.yst.core.security.config.properties.OAuth2Properties;
import com.dortera.yst.core.security.config.properties.OauthPasswordProperties;
import com.dortera.yst.core.security.config.properties.OauthTokenProperties;
import com.dortera.yst.core.security.config.properties.SpecialAccountProperties;
import com.dortera.yst.core.security.config.properties.WhitelistProperties;
import com.dortera.yst.core.security.jwt.JwtProperties;
import com.dortera.yst.core.security.util.DataAuthJpaUtil;
import com.dortera.yst.core.security.util.RequestMatcherCreator;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

/**
 * @description: 鉴权相关的Bean配置
 */
@Configuration(proxyBeanMethods = false)
// 绑定鉴权所需的配置属性类
@EnableConfigurationProperties({LoginProperties.class, OAuth2Properties.class,
        WhitelistProperties.class, JwtProperties.class, DorteraServiceProperties.class,
        SpecialAccountProperties.class, OauthPasswordProperties.class,
        OauthTokenProperties.class})
public class FilterInvocationSecurityConfig {

    // Filled by the setters below and read only in filterInvocationSecurityMetadataSource. Spring
    // injects this configuration instance before it calls its bean methods, so both fields are set
    // by then.
    private OAuth2Properties oAuth2Properties;
    private WhitelistProperties whitelistProperties;

    @Autowired
    public void setoAuth2Properties(OAuth2Properties oAuth2Properties) {
        this.oAuth2Properties = oAuth2Properties;
    }

    @Autowired
    public void setWhitelistProperties(
            WhitelistProperties whitelistProperties) {
        this.whitelistProperties = whitelistProperties;
    }

    // Exposed as RoleVoter so its role prefix can be handed to the metadata source below, keeping
    // the prefix on generated attributes the same as the one the voter checks.
    @Bean
    public RoleVoter roleVoter(WhitelistProperties whitelistProperties) {
        return new WhiteListRoleVoter(whitelistProperties);
    }

    // Collects every AccessDecisionVoter bean in the context, including the voter above;
    // AffirmativeBased grants access as soon as any one of them votes to grant.
    @Bean
    public AccessDecisionManager accessDecisionManager(
            List<AccessDecisionVoter<?>> decisionVoters) {
        return new AffirmativeBased(decisionVoters);
    }

    /**
     * 创建请求匹配器创建器实例。
     *
     * @return {@code RequestMatcherCreator} 实例
     */
    @Bean
    public RequestMatcherCreator requestMatcherCreator() {
        // Turns each resource tuple into an AntPathRequestMatcher, using its first element as the
        // path pattern and its second as the HTTP method, and gathers the matchers into a set.
        return metaResources -> metaResources.stream()
                .map(r -> new AntPathRequestMatcher(r.getT1(), r.getT2()))
                .collect(Collectors.toSet());
    }

    @Bean
    public FilterInvocationSecurityMetadataSource filterInvocationSecurityMetadataSource(
            RoleVoter roleVoter
    ) {
        // Sets a static flag on DataAuthJpaUtil as a side effect of building this bean, so that
        // flag follows the permission-data property from startup.
        DataAuthJpaUtil.setDataPermissionEnable(oAuth2Properties.getPermissionDataEnabled());
        return new PermissionBasedFilterSecurityMetadataSource(oAuth2Properties.getPermissionEnabled(),
                roleVoter.getRolePrefix()
                , whitelistProperties
        );
    }

}
