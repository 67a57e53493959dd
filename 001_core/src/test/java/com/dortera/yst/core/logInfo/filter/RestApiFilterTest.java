/*
 * Sends requests through MockMvc and reads the captured console output to check which request id
 * the access log line records. A requestId parameter is chosen over a requestId header, the header
 * is used when there is no parameter, and with neither a freshly generated UUID appears.
 */
package com.dortera.yst.core.logInfo.filter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.dortera.yst.core.CoreBootTest;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.test.web.servlet.MockMvc;

@CoreBootTest
class RestApiFilterTest {

    @Autowired
    private MockMvc mvc;

    /**
     * Keeps only lines holding the access marker for this exact path, and the reduce picks the
     * last one, so an earlier request to the same path cannot satisfy a later check. It yields an
     * empty string when nothing matched, so the assertions fail instead of throwing.
     */
    private static String accessLine(CapturedOutput out, String path) {
        return out.getOut().lines().filter(l -> l.contains("API访问: URL:[" + path + "]")).reduce((a, b) -> b).orElse("");
    }

    /** The parameter wins over the header; a request Spring Security refuses gets its id too. */
    @Test
    void requestIdFromParameterElseHeaderElseNew(CapturedOutput out) throws Exception {
        String param = "p-" + UUID.randomUUID();
        String header = "h-" + UUID.randomUUID();
        mvc.perform(get("/actuator/health").param("requestId", param).header("requestId", header));
        assertThat(accessLine(out, "/actuator/health")).contains("[" + param + "]");
        mvc.perform(get("/sys/sysRocketMqConsumeLog/findIdOne/1").header("requestId", header));
        assertThat(accessLine(out, "/sys/sysRocketMqConsumeLog/findIdOne/1")).contains("[" + header + "]");
        mvc.perform(get("/actuator/health"));
        // Thirty-six hex digits and dashes is the length of a UUID's text form, and the header
        // from the earlier request must not carry over.
        assertThat(accessLine(out, "/actuator/health")).containsPattern("\\[[0-9a-f-]{36}]").doesNotContain(header);
    }
}
