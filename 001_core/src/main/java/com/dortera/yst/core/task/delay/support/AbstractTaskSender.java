package com.dortera.yst.core.task.delay.support;

import cn.hutool.core.lang.Assert;

import com.dortera.yst.core.task.delay.DelayTaskSender;
import com.dortera.yst.core.task.delay.TaskInfo;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 推送日志
 *
 */
public abstract class AbstractTaskSender implements DelayTaskSender {

    private static final Logger log =  LoggerFactory.getLogger(AbstractTaskSender.class);

    protected static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 推送前检查
     *
     * @param taskType 任务类型
     * @param taskKey 任务标识
     * @param payload 任务负载
     * @param delayTime 任务处理时间
     * @param <T> 消息类型
     */
    protected <T extends Serializable> void beforeSend(String taskType, String taskKey, T payload, LocalDateTime delayTime) {
        // Type and key together form the stored entry name, so neither may be blank. A failed
        // check throws before anything is written.
        Assert.notBlank(taskType, "任务类型为空");
        Assert.notBlank(taskKey, "任务标识为空");
        Assert.notNull(payload, "负载数据为空");
        log.info("发送延时任务：{}-{}：{}，预计处理时间：{}", taskType, taskKey, payload, formatTime(delayTime));
    }

    /**
     * 取消任务前检查
     *
     * @param taskType 任务类型
     * @param taskKey 任务标识
     */
    protected void beforeCancel(String taskType, String taskKey) {
        Assert.notBlank(taskType, "任务类型为空");
        Assert.notBlank(taskKey, "任务标识为空");
        log.info("取消延时任务：{}-{}", taskType, taskKey);
    }

    /**
     * 构建任务
     *
     * @param taskType 任务类型
     * @param taskKey 任务标识
     * @param payload 任务负载
     * @param delayTime 任务处理时间
     * @return task
     * @param <T> 消息类型
     */
    public <T extends Serializable> TaskInfo<T> buildTask(String taskType, String taskKey, T payload, LocalDateTime delayTime) {
        TaskInfo<T> taskInfo = new TaskInfo<>();
        taskInfo.setTaskType(taskType);
        taskInfo.setTaskKey(taskKey);
        taskInfo.setPayload(payload);
        // timeCreate is the moment the task object is built, not when it runs.
        taskInfo.setTimeCreate(LocalDateTime.now());
        // Stored exactly as passed, so a null stays null in the task even when the task is
        // scheduled for now.
        taskInfo.setDelayTime(delayTime);
        return taskInfo;
    }

    /**
     * 格式化时间
     *
     * @param dateTime 时间
     * @return 本地时间字符串
     */
    protected String formatTime(LocalDateTime dateTime) {
        // A null time is logged as an empty string rather than "null".
        if (dateTime == null) {
            return "";
        }
        return DATE_TIME_FORMATTER.format(dateTime);
    }
}
