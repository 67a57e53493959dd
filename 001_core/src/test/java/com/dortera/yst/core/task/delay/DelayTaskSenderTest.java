/*
 * Checks that a delayed task reaches every handler bean whose supported types include the task's
 * type, and runs there exactly once. It also checks that sending again under the same type and key
 * replaces the earlier task, that cancel removes a task, and that a task due later does not run
 * early. The three handler beans record each run into the shared RUNS map, keyed by task key. Each
 * test waits on that map through runsOnceSettled. The interval property sets a 1s cycle, so the
 * checks settle within seconds.
 */
package com.dortera.yst.core.task.delay;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;

/**
 * A run of its own application name, so its task group in the shared Redis is its alone.
 */
@SpringBootTest(properties = {"spring.application.name=delay-task-test-${random.uuid}",
        "dortera.delay-task.interval=1s"})
class DelayTaskSenderTest {

    // Random per run, so the task keys of this type never collide with tasks left in the store by
    // earlier runs.
    private static final String TYPE = "delay-" + UUID.randomUUID();
    // Handled by second and unrelated but never sent, so an "unrelated:" entry in any result would
    // mean a handler of the wrong type ran.
    private static final String OTHER = TYPE + "-other";
    /** task key -> "handler:payload" of each run */
    private static final Map<String, List<String>> RUNS = new ConcurrentHashMap<>();

    @TestConfiguration
    static class Handlers {
        @Bean
        DelayTaskHandler<String> first() {
            return handler("first", TYPE);
        }

        @Bean
        DelayTaskHandler<String> second() {
            return handler("second", OTHER, TYPE);
        }

        @Bean
        DelayTaskHandler<String> unrelated() {
            return handler("unrelated", OTHER);
        }

        /**
         * Each handler returns the given types and appends "name:payload" to the task's list.
         * computeIfAbsent on the concurrent map creates the list atomically, and the synchronized
         * list keeps adds from different threads intact.
         */
        private static DelayTaskHandler<String> handler(String name, String... types) {
            return new DelayTaskHandler<>() {
                @Override
                public String[] supportType() {
                    return types;
                }

                @Override
                public boolean execute(TaskInfo<String> task) {
                    RUNS.computeIfAbsent(task.getTaskKey(), k -> Collections.synchronizedList(new ArrayList<>()))
                            .add(name + ":" + task.getPayload());
                    return true;
                }
            };
        }
    }

    @Autowired
    private DelayTaskSender sender;

    @Test
    void dueTaskRunsOnceByEachHandlerOfItsType() throws InterruptedException {
        // Only first and second support TYPE, so the sorted result must be exactly these two
        // entries and nothing from unrelated.
        String key = UUID.randomUUID().toString();
        sender.send(TYPE, key, "p");
        assertEquals(List.of("first:p", "second:p"), runsOnceSettled(key));
    }

    @Test
    void sendingAgainReplacesCancelRemovesAndFutureTasksWait() throws InterruptedException {
        String replaced = UUID.randomUUID().toString();
        String cancelled = UUID.randomUUID().toString();
        String future = UUID.randomUUID().toString();
        // Three seconds ahead leaves time to replace and cancel before anything is due.
        LocalDateTime soon = LocalDateTime.now().plusSeconds(3);
        sender.send(TYPE, replaced, "old", soon.plusHours(1));
        // Same key as the line above with an earlier time; only "new" may run, and the one-hour
        // "old" run must be gone.
        sender.send(TYPE, replaced, "new", soon);
        sender.send(TYPE, cancelled, "x", soon);
        sender.cancel(TYPE, cancelled);
        // Due in an hour, so it must not have run when the replaced task has settled; the finally
        // block cancels it so it does not stay in the shared store.
        sender.send(TYPE, future, "later", soon.plusHours(1));
        try {
            assertEquals(List.of("first:new", "second:new"), runsOnceSettled(replaced));
            assertNull(RUNS.get(cancelled));
            assertNull(RUNS.get(future));
        } finally {
            sender.cancel(TYPE, future);
        }
    }

    @Test
    void blankTypeOrKeyOrNoPayloadIsRefused() {
        // A type of a single space counts as blank, the empty key is refused, and a null payload
        // is refused.
        assertThrows(IllegalArgumentException.class, () -> sender.send(" ", "k", "p"));
        assertThrows(IllegalArgumentException.class, () -> sender.send(TYPE, "", "p"));
        assertThrows(IllegalArgumentException.class, () -> sender.send(TYPE, "k", null));
    }

    /** The task's runs, sorted, once it ran and two more polls passed, so a second run would show. */
    private static List<String> runsOnceSettled(String key) throws InterruptedException {
        // Waits up to 600 × 100 ms = 60 s for the first run. It then sleeps 2.5 s, more than two 1
        // s cycles, so a duplicate run would have been recorded. The copy is sorted because
        // handler order is not fixed, and a task that never ran gives an empty list.
        for (int i = 0; i < 600 && RUNS.get(key) == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(2500);
        List<String> runs = new ArrayList<>(RUNS.getOrDefault(key, List.of()));
        Collections.sort(runs);
        return runs;
    }
}
