package com.solrilia.yst.enhancement.task.handler;

/**
 * 线程池任务上下文处理器: prepare 在提交任务的线程上取上下文, process 在工作线程上设置, destroy 在任务结束后清理
 */
public interface TaskDecoratorContextHandler {

    Object prepare();

    void process(Object context);

    void destroy();
}
