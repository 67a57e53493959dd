package com.dortera.yst.core.logInfo.tracking;

import java.time.format.DateTimeFormatter;

/**
 * In TrackingLog, getAppName gives the configured system name and getModule the Spring application
 * name. addEventTrackingAuto fills blank fields of param from these.
 */
public interface TrackingLogInterface {

    /**
     * 添加事件跟踪日志
     * @param param      参数实体
     * @param level      日志级别
     */
    void addEventTracking(TrackingLogParam param, EventTrackingLogLevelEnum level);

    /**
     * 添加事件跟踪日志, 默认是info级别.
     * @param param      参数实体
     */
    void addEventTracking(TrackingLogParam param);

    /**
     * 添加事件跟踪日志, 默认是info级别, 并自动设置模块/操作用户等信息.
     * @param param      参数实体
     */
    void addEventTrackingAuto(TrackingLogParam param);

    /**
     * 获取系统名字
     * @return              返回系统名字
     */
    String getAppName();

    /**
     * 获取模块名字
     * @return              返回模块名字
     */
    String getModule();

    /**
     * 获取时间格式化
     * @return              日志时间格式化器
     */
    DateTimeFormatter getTimeFormatter();

    /**
     * 对象转JSON字符串
     * @param obj           要转换的对象
     * @return              返回转换之后的JSON字符串
     */
    String toJsonString(Object obj);

}
