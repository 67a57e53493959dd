package com.dortera.yst.core.task.delay.support;

import com.dortera.yst.core.task.delay.DelayTaskHandler;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * 延时任务消息处理
 *
 */
public interface DelayTaskListener<T extends Serializable> {

    /**
     * 注册所有任务服务
     *
     *
     * @param serviceMap 任务处理服务 key 任务类型 value 任务处理服务
     */
    void registerHandler(Map<String, Set<DelayTaskHandler<T>>> serviceMap);

}
