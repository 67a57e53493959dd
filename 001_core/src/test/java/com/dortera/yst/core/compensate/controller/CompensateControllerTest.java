/*
 * Drives the create, read, search, logical-delete and delete endpoints of the consume-log and
 * fail-log controllers over HTTP and checks each JSON envelope. Every request goes through call,
 * which shares one login token across the class. Each test makes a fresh topic and searches by it
 * so only its own rows count. It deletes those rows at the end, since nothing here rolls back.
 */
package com.dortera.yst.core.compensate.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.verify;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;

import com.dortera.yst.common.base.PagingVO;
import com.dortera.yst.common.exception.BusinessException;
import com.dortera.yst.system.service.SysUdcProxyService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Both record APIs through the security chain as admin, against MariaDB; rows are told apart by a
 * per-run topic and removed through the delete endpoints.
 */
@SpringBootTest
@AutoConfigureMockMvc
class CompensateControllerTest {

    private static final String LOG = "/sys/sysRocketMqConsumeLog/";
    private static final String FAIL = "/sys/sysRocketMqConsumeFailLog/";
    /**
     * Static so every test in the class reuses one login; cleared when a request returns code 401.
     */
    private static String token;

    @Autowired
    private MockMvc mvc;
    @Autowired
    private ObjectMapper om;
    /**
     * A spy keeps the real translation while recording its calls for verify.
     */
    @SpyBean
    private SysUdcProxyService udc;

