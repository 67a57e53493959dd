/*
 * Wraps each task so that context captured on the submitting thread is applied on the worker
 * thread. decorate runs on the submitting thread and calls prepare on each handler. The returned
 * runnable then, on the worker, passes each handler its captured value through process, runs the
 * task, and calls destroy on every handler.
 */
package com.dortera.yst.core.config;

import com.solrilia.yst.enhancement.task.handler.TaskDecoratorContextHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.task.TaskDecorator;
import org.springframework.stereotype.Component;

@Component
public class CustomTaskDecorator implements TaskDecorator {

    private static final Logger log = LoggerFactory.getLogger(CustomTaskDecorator.class);

    private List<TaskDecoratorContextHandler> handlers;

    public CustomTaskDecorator(List<TaskDecoratorContextHandler> handlers) {
        this.handlers = handlers;
    }

    @Override
    public Runnable decorate(Runnable runnable) {
        // Values are keyed by handler class name, so two handlers of the same class share one slot
        // and the later prepare result wins.
        Map<String, Object> contexts = new HashMap<>();
        for (TaskDecoratorContextHandler handler : handlers) {
            contexts.put(handler.getClass().getName(), handler.prepare());
        }
        return () -> {
            try {
                //前置处理，设置上下文
                for (TaskDecoratorContextHandler handler : handlers) {
                    handler.process(contexts.get(handler.getClass().getName()));
                }
                log.info("设置子线程上下文, contexts:{}", contexts);
                // 执行任务
                runnable.run();
            } finally {
                // Runs in finally, so destroy is reached even when a process call or the task
                // itself throws.
                for (TaskDecoratorContextHandler handler : handlers) {
                    handler.destroy();
                }
            }
        };
    }
}
