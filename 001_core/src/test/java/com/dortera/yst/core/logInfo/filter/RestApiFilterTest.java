package com.dortera.yst.core.logInfo.filter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.dortera.yst.core.CoreBootTest;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.test.web.servlet.MockMvc;

@CoreBootTest
class RestApiFilterTest {

    @Autowired
    private MockMvc mvc;

    @AfterEach
    void clear() {
        MDC.remove(RestApiFilter.REQUEST_ID);
    }

    private static String accessLine(CapturedOutput out) {
        return out.getOut().lines().filter(l -> l.contains("API访问: URL:[/actuator/health]")).reduce((a, b) -> b).orElse("");
    }

    @Test
    void requestIdFromParameterElseHeaderElseNew(CapturedOutput out) throws Exception {
        String param = "p-" + UUID.randomUUID();
        String header = "h-" + UUID.randomUUID();
        mvc.perform(get("/actuator/health").param("requestId", param).header("requestId", header));
        assertThat(accessLine(out)).contains("[" + param + "]");
        mvc.perform(get("/actuator/health").header("requestId", header));
        assertThat(accessLine(out)).contains("[" + header + "]");
        mvc.perform(get("/actuator/health"));
        assertThat(accessLine(out)).containsPattern("\\[[0-9a-f-]{36}]").doesNotContain(header);
    }
}