    /** As admin; logs in again once when the session was ended elsewhere (Redis is shared). */
    private JsonNode call(HttpMethod method, String url, String body) throws Exception {
        // tries is 0 on the first request. A 401 then clears the token and loops once more, and
        // the second response is returned whatever its code.
        for (int tries = 0; ; tries++) {
            if (token == null) {
                String login = mvc.perform(post("/process").param("username", "admin").param("password", "admin123"))
                        .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
                token = om.readTree(login).at("/data/token").asText();
            }
            // A null body is sent as an empty string.
            JsonNode r = om.readTree(mvc.perform(request(method, url).header("Authorization", token)
                    .contentType(MediaType.APPLICATION_JSON).content(body == null ? "" : body))
                    .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
            if (r.path("code").asInt() != 401 || tries > 0) {
                return r;
            }
            token = null;
        }
    }

    private JsonNode search(String base, String filter) throws Exception {
        return call(POST, base + "search", filter).get("data");
    }

    /**
     * Builds JSON by concatenation, so key and topic must not contain quotes or backslashes.
     */
    private static String row(String key, String topic) {
        return "{\"consumerKey\":\"" + key + "\",\"consumerTopic\":\"" + topic + "\"}";
    }

    @Test
    void consumeRecords() throws Exception {
        String t = "t" + System.nanoTime();
        // Left open: callers append more fields or just the closing brace.
        String q = "{\"consumerTopic\":\"" + t + "\"";
        // Used as an explicit id, which the create call is expected to keep.
        long given = System.nanoTime();
        long a = call(POST, LOG + "createOne", row(t + "a", t)).get("data").asLong();
        // Drops the row's opening brace and puts the id field first, giving
        // {"id":given,"consumerKey":...}.
        String b = "{\"id\":" + given + "," + row(t + "b", t).substring(1);
        assertThat(call(POST, LOG + "createOne", b).get("data").asLong()).isEqualTo(given);
        JsonNode batch = call(POST, LOG + "createBatch", "[" + row(t + "c", t) + "," + row(t + "d", t) + "]");
        // Batch ids come back in the order of the input rows.
        long c = batch.at("/data/0").asLong();
        long d = batch.at("/data/1").asLong();
        // A generated id is expected to be above 2^50.
        assertThat(a).isGreaterThan(1L << 50);

        assertThat(call(GET, LOG + "findIdOne/" + a, null).at("/data/consumerKey").asText()).isEqualTo(t + "a");
        assertThat(call(GET, LOG + "findCodeOne/" + t + "b", null).at("/data/id").asLong()).isEqualTo(given);
        // Four rows with size 3: current 2 holds only the fourth row, so current counts from 1
        // here.
        JsonNode page = search(LOG, q + ",\"current\":2,\"size\":3}");
        assertThat(page.get("total").asLong()).isEqualTo(4);
        assertThat(page.get("records")).hasSize(1);
        assertThat(search(LOG, q + ",\"consumerKey\":\"" + t + "c\"}").at("/records/0/id").asLong()).isEqualTo(c);

        // After the logical delete the row is still found, now with deleteFlag 1.
        call(PUT, LOG + "updateDeleteFlag/" + a, null);
        assertThat(search(LOG, q + ",\"deleteFlag\":1}").at("/records/0/id").asLong()).isEqualTo(a);
        call(DELETE, LOG + "deleteOne/" + a, null);
        // The missing row gives code 404 in the JSON body, not an exception.
        assertThat(call(GET, LOG + "findIdOne/" + a, null).get("code").asInt()).isEqualTo(404);
        // For a missing id the BusinessException leaves the handler, and MockMvc rethrows it as
        // the cause.
        assertThatThrownBy(() -> call(PUT, LOG + "updateDeleteFlag/" + a, null)).hasCauseInstanceOf(BusinessException.class);
        call(DELETE, LOG + "deleteBatch", "[" + given + "," + c + "," + d + "]");
        assertThat(search(LOG, q + "}").get("total").asLong()).isZero();
    }

    @Test
    void failRecords() throws Exception {
        String t = "t" + System.nanoTime();
        String q = "{\"consumerTopic\":\"" + t + "\"";
        // Sent Base64-encoded, the form Jackson reads into a byte array.
        String body = Base64.getEncoder().encodeToString("消息 body".getBytes(StandardCharsets.UTF_8));
        String one = "{\"consumerBoby\":\"" + body + "\"," + row(t + "a", t).substring(1);
        long a = call(POST, FAIL + "createOne", one).get("data").asLong();
        JsonNode batch = call(POST, FAIL + "createBatch", "[" + row(t + "b", t) + "," + row(t + "c", t) + "]");
        long b = batch.at("/data/0").asLong();
        long c = batch.at("/data/1").asLong();

        JsonNode page = search(FAIL, q + ",\"size\":2}");
        assertThat(page.get("total").asLong()).isEqualTo(3);
        // With size alone the first page is returned, and its first record is the last row
        // created.
        assertThat(page.at("/records/0/id").asLong()).isEqualTo(c);
        // Search results pass through UDC translation as a PagingVO.
        verify(udc).translate(any(PagingVO.class));
        // consumerBobyString is expected to hold the body decoded back to text.
        assertThat(search(FAIL, q + ",\"consumerKey\":\"" + t + "a\"}").at("/records/0/consumerBobyString").asText())
                .isEqualTo("消息 body");
        assertThat(call(GET, FAIL + "findIdOne/" + a, null).at("/data/consumerKey").asText()).isEqualTo(t + "a");
        assertThat(call(GET, FAIL + "findCodeOne/" + t + "b", null).at("/data/id").asLong()).isEqualTo(b);
        assertThat(call(GET, FAIL + "findCodeOne/" + t + "z", null).get("code").asInt()).isEqualTo(404);

        call(PUT, FAIL + "updateDeleteFlag/" + a, null);
        assertThat(search(FAIL, q + ",\"deleteFlag\":1}").at("/records/0/id").asLong()).isEqualTo(a);
        call(DELETE, FAIL + "deleteOne/" + a, null);
        assertThat(call(GET, FAIL + "findIdOne/" + a, null).get("code").asInt()).isEqualTo(404);
        assertThatThrownBy(() -> call(PUT, FAIL + "updateDeleteFlag/" + a, null))
                .hasCauseInstanceOf(BusinessException.class).hasMessageContaining("数据不存在" + a);
        call(DELETE, FAIL + "deleteBatch", "[" + b + "," + c + "]");
        assertThat(search(FAIL, q + "}").get("total").asLong()).isZero();
    }
}
