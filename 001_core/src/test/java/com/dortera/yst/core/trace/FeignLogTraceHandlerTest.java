/*
 * Calls the application's own /actuator/health through a Feign client built at runtime with a
 * request id in MDC. It then checks that the captured console output has a line with that id in
 * brackets, followed by the API access entry for that URL. The MDC entry is removed in finally so
 * it cannot leak to later work on this thread.
 */
package com.dortera.yst.core.trace;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.core.CoreBootTest;
import com.dortera.yst.core.logInfo.filter.RestApiFilter;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.cloud.openfeign.FeignClientBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.web.bind.annotation.GetMapping;

@CoreBootTest
class FeignLogTraceHandlerTest {

    interface Health {
        @GetMapping("/actuator/health")
        String health();
    }

    @Autowired
    private ApplicationContext context;
    @LocalServerPort
    private int port;

    @Test
    void feignCallCarriesTheRequestId(CapturedOutput out) {
        // The explicit url to the random local port bypasses service lookup for the name "self".
        Health self = new FeignClientBuilder(context).forType(Health.class, "self").url("http://localhost:" + port).build();
        String requestId = "f-" + UUID.randomUUID();
        MDC.put(RestApiFilter.REQUEST_ID, requestId);
        try {
            self.health();
        } finally {
            MDC.remove(RestApiFilter.REQUEST_ID);
        }
        assertThat(out.getOut()).containsPattern("\\[" + requestId + "].*API访问: URL:\\[/actuator/health]");
    }
}
