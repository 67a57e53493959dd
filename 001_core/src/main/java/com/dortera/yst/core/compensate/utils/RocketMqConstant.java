package com.dortera.yst.core.compensate.utils;

/**
 * <p>
 * Description:   MQ常用常量
 * </p>
 */
public interface RocketMqConstant {


    /* -----------------consumer  constant info------------------ */

    /**
     * 统一接收的topic
     */
    String ROCKETMQ_TOPIC = "rocketmq_TOPIC";

    /**
     * 消息内容的key
     */
    String ROCKETMQ_KEYS = "rocketmq_KEYS";

    /**
     * 消息id
     */
    String ROCKETMQ_MESSAGE_ID = "rocketmq_MESSAGE_ID";

    /**
     * MQ重新消费次数
     */
    String ROCKETMQ_RECONSUME_TIMES = "rocketmq_RECONSUME_TIMES";

    /**
     * 消息数据
     */
    String ROCKETMQ_MESSAGE = "ROCKETMQ_MESSAGE";


    /* -----------------consumer—- rocketmq_consume_log info------------------ */

    /** 待处理 */
    String TO_BE_PROCESSED = "TO_BE_PROCESSED";

    /** 已处理 */
    String PROCESSED = "PROCESSED";



}
