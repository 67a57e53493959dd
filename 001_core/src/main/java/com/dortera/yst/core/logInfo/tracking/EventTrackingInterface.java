package com.dortera.yst.core.logInfo.tracking;

/**
 * Callers choose the level per call with addEventTracking. The four shorthand methods fix the
 * level and take a message with its arguments.
 */
public interface EventTrackingInterface {

    /**
     * 添加事件跟踪日志
     * @param level      日志级别
     * @param param      json字符串
     */
    void addEventTracking(EventTrackingLogLevelEnum level, String param);

    /**
     * 添加事件跟踪日志
     * @param level      日志级别
     * @param param      json字符串
     * @param args       String.format的参数
     */
    void addEventTracking(EventTrackingLogLevelEnum level, String param, Object... args);

    void info(String message, Object... args);

    void error(String message, Object... args);

    void debug(String message, Object... args);

    void warn(String message, Object... args);
}
