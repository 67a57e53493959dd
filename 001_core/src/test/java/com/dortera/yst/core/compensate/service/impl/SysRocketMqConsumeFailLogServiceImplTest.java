/*
 * Resends stored fail-log rows through the sendFailMessage endpoint and checks what reaches a
 * RocketMQ topic. RocketMqStub is started once for the class, along with a push consumer on a
 * topic unique to the run. The consumer puts each delivered message into a shared queue. Each test
 * saves rows, posts through send, polls the queue and rereads delete flags; afterwards the rows
 * are deleted and the queue emptied.
 */
package com.dortera.yst.core.compensate.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.repo.SysRocketMqConsumeFailLogRepo;
import com.dortera.yst.stubs.rocketmq.RocketMqStub;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.message.MessageExt;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Resend through the endpoint as admin to the broker stand-in; a plain consumer on a per-run topic
 * sees what arrives.
 */
@SpringBootTest
@AutoConfigureMockMvc
class SysRocketMqConsumeFailLogServiceImplTest {

    /**
     * Topic for this run, also appended to every consumer key so keys stay unique across runs.
     */
    private static final String T = "mqt" + System.nanoTime();
    /**
     * Filled by the consumer's threads and polled by the test thread, hence a blocking queue.
     */
    private static final BlockingQueue<MessageExt> GOT = new LinkedBlockingQueue<>();
    private static RocketMqStub.Handle mq;
    private static DefaultMQPushConsumer consumer;
    private static String token;

    @Autowired
    private MockMvc mvc;
    @Autowired
    private ObjectMapper om;
    @Autowired
    private SysRocketMqConsumeFailLogRepo repo;
    private final List<SysRocketMqConsumeFailLogDO> rows = new ArrayList<>();

    @BeforeAll
    static void broker() throws Exception {
        // Port 9876 is fixed, so only one such run can hold it at a time.
        mq = RocketMqStub.start(9876);
        mq.createTopic(T);
        consumer = new DefaultMQPushConsumer("g" + T);
        consumer.setNamesrvAddr(mq.getNamesrvAddr());
        // Reads from the first offset so messages sent before the new group's first pull are not
        // skipped.
        consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        consumer.subscribe(T, "*");
        consumer.registerMessageListener((MessageListenerConcurrently) (msgs, c) -> {
            GOT.addAll(msgs);
            // Success acknowledges the batch, so no message is delivered into GOT twice.
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        });
        consumer.start();
    }

    @AfterAll
    static void stop() {
        consumer.shutdown();
        mq.shutdown();
    }

    @AfterEach
    void clean() {
        // Removes the rows this test saved, since no transaction rolls them back.
        repo.deleteAll(rows);
        GOT.clear();
    }

    private SysRocketMqConsumeFailLogDO row(String key, String body, String topic, String tag) {
        SysRocketMqConsumeFailLogDO d = new SysRocketMqConsumeFailLogDO();
        d.setConsumerKey(key + T);
        // A null body is stored as null, the case the resend must skip.
        d.setConsumerBoby(body == null ? null : body.getBytes(StandardCharsets.UTF_8));
        d.setConsumerTopic(topic);
        d.setConsumerTag(tag);
        rows.add(repo.save(d));
        return d;
    }

    /** As admin; logs in again once when the session was ended elsewhere (Redis is shared). */
    private void send(String param) throws Exception {
        for (int tries = 0; ; tries++) {
            if (token == null) {
                String login = mvc.perform(post("/process").param("username", "admin").param("password", "admin123"))
                        .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
                token = om.readTree(login).at("/data/token").asText();
            }
            String r = mvc.perform(post("/sys/sysRocketMqConsumeFailLog/sendFailMessage").header("Authorization", token)
                    .contentType(MediaType.APPLICATION_JSON).content(param))
                    .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
            if (om.readTree(r).path("code").asInt() != 401 || tries > 0) {
                assertThat(om.readTree(r).path("code").asInt()).isEqualTo(200);
                return;
            }
            token = null;
        }
    }

    private Integer flag(SysRocketMqConsumeFailLogDO d) {
        // Rereads from the database, so the flag reflects what the resend wrote.
        return repo.findById(d.getId()).orElseThrow().getDeleteFlag();
    }

    @Test
    void resendsRecordsWithBody() throws Exception {
        SysRocketMqConsumeFailLogDO a = row("a", "消息 a", T, "ga");
        SysRocketMqConsumeFailLogDO b = row("b", null, T, "ga");
        SysRocketMqConsumeFailLogDO c = row("c", "body c", "none" + T, null);
        send("{\"consumerKey\":\"a" + T + "\",\"consumerTag\":\"ga\"}");
        // b has no body, so only a's message is expected.
        send("{\"consumerKey\":\"b" + T + "\",\"consumerTag\":\"ga\"}");

        MessageExt m = GOT.poll(60, TimeUnit.SECONDS);
        assertThat(m).isNotNull();
        assertThat(new String(m.getBody(), StandardCharsets.UTF_8)).isEqualTo("消息 a");
        assertThat(m.getTags()).isEqualTo("ga");
        // Three quiet seconds show b sent nothing; then a carries deleteFlag 1 and b stays at 0.
        assertThat(GOT.poll(3, TimeUnit.SECONDS)).isNull();
        assertThat(flag(a)).isEqualTo(1);
        assertThat(flag(b)).isZero();

        // the custom topic wins over the stored one; without a tag the message has none
        send("{\"consumerKey\":\"c" + T + "\",\"customConsumerTopic\":\"" + T + "\"}");
        // c was stored under a topic no one subscribes to, so a message arriving on T can only
        // come from the override.
        m = GOT.poll(60, TimeUnit.SECONDS);
        assertThat(new String(m.getBody(), StandardCharsets.UTF_8)).isEqualTo("body c");
        assertThat(m.getTags()).isNull();
        assertThat(flag(c)).isEqualTo(1);
    }

    @Test
    void missingKeyFailsAndSendsNothing() throws Exception {
        SysRocketMqConsumeFailLogDO d = row("d", "body d", T, T);
        // Without a key the request fails with an IllegalArgumentException at the root; the row
        // keeps deleteFlag 0 and no message arrives.
        assertThatThrownBy(() -> send("{\"consumerTag\":\"" + T + "\"}"))
                .hasRootCauseInstanceOf(IllegalArgumentException.class).hasRootCauseMessage("消息的key不能为空");
        assertThat(flag(d)).isZero();
        assertThat(GOT.poll(3, TimeUnit.SECONDS)).isNull();
    }
}
