/*
 * Spring Security setup used only when no ResourceServerConfig bean is registered, which happens
 * when dortera.service.single is not exactly "false". Logins are posted to LOGIN_PROCESSING_URL.
 * PreLoginFilter sees them first, then form login authenticates them and calls the injected
 * success or failure handler. JwtTokenFilter also runs ahead of the form-login filter on every
 * request. As with the resource server, the final access decision is made by the injected decision
 * manager and metadata source. All collaborators come in through setters before Spring calls
 * configure.
 */
package com.dortera.yst.core.security.config;

import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.security.config.properties.DorteraServiceProperties;
import com.dortera.yst.core.security.config.properties.LoginProperties;
import com.dortera.yst.core.security.filter.JwtTokenFilter;
import com.dortera.yst.core.security.filter.PreLoginFilter;
import com.dortera.yst.core.security.handle.JsonAuthenticationEntryPoint;
import com.dortera.yst.core.security.handle.SimpleAccessDeniedException;
import com.dortera.yst.core.security.jwt.JwtProperties;
import com.dortera.yst.core.security.jwt.TokenProvider;
import com.dortera.yst.core.security.processor.JsonLoginProcessor;
import com.dortera.yst.core.security.processor.LoginPostProcessor;
import com.dortera.yst.core.security.service.OnlineUserService;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.ObjectPostProcessor;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * spring security 配置，非单体架构禁用
 *
 */
@ConditionalOnMissingBean(ResourceServerConfig.class)
@Configuration
@EnableWebSecurity
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {
    /**
     * Used both by PreLoginFilter and as formLogin's processing URL, so changing it here moves
     * both together.
     */
    public static final String LOGIN_PROCESSING_URL = "/process";

    private AccessDecisionManager accessDecisionManager;

    private FilterInvocationSecurityMetadataSource filterInvocationSecurityMetadataSource;

    private AuthenticationSuccessHandler authenticationSuccessHandler;

    private AuthenticationFailureHandler authenticationFailureHandler;

    private JwtProperties jwtProperties;

    /**
     * Every LoginPostProcessor bean in the context, handed as a whole to PreLoginFilter.
     */
    private Collection<LoginPostProcessor> loginPostProcessors;

    private LoginProperties loginProperties;

    private RedisUtils redisUtils;

    private TokenProvider tokenProvider;

    private OnlineUserService onlineUserService;

    private DorteraServiceProperties dorteraServiceProperties;

    @Autowired
    public void setAccessDecisionManager(AccessDecisionManager accessDecisionManager) {
        this.accessDecisionManager = accessDecisionManager;
    }

    @Autowired
    public void setFilterInvocationSecurityMetadataSource(FilterInvocationSecurityMetadataSource filterInvocationSecurityMetadataSource) {
        this.filterInvocationSecurityMetadataSource = filterInvocationSecurityMetadataSource;
    }

    @Autowired
    public void setAuthenticationSuccessHandler(AuthenticationSuccessHandler authenticationSuccessHandler) {
        this.authenticationSuccessHandler = authenticationSuccessHandler;
    }

    @Autowired
    public void setAuthenticationFailureHandler(AuthenticationFailureHandler authenticationFailureHandler) {
        this.authenticationFailureHandler = authenticationFailureHandler;
    }

    @Autowired
    public void setJwtProperties(JwtProperties jwtProperties) {
        this.jwtProperties = jwtProperties;
    }


    @Autowired
    public void setLoginPostProcessors(Collection<LoginPostProcessor> loginPostProcessors) {
        this.loginPostProcessors = loginPostProcessors;
    }

    @Autowired
    public void setLoginProperties(LoginProperties loginProperties) {
        this.loginProperties = loginProperties;
    }

    @Autowired
    public void setRedisUtils(RedisUtils redisUtils) {
        this.redisUtils = redisUtils;
    }

    @Autowired
    public void setTokenProvider(TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    @Autowired
    public void setOnlineUserService(OnlineUserService onlineUserService) {
        this.onlineUserService = onlineUserService;
    }

    @Autowired
    public void setDorteraServiceProperties(DorteraServiceProperties dorteraServiceProperties) {
        this.dorteraServiceProperties = dorteraServiceProperties;
    }

    /**
     * 将 AuthenticationManager 暴露为 Bean
     *
     * @return AuthenticationManager
     * @throws Exception 异常
     */
    @Override
    @Bean
    public AuthenticationManager authenticationManagerBean() throws Exception {
        return super.authenticationManagerBean();
    }

    @Bean
    public JsonLoginProcessor jsonLoginProcessor() {
        // Exposed as a bean here; if it implements LoginPostProcessor, it also ends up in the
        // collection injected above.
        return new JsonLoginProcessor();
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // Unlike the resource server, the entry point and denied handler are new instances made
        // here, not shared fields.
        http.csrf().disable()
                .cors().and()
                .exceptionHandling().authenticationEntryPoint(new JsonAuthenticationEntryPoint())
                .accessDeniedHandler(new SimpleAccessDeniedException())
                .and()
                .authorizeRequests()
                .anyRequest().authenticated()
                .withObjectPostProcessor(
                        new ObjectPostProcessor<FilterSecurityInterceptor>() {
                            @Override
                            public <O extends FilterSecurityInterceptor> O postProcess(
                                    O object) {
                                // Setting the metadata source replaces the one built from
                                // anyRequest().authenticated(), so URL rules come from the
                                // injected bean.
                                object.setAccessDecisionManager(accessDecisionManager);
                                object.setSecurityMetadataSource(filterInvocationSecurityMetadataSource);
                                return object;
                            }
                        })
                .and()
                .addFilterBefore(
                        new PreLoginFilter(LOGIN_PROCESSING_URL, loginPostProcessors, redisUtils, loginProperties)
                        , UsernamePasswordAuthenticationFilter.class)
                .addFilterBefore(
                        new JwtTokenFilter(jwtProperties, tokenProvider, onlineUserService, dorteraServiceProperties)
                        , UsernamePasswordAuthenticationFilter.class)
                .formLogin()
                .loginProcessingUrl(LOGIN_PROCESSING_URL)
                .successHandler(authenticationSuccessHandler).failureHandler(authenticationFailureHandler);
    }

}
