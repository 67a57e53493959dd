/*
 * One class serves as both the boot entry point and a REST controller. @EnableFeignClients scans
 * this package and creates the CoreClient bean, which Spring passes to the constructor. The health
 * endpoint returns core's health body as a plain string.
 */
package com.solrilia.yst.examples.mvc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 同版本优先示例(MVC): GET /core/health 经 OpenFeign 调用 yst-core 的 /actuator/health,
 * 实例按请求头 X-Route-Version 选择, Feign 调用带上该请求头
 */
@SpringBootApplication
@EnableFeignClients
@RestController
public class MvcExampleApplication {

    /**
     * No url is given, so calls are addressed by the service name yst-core and resolved through
     * the client-side load balancer.
     */
    @FeignClient(name = "yst-core")
    public interface CoreClient {
        @GetMapping("/actuator/health")
        String health();
    }

    private final CoreClient coreClient;

    public MvcExampleApplication(CoreClient coreClient) {
        this.coreClient = coreClient;
    }

    @GetMapping("/core/health")
    public String health() {
        // Runs on the request thread, which lets the incoming version header be forwarded with the
        // call.
        return coreClient.health();
    }

    public static void main(String[] args) {
        SpringApplication.run(MvcExampleApplication.class, args);
    }
}
