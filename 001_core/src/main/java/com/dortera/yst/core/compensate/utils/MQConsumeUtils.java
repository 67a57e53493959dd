/*
 * Saves a consume-log record for a consumed RocketMQ message, built from the message's headers.
 * recordMessage reads the topic, keys, message id and reconsume count under the header names in
 * RocketMqConstant, then hands the record to the log service. That service is injected through the
 * setter, and this must happen before recordMessage is called.
 */
package com.dortera.yst.core.compensate.utils;

import cn.hutool.core.lang.Assert;

import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogCreateParam;
import com.dortera.yst.core.compensate.service.SysRocketMqConsumeLogService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.dortera.yst.core.compensate.utils.RocketMqConstant.ROCKETMQ_KEYS;
import static com.dortera.yst.core.compensate.utils.RocketMqConstant.ROCKETMQ_MESSAGE_ID;
import static com.dortera.yst.core.compensate.utils.RocketMqConstant.ROCKETMQ_RECONSUME_TIMES;
import static com.dortera.yst.core.compensate.utils.RocketMqConstant.ROCKETMQ_TOPIC;

/**
 * 记录 RocketMQ 消息消费日志
 */
@Component
public class MQConsumeUtils {

    private SysRocketMqConsumeLogService sysRocketMqConsumeLogService;

    @Autowired
    public void setSysRocketMqConsumeLogService(SysRocketMqConsumeLogService sysRocketMqConsumeLogService) {
        this.sysRocketMqConsumeLogService = sysRocketMqConsumeLogService;
    }

    /**
     * Each header value must be a String. A missing reconsume count, or missing or non-numeric
     * keys, makes the number parsing throw before anything is saved. For example, keys "1024" with
     * reconsume count "0" give id 1024 and reconsumeTimes 0.
     */
    public void recordMessage(Map headers) {
        // Fails fast with this message when no headers map is given at all.
        Assert.notNull(headers, "消息头信息为null");
        String topic=(String)headers.get(ROCKETMQ_TOPIC);
        String keys=(String)headers.get(ROCKETMQ_KEYS);
        String messageId=(String)headers.get(ROCKETMQ_MESSAGE_ID);
        String reconsumeTimes=(String)headers.get(ROCKETMQ_RECONSUME_TIMES);
        SysRocketMqConsumeLogCreateParam createParam=new SysRocketMqConsumeLogCreateParam();
        createParam.setConsumerTopic(topic);
        createParam.setConsumerKey(keys);
        createParam.setMessageId(messageId);
        createParam.setReconsumeTimes(Integer.valueOf(reconsumeTimes));
        // 消息 key 同时作为日志主键
        createParam.setId(Long.valueOf(keys));
        sysRocketMqConsumeLogService.createOne(createParam);
    }

}
