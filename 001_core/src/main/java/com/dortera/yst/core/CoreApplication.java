/*
 * Boot entry point; rooting component, entity and repository scanning at com.dortera lets classes
 * from any package beneath it join one application context.
 */
package com.dortera.yst.core;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * 服务核心启动类: 扫描 com.dortera 下的组件、实体与仓库
 */
@SpringBootApplication(scanBasePackages = "com.dortera")
@EntityScan("com.dortera")
@EnableJpaRepositories("com.dortera")
public class CoreApplication {

    public static void main(String[] args) {
        SpringApplication.run(CoreApplication.class, args);
    }
}
