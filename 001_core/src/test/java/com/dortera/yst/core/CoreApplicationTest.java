/*
 * Boots the whole application on a random port and checks it through the actuator health endpoint
 * and the id generator. A failing datasource, Redis connection or id provider makes the one test
 * fail.
 */
package com.dortera.yst.core;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.core.provider.IdGeneratorProvider;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * Boots the service as its start assembles it (with the platform stand-ins), against MariaDB and Redis.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CoreApplicationTest {

    @Autowired
    private TestRestTemplate restTemplate;

    @Autowired
    private IdGeneratorProvider idGeneratorProvider;

    @Test
    @SuppressWarnings("unchecked")
    void startsWithDatabaseRedisAndIds() {
        Map<String, Object> health = restTemplate.getForObject("/actuator/health", Map.class);
        assertThat(health.get("status")).isEqualTo("UP");
        // The db and redis entries are the health indicators of the datasource and the Redis
        // connection.
        Map<String, Map<String, Object>> components = (Map<String, Map<String, Object>>) health.get("components");
        assertThat(components.get("db").get("status")).isEqualTo("UP");
        assertThat(components.get("redis").get("status")).isEqualTo("UP");
        // The left call runs first, so ids must rise between two calls in order, e.g. 100 then 101
        // passes.
        assertThat(idGeneratorProvider.nextId()).isLessThan(idGeneratorProvider.nextId());
    }
}
