package com.solrilia.yst.examples.gateway;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 同版本优先示例(Gateway): 路由 /core/** 转到 lb://yst-core, 实例按请求头 X-Route-Version 选择
 */
@SpringBootApplication
public class GatewayExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(GatewayExampleApplication.class, args);
    }
}
