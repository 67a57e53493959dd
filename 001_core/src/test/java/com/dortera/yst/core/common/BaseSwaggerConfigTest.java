/*
 * Reads the Swagger 2 document for one group through MockMvc. It checks that the title is the
 * group name and that the paths include the search paths of both consume-record controllers, with
 * no other prefix. It also checks that every operation declares an Authorization header parameter.
 */
package com.dortera.yst.core.common;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class BaseSwaggerConfigTest {

    @Autowired
    MockMvc mvc;

    @Test
    void compensateGroupDescribesItsControllersWithTheTokenHeader() throws Exception {
        JsonNode doc = new ObjectMapper().readTree(mvc.perform(get("/v2/api-docs").param("group", "补偿机制-MQ"))
                .andReturn().getResponse().getContentAsByteArray());
        assertThat(doc.at("/info/title").asText()).isEqualTo("补偿机制-MQ");
        assertThat(doc.get("paths").fieldNames()).toIterable()
                .contains("/sys/sysRocketMqConsumeFailLog/search", "/sys/sysRocketMqConsumeLog/search")
                .allMatch(p -> p.startsWith("/sys/sysRocketMqConsume"));
        // Matches the start of the parameter's JSON, so name and then location must come first, in
        // that order.
        doc.get("paths").forEach(ops -> ops.forEach(op -> assertThat(op.get("parameters").toString())
                .contains("{\"name\":\"Authorization\",\"in\":\"header\"")));
    }
}
