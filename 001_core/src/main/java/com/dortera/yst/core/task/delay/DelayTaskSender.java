package com.dortera.yst.core.task.delay;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * 延时任务创建
 *
 */
public interface DelayTaskSender {

    /**
     * 发送延时任务
     *
     * @param taskType  任务类型(监听此类型的处理器将处理任务，一个任务类型会有多个发送任务，用来区分监听处理器)
     * @param taskKey 任务标识(业务数据的重要字段，如订单id，不能保证唯一；保证任务类型和任务标识全局唯一)
     * @param payload 任务负载(需要处理的业务数据，可为其他任务对象)
     * @param delayTime 指定执行时间，为空时立即执行
     * @param <T>   与处理器泛型对应
     */
    <T extends Serializable> void send(String taskType, String taskKey, T payload, LocalDateTime delayTime);

    /**
     * 发送延时任务
     * @param  taskType  任务类型(监听此类型的处理器将处理任务，一个任务类型会有多个发送任务，用来区分监听处理器)
     * @param taskKey 任务标识(业务数据的重要字段，如订单id，不能保证唯一；保证任务类型和任务标识全局唯一)
     * @param payload 任务负载(需要处理的业务数据，可为其他任务对象)
     * @param <T>   与处理器泛型对应
     */
    <T extends Serializable> void send(String taskType, String taskKey, T payload);

    /**
     * 取消延时任务
     * @param taskType 任务类型
     * @param taskKey 任务标识
     */
    void cancel(String taskType, String taskKey);
}
