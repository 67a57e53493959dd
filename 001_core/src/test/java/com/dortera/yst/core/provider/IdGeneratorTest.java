/*
 * Exercises the static snowflake id generator in three areas: ids given to entities created from
 * several threads, automatic data center and worker claims in Redis with their refresh and
 * release, and manual settings with their validation. Each test copies the generator's static
 * fields by reflection beforehand and puts them back afterwards, because claim() reinitialises the
 * same static state the running application uses. The parts of an id are read back with the bit
 * shifts in dataCenter and worker.
 */
package com.dortera.yst.core.provider;

import static org.junit.jupiter.api.Assertions.*;

import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogCreateParam;
import com.dortera.yst.core.compensate.service.SysRocketMqConsumeLogService;
import com.dortera.yst.core.config.properties.IdProperties;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The static IdGenerator state is swapped out for the claims of a test's own prefix and put back
 * afterwards, so the booted service keeps its own snowflake.
 */
@SpringBootTest
@AutoConfigureMockMvc
class IdGeneratorTest {

    /** snowflake last: while it is null, the service's heartbeat leaves the other fields alone */
    private static final String[] STATE = {"idProperties", "redisTemplate", "CACHE_KEY", "dataCenterName",
            "dataCenterId", "workerId", "snowflake"};
    /**
     * The LinkedHashMap keeps the STATE order, so restore writes the fields back with snowflake
     * last.
     */
    private final Map<String, Object> saved = new LinkedHashMap<>();

    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private SysRocketMqConsumeLogService logService;

    @BeforeEach
    void save() {
        for (String f : STATE) {
            saved.put(f, ReflectionTestUtils.getField(IdGenerator.class, f));
        }
    }

    @AfterEach
    void restore() {
        // Nulling snowflake first means the heartbeat ignores the other fields while they are
        // being written back, and the saved snowflake is then set last.
        ReflectionTestUtils.setField(IdGenerator.class, "snowflake", null);
        saved.forEach((f, v) -> ReflectionTestUtils.setField(IdGenerator.class, f, v));
    }

