/*
 * Polls a Redis sorted set whose members are packed task keys scored by due time in epoch seconds.
 * For each due member it reads the TaskInfo from a companion hash, deletes it, and passes it to
 * every handler registered for its task type. The poll is scheduled only after both
 * registerHandler and configureTasks have run, in either order: each stores its half and then
 * calls registerTask, which adds the fixed-delay job once both halves are present. Exceptions from
 * a poll are logged.
 */
package com.dortera.yst.core.task.delay.support.redis;

import cn.hutool.core.collection.CollUtil;

import com.dortera.yst.core.task.delay.DelayTaskHandler;
import com.dortera.yst.core.task.delay.TaskInfo;
import com.dortera.yst.core.task.delay.support.DelayTaskListener;
import com.dortera.yst.core.task.delay.support.TaskHelper;

import java.io.Serializable;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.lang.NonNull;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

/**
 * redis 延时处理
 *
 */
public class RedisDelayTaskListener<T extends Serializable>
        implements DelayTaskListener<T>, SchedulingConfigurer {

    private static final Logger log = LoggerFactory.getLogger(RedisDelayTaskListener.class);

    private final RedisTemplate<Object, Object> redisTemplate;

    private final String taskGroup;

    private final Duration interval;

    private Map<String, Set<DelayTaskHandler<T>>> taskHandlers;

    private ScheduledTaskRegistrar scheduledTaskRegistrar;

    /**
     * Must match the offset in RedisDelayTaskSender, because the scores written there are compared
     * with the current time computed here.
     */
    private static final ZoneOffset ZONE_OFFSET = ZoneOffset.ofHours(8);

    private final String taskDataKey;

    /**
     * redis处理器
     *
     * @param redisTemplate redis 客户端
     * @param taskGroup 任务组，即存放任务key的zset的key
     * @param interval 拉取消息间隔时间
     */
    public RedisDelayTaskListener(RedisTemplate<Object, Object> redisTemplate, String taskGroup, Duration interval) {
        this.redisTemplate = redisTemplate;
        this.taskGroup = taskGroup;
        this.interval = interval;
        this.taskDataKey = TaskHelper.packTaskDataKey(taskGroup);
    }

    @Override
    public void registerHandler(Map<String, Set<DelayTaskHandler<T>>> delayTaskHandlers) {
        log.info("Redis获取延时任务时间间隔：{}s", interval.toSeconds());
        this.taskHandlers = delayTaskHandlers;
        registerTask();
    }


    @Override
    public void configureTasks(@NonNull ScheduledTaskRegistrar taskRegistrar) {
        this.scheduledTaskRegistrar = taskRegistrar;
        registerTask();
    }

    private void registerTask() {
        // Returns until handlers arrive; an empty map also leaves the poll unscheduled.
        if (CollUtil.isEmpty(taskHandlers)) {
            return;
        }
        // Returns until Spring supplies the registrar through configureTasks.
        if (scheduledTaskRegistrar == null) {
            return;
        }
        // The interval is measured from the end of one poll to the start of the next; for example,
        // a 5 s Duration gives 5000 ms.
        scheduledTaskRegistrar.addFixedDelayTask(this::pullTopic, interval.toMillis());
    }

    /**
     * 拉取队列
     */
    private void pullTopic() {
        // Exceptions from a run are logged here instead of reaching the scheduler.
        try {
            execPull();
        } catch (Exception e) {
            log.info("Redis获取延时任务失败", e);
        }
    }

    /**
     * 拉取消息
     *
     * @throws Exception Exception
     */
    private void execPull() throws Exception {
        // 拉取需要处理的任务key
        Set<Object> taskList = redisTemplate.opsForZSet().rangeByScore(taskGroup, 0,
                LocalDateTime.now().toEpochSecond(ZONE_OFFSET));
        // Members scored from 0 up to the current second are due; a task scored at 12:00:00
        // (+08:00) is taken by the first poll at or after that second.
        if (CollUtil.isNotEmpty(taskList)) {
            // 处理任务
            taskList.forEach(key -> {
                // The value is null when the body has already been deleted, for example by cancel
                // after the range read; the member is still removed below.
                Object value = redisTemplate.opsForHash().get(taskDataKey, key);
                if (value != null) {
                    // The body is deleted before any handler runs, so a failing handler does not
                    // cause this task to be retried.
                    redisTemplate.opsForHash().delete(taskDataKey, key);
                    // Depends on the sender having stored a TaskInfo through the same template's
                    // value serializer.
                    TaskInfo<T> taskInfo = (TaskInfo<T>) value;
                    Set<DelayTaskHandler<T>> handlers = taskHandlers.get(taskInfo.getTaskType());
                    if (CollUtil.isEmpty(handlers)) {
                        log.warn("未找到延时任务【{}】的处理器", taskInfo.getTaskType());
                    } else {
                        // Each handler runs inside its own try block, so a handler that throws
                        // does not stop the others for the same task.
                        handlers.forEach(service -> {
                            log.info("延时任务【{}】的消息：{}", service.getClass().getName(), taskInfo);
                            try {
                                service.execute(taskInfo);
                            } catch (Exception e) {
                                log.info("延时任务处理异常：", e);
                            }
                        });
                    }
                }
                // Runs for every due member, whether or not a body was found, so no member is read
                // again.
                redisTemplate.opsForZSet().remove(taskGroup, key);
            });
        }
    }

}
