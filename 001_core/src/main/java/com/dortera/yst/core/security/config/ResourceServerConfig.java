/*
 * Sets the app up as an OAuth2 resource server. Incoming tokens go to a CustomDefaultTokenServices
 * that keeps tokens in Redis and uses a JWT converter signed with a key pair from a classpath
 * keystore. The resource configurer and the HTTP configuration share one entry point and one
 * access-denied handler, so both answer auth failures the same way. Access decisions come from the
 * injected AccessDecisionManager and FilterInvocationSecurityMetadataSource, which are set on the
 * FilterSecurityInterceptor. Spring fills the setter-injected fields before it calls either
 * configure method.
 */
package com.dortera.yst.core.security.config;

import cn.hutool.core.util.StrUtil;

import com.dortera.yst.core.security.component.CustomDefaultTokenServices;
import com.dortera.yst.core.security.config.properties.OAuth2Properties;
import com.dortera.yst.core.security.handle.OAuth2AuthenticationEntryPoint;
import com.dortera.yst.core.security.handle.SimpleAccessDeniedException;

import java.security.KeyPair;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.config.annotation.ObjectPostProcessor;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;
import org.springframework.security.oauth2.provider.token.store.KeyStoreKeyFactory;
import org.springframework.security.oauth2.provider.token.store.redis.RedisTokenStore;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;

/**
 * 资源服务配置
 *
 */
@ConditionalOnProperty(prefix = "dortera.service", name = "single", havingValue = "false")
@Configuration
@EnableResourceServer
public class ResourceServerConfig extends ResourceServerConfigurerAdapter {
    /**
     * Used when the configured resource id is blank; tokens issued for other resource ids are
     * rejected. This class loads only when dortera.service.single is exactly "false"; a missing
     * property leaves it out.
     */
    private static final String DEFAULT_RESOURCE_ID = "dortera-resource-svr";

    private OAuth2Properties oAuth2Properties;

    private AccessDecisionManager accessDecisionManager;

    private FilterInvocationSecurityMetadataSource filterInvocationSecurityMetadataSource;

    /**
     * Shared with the HTTP configuration below, so token errors and plain unauthenticated requests
     * get the same response.
     */
    private final OAuth2AuthenticationEntryPoint oAuth2AuthenticationEntryPoint = new OAuth2AuthenticationEntryPoint();

    private final SimpleAccessDeniedException simpleAccessDeniedException = new SimpleAccessDeniedException();

    /**
     * Read only by redisTokenStore, so the store is built from whatever factory the container
     * injects.
     */
    private RedisConnectionFactory redisConnectionFactory;

    @Autowired
    public void setoAuth2Properties(OAuth2Properties oAuth2Properties) {
        this.oAuth2Properties = oAuth2Properties;
    }

    @Autowired
    public void setAccessDecisionManager(AccessDecisionManager accessDecisionManager) {
        this.accessDecisionManager = accessDecisionManager;
    }

    @Autowired
    public void setFilterInvocationSecurityMetadataSource(FilterInvocationSecurityMetadataSource filterInvocationSecurityMetadataSource) {
        this.filterInvocationSecurityMetadataSource = filterInvocationSecurityMetadataSource;
    }

    @Autowired
    public void setRedisConnectionFactory(RedisConnectionFactory redisConnectionFactory) {
        this.redisConnectionFactory = redisConnectionFactory;
    }

    @Override
    public void configure(ResourceServerSecurityConfigurer resources) throws Exception {
        // A blank resource id falls back to the default one; the handlers and token services are
        // set either way.
        resources.resourceId(StrUtil.isBlank(oAuth2Properties.getResourceId())
                ? DEFAULT_RESOURCE_ID : oAuth2Properties.getResourceId());
        resources.accessDeniedHandler(simpleAccessDeniedException)
                .authenticationEntryPoint(oAuth2AuthenticationEntryPoint);
        // Since this class is a @Configuration, this call returns the container's singleton token
        // services rather than a second, unregistered instance.
        resources.tokenServices(resourceServerTokenServices());
    }

    @Bean
    @Primary
    public CustomDefaultTokenServices resourceServerTokenServices() {
        final CustomDefaultTokenServices defaultTokenServices = new CustomDefaultTokenServices();
        defaultTokenServices.setTokenEnhancer(jwtAccessTokenConverter());
        defaultTokenServices.setTokenStore(redisTokenStore());

        return defaultTokenServices;
    }

    @Bean
    public RedisTokenStore redisTokenStore() {
        // A new store is not built on each call, because the container hands out one instance for
        // this @Bean method.
        return new RedisTokenStore(redisConnectionFactory);
    }

    @Bean
    public JwtAccessTokenConverter jwtAccessTokenConverter() {
        JwtAccessTokenConverter accessTokenConverter = new JwtAccessTokenConverter();
        // The converter signs and verifies tokens with this key pair, so tokens made with a
        // different key fail here.
        accessTokenConverter.setKeyPair(keyPair());
        return accessTokenConverter;
    }

    @Bean
    public KeyPair keyPair() {
        // Loads jwt.jks from the classpath and opens alias "jwt" with the same password for the
        // store and the key; a missing file or wrong password makes bean creation fail at startup.
        final KeyStoreKeyFactory factory = new KeyStoreKeyFactory(new ClassPathResource("jwt.jks"), "<keystore-password>".toCharArray());
        return factory.getKeyPair("jwt", "<keystore-password>".toCharArray());
    }

    @Override
    public void configure(HttpSecurity http) throws Exception {
        // The anyRequest().authenticated() rule is replaced in effect: the post processor below
        // swaps the interceptor's metadata source, so the injected source decides which attributes
        // each URL needs.
        http
                .csrf().disable()
                .cors()
                .and()
                .exceptionHandling()
                .authenticationEntryPoint(oAuth2AuthenticationEntryPoint)
                .accessDeniedHandler(simpleAccessDeniedException)
                .and()
                .authorizeRequests()
                .anyRequest()
                .authenticated()
                .withObjectPostProcessor(new ObjectPostProcessor<FilterSecurityInterceptor>() {
                    @Override
                    public <O extends FilterSecurityInterceptor> O postProcess(O object) {
                        // With these two set, the rules for each request come from the injected
                        // beans rather than from the chain built above.
                        object.setAccessDecisionManager(accessDecisionManager);
                        object.setSecurityMetadataSource(filterInvocationSecurityMetadataSource);
                        return object;
                    }
                });
    }
}
