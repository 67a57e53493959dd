/*
 * Base for Swagger configuration: a subclass calls createDocket with a group name and a base
 * package and gets a Docket that documents only controllers in that package, adds the token header
 * named by JwtProperties as a parameter on each operation, and carries the knife4j extensions
 * built for that group.
 */
package com.dortera.yst.core.common;

import com.dortera.yst.core.security.jwt.JwtProperties;
import com.github.xiaoymin.knife4j.spring.extension.OpenApiExtensionResolver;

import java.util.Collections;

import org.springframework.boot.autoconfigure.web.ServerProperties;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.ParameterBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.schema.ModelRef;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2WebMvc;

/**
 * Swagger配置基类: 按分组与包路径生成接口文档, 每个接口带上令牌请求头参数
 */
@EnableSwagger2WebMvc
public abstract class BaseSwaggerConfig {

    /**
     * Only its header attribute name is read, as the name of the documented token header.
     */
    private final JwtProperties jwtProperties;

    private final OpenApiExtensionResolver openApiExtensionResolver;

    private final ServerProperties serverProperties;

    protected BaseSwaggerConfig(JwtProperties jwtProperties, OpenApiExtensionResolver openApiExtensionResolver,
                                ServerProperties serverProperties) {
        this.jwtProperties = jwtProperties;
        this.openApiExtensionResolver = openApiExtensionResolver;
        this.serverProperties = serverProperties;
    }

    public Docket createDocket(String groupName, String basePackage) {
        // The servlet context path becomes the Docket's path mapping, and a null context path maps
        // to "/".
        String contextPath = serverProperties.getServlet().getContextPath();
        return new Docket(DocumentationType.SWAGGER_2)
                .groupName(groupName)
                .apiInfo(new ApiInfoBuilder().title(groupName).build())
                .pathMapping(contextPath == null ? "/" : contextPath)
                .globalOperationParameters(Collections.singletonList(new ParameterBuilder()
                        .name(jwtProperties.getHeaderAttr())
                        .description("令牌")
                        .modelRef(new ModelRef("string"))
                        .parameterType("header")
                        .required(false)
                        .build()))
                .select()
                .apis(RequestHandlerSelectors.basePackage(basePackage))
                .paths(PathSelectors.any())
                .build()
                .extensions(openApiExtensionResolver.buildExtensions(groupName));
    }
}