    @Test
    void elIdEntitiesGetDistinctIncreasingIdsOfTheClaimFromManyThreads() throws Exception {
        // Four threads each create 25 entities, giving 100 ids in total; createOne returns the new
        // entity's id.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<List<Long>>> futures = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            futures.add(pool.submit(() -> {
                List<Long> ids = new ArrayList<>();
                for (int i = 0; i < 25; i++) {
                    SysRocketMqConsumeLogCreateParam param = new SysRocketMqConsumeLogCreateParam();
                    param.setConsumerKey("ids-" + UUID.randomUUID());
                    ids.add(logService.createOne(param));
                }
                return ids;
            }));
        }
        Set<Long> all = new HashSet<>();
        try {
            for (Future<List<Long>> f : futures) {
                List<Long> ids = f.get();
                all.addAll(ids);
                List<Long> sorted = new ArrayList<>(ids);
                Collections.sort(sorted);
                // Each thread's own ids must already be in ascending order, because sorting them
                // may not change the list.
                assertEquals(sorted, ids);
            }
        } finally {
            pool.shutdown();
            logService.deleteBatch(new ArrayList<>(all));
        }
        // One hundred distinct values means no id was handed out twice across the threads.
        assertEquals(100, all.size());
        long id = all.iterator().next();
        RedisTemplate redis = redisUtils.getRedisTemplate();
        // the first boot of this JVM claimed the process-wide snowflake, under its application name
        String name = (String) saved.get("dataCenterName");
        // The application-name key must hold, as a string, the data center number encoded in the
        // ids.
        assertEquals(String.valueOf(dataCenter(id)), redis.opsForValue().get("cloudt_snowflake:" + name));
        // Worker keys are named worker_<dataCenter>_<worker>, so the ids' worker must have a live
        // claim.
        assertTrue(redis.hasKey("cloudt_snowflake:worker_" + dataCenter(id) + "_" + worker(id)));
    }

    @Test
    void autoModeClaimsWorkerPerInstanceRefreshesAndFreesAtShutdown() {
        IdProperties props = new IdProperties();
        String prefix = "ids-test-" + UUID.randomUUID();
        props.getSnowflake().setCachePrefix(prefix);
        RedisTemplate redis = redisUtils.getRedisTemplate();
        // Two claims for the same application act as two starting instances, which must share a
        // data center but get different workers.
        long first = claim(props);
        long second = claim(props);
        long dc = dataCenter(first);
        String nameKey = prefix + ":app";
        String workerKey = prefix + ":worker_" + dc + "_";
        // Every key the two claims can leave is listed here, so finally can delete them whatever
        // the outcome.
        List<String> keys = List.of(nameKey, prefix + ":dataCenter_" + dc, workerKey + worker(first),
                workerKey + worker(second), prefix + ":" + dc);
        try {
            assertEquals(String.valueOf(dc), redis.opsForValue().get(nameKey));
            assertEquals(dc, dataCenter(second));
            assertNotEquals(worker(first), worker(second));

            // The TTL is cut to 5 seconds so that the check after refreshAlive proves the key was
            // extended, to more than 50 seconds.
            redis.expire(workerKey + worker(second), Duration.ofSeconds(5));
            IdGenerator.refreshAlive();
            assertTrue(redis.getExpire(workerKey + worker(second)) > 50);

            // destroy frees only the current workerId, which is the second one. The name key
            // survives because the first worker is still claimed.
            IdGenerator.destroy();
            assertFalse(redis.hasKey(workerKey + worker(second)));
            assertTrue(redis.hasKey(nameKey));
            // After pointing workerId at the first claim, a second destroy frees the last worker,
            // and with it the name, data center and counter keys.
            ReflectionTestUtils.setField(IdGenerator.class, "workerId", worker(first));
            IdGenerator.destroy();
            assertEquals(0L, redis.countExistingKeys(keys));
        } finally {
            redis.delete(keys);
        }
    }

    @Test
    void manualModeTakesPositiveIdsAndBadSettingsAreRefused() {
        IdProperties manual = new IdProperties();
        manual.getSnowflake().setGenAuto(false);
        manual.getSnowflake().setDataCenterId(3L);
        manual.getSnowflake().setWorkerId(4L);
        long id = claim(manual);
        assertEquals(3, dataCenter(id));
        assertEquals(4, worker(id));

        // A worker id of 0 is refused, and so is a missing data center id, so manual ids must be
        // present and above zero.
        manual.getSnowflake().setWorkerId(0L);
        assertThrows(IllegalArgumentException.class, () -> claim(manual));
        manual.getSnowflake().setWorkerId(4L);
        manual.getSnowflake().setDataCenterId(null);
        assertThrows(IllegalArgumentException.class, () -> claim(manual));

        IdProperties auto = new IdProperties();
        auto.getSnowflake().setCachePrefix("ids-test-" + UUID.randomUUID());
        // A heartbeat as long as the alive time is refused.
        auto.getSnowflake().setHeartBeat(auto.getSnowflake().getAlive());
        assertThrows(IllegalArgumentException.class, () -> claim(auto));
        // A refused init leaves snowflake null rather than half set up.
        assertNull(ReflectionTestUtils.getField(IdGenerator.class, "snowflake"));
    }

    /** What a starting instance of application "app" does. */
    private long claim(IdProperties props) {
        // Clearing snowflake before init makes every call claim anew, as a freshly started
        // instance would.
        ReflectionTestUtils.setField(IdGenerator.class, "snowflake", null);
        IdGenerator.init(props, redisUtils.getRedisTemplate(), "app");
        return IdGenerator.getSnowflake().nextId();
    }

    /**
     * Bits 17 to 21 hold the data center, 0 to 31. For example, an id containing (3 << 17) | (4 <<
     * 12) gives data center 3 and worker 4.
     */
    private static long dataCenter(long id) {
        return (id >> 17) & 31;
    }

    /**
     * Bits 12 to 16 hold the worker, 0 to 31; the low 12 bits below them are not read here.
     */
    private static long worker(long id) {
        return (id >> 12) & 31;
    }
}
