/*
 * Ties each event-tracking level to a log4j standard level, so levels can be compared by integer.
 */
package com.dortera.yst.core.logInfo.tracking;

import org.apache.logging.log4j.spi.StandardLevel;

/**
 * 事件跟踪日志级别, 与 log4j 标准级别一一对应
 */
public enum EventTrackingLogLevelEnum {

    DEBUG(StandardLevel.DEBUG),
    INFO(StandardLevel.INFO),
    WARN(StandardLevel.WARN),
    ERROR(StandardLevel.ERROR);

    private final StandardLevel standardLevel;

    EventTrackingLogLevelEnum(StandardLevel standardLevel) {
        this.standardLevel = standardLevel;
    }

    /**
     * log4j 的整数级别, 如 INFO 为 400
     */
    public int intLevel() {
        // Lower numbers are more severe: ERROR is 200 and DEBUG is 500.
        return standardLevel.intLevel();
    }
}
