package com.dortera.yst.common.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;
import org.springframework.stereotype.Component;

/**
 * Redis 工具类. 包装 Spring Boot 自动配置的 redisTemplate (键值均为 JDK 序列化), 因此存入的对象须可序列化,
 * 且在 redis-cli 中看到的键带有 JDK 序列化头.
 */
@Component
public class RedisUtils {

    private final RedisTemplate<Object, Object> redisTemplate;

    public RedisUtils(RedisTemplate<Object, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    /**
     * 取值
     *
     * @return 值; 键不存在时为 null
     */
    public Object get(String key) {
        return key == null ? null : redisTemplate.opsForValue().get(key);
    }

    /**
     * 存值并设置过期时间
     *
     * @param time 过期时间; 不大于 0 时不过期
     */
    public void set(String key, Object value, long time, TimeUnit unit) {
        if (time > 0) {
            redisTemplate.opsForValue().set(key, value, time, unit);
        } else {
            redisTemplate.opsForValue().set(key, value);
        }
    }

    /**
     * 存值并设置过期时间
     *
     * @param time 过期秒数; 不大于 0 时不过期
     */
    public void set(String key, Object value, long time) {
        set(key, value, time, TimeUnit.SECONDS);
    }

    /**
     * 删除一个或多个键
     */
    public void del(String... keys) {
        if (keys == null || keys.length == 0) {
            return;
        }
        redisTemplate.delete(Arrays.<Object>asList((Object[]) keys));
    }

    /**
     * 用 SCAN 查找匹配的键, 不像 KEYS 那样阻塞 Redis
     *
     * @param pattern 通配模式, 支持 * 与 ?, 其余字符按字面匹配
     * @return 可修改的键列表
     */
    public List<String> scan(String pattern) {
        // Serialised keys carry a header before the text (the JDK one here), so Redis cannot
        // anchor the pattern at the start. Redis matches "*" + pattern, and the exact pattern is
        // then checked on the deserialised key.
        StringBuilder regex = new StringBuilder();
        StringBuilder match = new StringBuilder("*");
        for (char c : pattern.toCharArray()) {
            if (c == '*' || c == '?') {
                regex.append(c == '*' ? ".*" : ".");
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
                if (c == '[' || c == ']' || c == '\\') {
                    match.append('\\');
                }
            }
            match.append(c);
        }
        Pattern exact = Pattern.compile(regex.toString(), Pattern.DOTALL);
        RedisSerializer<?> keySerializer = redisTemplate.getKeySerializer();
        ScanOptions options = ScanOptions.scanOptions().match(match.toString()).count(1000).build();
        List<String> keys = new ArrayList<>();
        redisTemplate.execute((RedisCallback<Void>) connection -> {
            try (Cursor<byte[]> cursor = connection.scan(options)) {
                while (cursor.hasNext()) {
                    Object key = deserializeKey(keySerializer, cursor.next());
                    if (key instanceof String && exact.matcher((String) key).matches()) {
                        keys.add((String) key);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("关闭Redis游标失败", e);
            }
            return null;
        });
        return keys;
    }

    /**
     * 底层 RedisTemplate
     */
    @SuppressWarnings("rawtypes")
    public RedisTemplate getRedisTemplate() {
        return redisTemplate;
    }

    /**
     * Keys written by other clients in another format are skipped rather than failing the scan.
     */
    private static Object deserializeKey(RedisSerializer<?> keySerializer, byte[] raw) {
        try {
            return keySerializer.deserialize(raw);
        } catch (SerializationException e) {
            return null;
        }
    }
}
