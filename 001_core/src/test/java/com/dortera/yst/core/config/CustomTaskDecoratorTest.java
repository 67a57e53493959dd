/*
 * Checks the task decorator and the application runner around the shared ThreadPoolTaskExecutor.
 * The first test sets request attributes, authentication and an MDC requestId on the submitting
 * thread and expects a pooled task to see all three. It then runs a decorated task on a new thread
 * and expects none of the three there afterwards. The second test blocks a pooled task while
 * runner.run is called and expects it to finish.
 */
package com.dortera.yst.core.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.core.CoreBootTest;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@CoreBootTest
class CustomTaskDecoratorTest {

    @Autowired
    private ThreadPoolTaskExecutor executor;
    @Autowired
    private CustomTaskDecorator decorator;
    @Autowired
    private CustomApplicationRunner runner;

    @Test
    void taskRunsWithTheSubmittersContextClearedAfter() throws Exception {
        ServletRequestAttributes attributes = new ServletRequestAttributes(new MockHttpServletRequest());
        TestingAuthenticationToken user = new TestingAuthenticationToken("tasker", null);
        // Reads the three values the decorator is expected to carry into a task.
        Callable<List<Object>> seen = () -> Arrays.asList(RequestContextHolder.getRequestAttributes(),
                SecurityContextHolder.getContext().getAuthentication(), MDC.get("requestId"));
        RequestContextHolder.setRequestAttributes(attributes);
        SecurityContextHolder.getContext().setAuthentication(user);
        MDC.put("requestId", "task-rid");
        try {
            assertThat(executor.submit(seen).get()).containsExactly(attributes, user, "task-rid");
            // Created on this thread, so it captures the context set above.
            Runnable decorated = decorator.decorate(() -> { });
            FutureTask<List<Object>> after = new FutureTask<>(() -> {
                decorated.run();
                return seen.call();
            });
            // After the decorated task runs on this new thread, all three values are expected to
            // be null there.
            new Thread(after).start();
            assertThat(after.get()).containsOnlyNulls();
        } finally {
            RequestContextHolder.resetRequestAttributes();
            SecurityContextHolder.clearContext();
            MDC.remove("requestId");
        }
    }

    @Test
    void rebuildingThePoolsLetsTheirRunningTasksFinish() throws Exception {
        CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        Future<Boolean> running = executor.submit(() -> {
            started.countDown();
            return release.await(10, TimeUnit.SECONDS);
        });
        // Waits until the task holds a pool thread before calling the runner.
        started.await(10, TimeUnit.SECONDS);
        // Called while the task is still blocked on release.
        runner.run(null);
        release.countDown();
        // await returns true only if release was counted down within 10 seconds, so true shows the
        // task outlived runner.run and finished normally.
        assertThat(running.get()).isTrue();
    }
}
