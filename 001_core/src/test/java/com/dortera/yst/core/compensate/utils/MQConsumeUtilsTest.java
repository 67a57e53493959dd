/*
 * Passes recordMessage header maps like those a RocketMQ consumer gets, then reads back the
 * consume-log row it writes under the message key. Valid headers give a row with topic, message id
 * and reconsume count. A non-numeric key or a missing count raises NumberFormatException and
 * writes nothing. Each test uses its own nanoTime topic so the count sees only its rows.
 */
package com.dortera.yst.core.compensate.utils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dortera.yst.core.compensate.model.entity.QSysRocketMqConsumeLogDO;
import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeLogDO;
import com.dortera.yst.core.compensate.repo.SysRocketMqConsumeLogRepo;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
@AutoConfigureMockMvc
class MQConsumeUtilsTest {

    @Autowired
    private MQConsumeUtils mqConsumeUtils;
    @Autowired
    private SysRocketMqConsumeLogRepo repo;

    private static Map<String, String> headers(String topic, String keys, String times) {
        Map<String, String> h = new HashMap<>();
        h.put(RocketMqConstant.ROCKETMQ_TOPIC, topic);
        h.put(RocketMqConstant.ROCKETMQ_KEYS, keys);
        // The message id is derived from the keys, so each call gets a distinct id.
        h.put(RocketMqConstant.ROCKETMQ_MESSAGE_ID, "msg-" + keys);
        h.put(RocketMqConstant.ROCKETMQ_RECONSUME_TIMES, times);
        return h;
    }

    @Test
    void recordsMessageUnderItsKey() {
        String topic = "t" + System.nanoTime();
        long key = System.nanoTime();
        mqConsumeUtils.recordMessage(headers(topic, String.valueOf(key), "2"));
        // The row id equals the numeric key, e.g. key 123 is found under id 123.
        SysRocketMqConsumeLogDO saved = repo.findById(key).orElseThrow();
        // Deleted before the asserts so the row is removed even when one of them fails.
        repo.deleteById(key);
        assertThat(saved.getConsumerKey()).isEqualTo(String.valueOf(key));
        assertThat(saved.getConsumerTopic()).isEqualTo(topic);
        assertThat(saved.getMessageId()).isEqualTo("msg-" + key);
        assertThat(saved.getReconsumeTimes()).isEqualTo(2);
    }

    @Test
    void badKeyOrMissingCountWritesNothing() {
        String topic = "t" + System.nanoTime();
        assertThatThrownBy(() -> mqConsumeUtils.recordMessage(headers(topic, "k-" + topic, "0")))
                .isInstanceOf(NumberFormatException.class);
        assertThatThrownBy(() -> mqConsumeUtils.recordMessage(headers(topic, String.valueOf(System.nanoTime()), null)))
                .isInstanceOf(NumberFormatException.class);
        // No row under this topic shows that neither failing call saved anything first.
        assertThat(repo.count(QSysRocketMqConsumeLogDO.sysRocketMqConsumeLogDO.consumerTopic.eq(topic))).isZero();
    }
}
