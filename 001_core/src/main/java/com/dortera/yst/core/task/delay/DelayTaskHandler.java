package com.dortera.yst.core.task.delay;

import java.io.Serializable;

/**
 * 延时任务处理服务
 *
 */
public interface DelayTaskHandler<T extends Serializable> {

    /**
     * 支持的任务类型
     *
     * @return 支持的任务类型名
     */
    String[] supportType();

    /**
     * 执行任务
     *
     * @param taskInfo 任务对象
     * @return boolean
     */
    boolean execute(TaskInfo<T> taskInfo);

}
