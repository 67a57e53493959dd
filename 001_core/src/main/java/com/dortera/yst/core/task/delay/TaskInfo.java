package com.dortera.yst.core.task.delay;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 延时任务. 以 JDK 序列化存入 Redis, 所以负载须可序列化.
 *
 * @param <T> 负载类型
 */
@Data
public class TaskInfo<T extends Serializable> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 任务类型, 用于选择处理器
     */
    private String taskType;

    /**
     * 任务标识, 同一类型内唯一
     */
    private String taskKey;

    /**
     * 任务负载
     */
    private T payload;

    /**
     * 任务创建时间
     */
    private LocalDateTime timeCreate;

    /**
     * 预计处理时间; 可为 null
     */
    private LocalDateTime delayTime;
}
