/*
 * Schedules a task by storing its TaskInfo in a hash and its packed key in a sorted set scored by
 * due time, in epoch seconds at +08:00. RedisDelayTaskListener polls both structures, and cancel
 * removes both entries. Sending the same type and key again overwrites the stored body and moves
 * the score, so at most one pending task exists for each pair.
 */
package com.dortera.yst.core.task.delay.support.redis;

import com.dortera.yst.common.exception.BusinessException;
import com.dortera.yst.core.task.delay.support.AbstractTaskSender;
import com.dortera.yst.core.task.delay.support.TaskHelper;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 基于redis的延时任务发送
 *
 */
public class RedisDelayTaskSender extends AbstractTaskSender {

    private static final Logger log = LoggerFactory.getLogger(RedisDelayTaskSender.class);

    private final RedisTemplate<Object, Object> redisTemplate;
    /**
     * 延时任务group
     */
    private final String taskGroup;

    private final String taskDataKey;

    private static final ZoneOffset ZONE_OFFSET = ZoneOffset.ofHours(8);

    /**
     * 初始化发送器
     *
     * @param redisTemplate redis模板
     * @param taskGroup 任务组
     */
    public RedisDelayTaskSender(RedisTemplate<Object, Object> redisTemplate, String taskGroup) {
        this.redisTemplate = redisTemplate;
        this.taskGroup = taskGroup;
        this.taskDataKey = TaskHelper.packTaskDataKey(taskGroup);
    }

    @Override
    public <T extends Serializable> void send(String taskType, String taskKey, T payload, LocalDateTime delayTime) {
        // A null time means due now. Only the score and the log use this value; the stored
        // TaskInfo keeps the null delayTime.
        LocalDateTime delay = delayTime == null ? LocalDateTime.now() : delayTime;
        beforeSend(taskType, taskKey, payload, delay);
        // For example, type "order" and key "42" give the member "order:42".
        String key = TaskHelper.packTaskKey(taskType, taskKey);
        try {
            // The body is stored before the schedule, so a poll that finds the due member also
            // finds its body.
            redisTemplate.opsForHash().put(taskDataKey, key, buildTask(taskType, taskKey, payload, delayTime));
            // The score is whole seconds, so 12:00:00.9 scores the same as 12:00:00.
            redisTemplate.opsForZSet().add(taskGroup, key, delay.toEpochSecond(ZONE_OFFSET));
        } catch (Exception e) {
            // A failure of either Redis call is rethrown as BusinessException, with the cause
            // attached.
            throw new BusinessException("发送任务失败", e);
        }
    }

    @Override
    public <T extends Serializable> void send(String taskType, String taskKey, T payload) {
        // Delegates with a null time, so the task is due immediately.
        send(taskType, taskKey, payload, null);
    }

    @Override
    public void cancel(String taskType, String taskKey) {
        // Throws on a blank type or key before Redis is touched.
        beforeCancel(taskType, taskKey);
        String key = TaskHelper.packTaskKey(taskType, taskKey);
        try {
            // The schedule entry is removed first, so later polls no longer return this key even
            // before the body is deleted.
            redisTemplate.opsForZSet().remove(taskGroup, key);
            redisTemplate.opsForHash().delete(taskDataKey, key);
        } catch (Exception e) {
            throw new BusinessException("取消任务失败", e);
        }
    }
}
