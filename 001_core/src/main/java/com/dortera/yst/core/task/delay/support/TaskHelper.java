/*
 * Builds the sorted-set member "type:key" and the hash name "group-data" used by both sender and
 * listener.
 */
package com.dortera.yst.core.task.delay.support;

public class TaskHelper {
    private TaskHelper() {}

    public static String packTaskKey(String taskType, String taskKey) {
        return taskType + ":" + taskKey;
    }

    public static String packTaskDataKey(String taskGroup) {
        return taskGroup + "-data";
    }
}
