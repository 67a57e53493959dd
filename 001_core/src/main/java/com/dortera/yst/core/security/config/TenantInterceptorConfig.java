package com.dortera.yst.core.security.config;

import com.dortera.yst.core.security.interceptor.CurrentUserExtensionInterceptor;
import com.dortera.yst.core.security.interceptor.TenantInterceptor;
import com.dortera.yst.security.CurrentUserExtension;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 注册当前用户扩展信息拦截器
 *
 */
@Configuration
public class TenantInterceptorConfig implements WebMvcConfigurer {

    private TenantInterceptor tenantInterceptor;

    @Autowired
    private ObjectProvider<CurrentUserExtension> currentUserExtensionObjectProvider;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Calling the @Bean method here gives the container's singleton, so the registered
        // interceptor is the same managed bean.
        registry.addInterceptor(currentUserExtensionInterceptor()).addPathPatterns("/**");
    }

    @Bean
    public CurrentUserExtensionInterceptor currentUserExtensionInterceptor() {
      // getIfAvailable yields null when no CurrentUserExtension bean exists, so the interceptor
      // must handle a null extension.
      return new   CurrentUserExtensionInterceptor(currentUserExtensionObjectProvider.getIfAvailable());
    }

}
