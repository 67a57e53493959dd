/*
 * Supplies entity ids to Hibernate from one Snowflake instance held in static fields, so every
 * generator instance and IdGeneratorProvider share it. init must run first to store the
 * properties, the Redis template and the data center name. The first getSnowflake call then builds
 * the instance, either from configured ids or, in auto mode, by claiming a free data center id and
 * worker id in Redis under keys that expire. In auto mode refreshAlive has to run periodically to
 * renew those keys before they expire, and destroy, registered as a shutdown hook, releases them.
 */
package com.dortera.yst.core.provider;

import cn.hutool.core.net.NetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.RuntimeUtil;

import com.dortera.yst.common.exception.BusinessException;
import com.dortera.yst.common.micro.Snowflake;
import com.dortera.yst.core.config.properties.IdProperties;

import java.io.Serializable;
import java.time.Duration;
import java.util.List;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IdentifierGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * ID生成器
 *
 */
public class IdGenerator implements IdentifierGenerator {
    private static final Logger log = LoggerFactory.getLogger(IdGenerator.class);

    /**
     * 雪花算法
     */
    private static volatile Snowflake snowflake = null;
    /**
     * Set only by init; read by generateSnowflake, refreshAlive and destroy.
     */
    private static IdProperties idProperties;
    private static RedisTemplate redisTemplate;
    private static final Object LOCK = new Object();
    /**
     * 缓存键
     */
    private static String CACHE_KEY = "cloudt_snowflake";
    /**
     * 数据中心名称
     */
    private static String dataCenterName = "unknown";

    /**
     * 数据中心
     */
    private static Long dataCenterId;

    /**
     * 机器ID
     */
    private static Long workerId;


    public IdGenerator() {
    }

    @Override
    @SuppressWarnings({"squid:S1453"})
    public Serializable generate(SharedSessionContractImplementor sharedSessionContractImplementor, Object o) throws HibernateException {
        // An id the entity already carries is kept; every other id comes from one process-wide
        // instance, which is created lazily on first use.
        Serializable id = sharedSessionContractImplementor.getEntityPersister(null, o).getIdentifier(o, sharedSessionContractImplementor);
        return id != null ? id : getSnowflake().nextId();
    }

    /**
     * 初始化
     *
     */
    public static void init(IdProperties idProperties, RedisTemplate redisTemplate, String defaultDataCenterName) {
        IdGenerator.idProperties = Objects.requireNonNull(idProperties);
        IdGenerator.redisTemplate = Objects.requireNonNull(redisTemplate);
        IdGenerator.dataCenterName = Objects.requireNonNull(defaultDataCenterName);
    }

    /**
     * 获取雪花算法
     */
    public static Snowflake getSnowflake() {
        // Double-checked locking. The volatile field makes a fully built instance visible to other
        // threads, and the second check under LOCK stops two threads that both passed the first
        // check from each claiming ids in Redis.
        if (IdGenerator.snowflake == null) {
            synchronized (LOCK) {
                if (IdGenerator.snowflake == null) {
                    IdGenerator.snowflake = generateSnowflake();
                }
            }
        }
        return IdGenerator.snowflake;
    }

    /**
     * 应用程序结束前调用
     */
    public static void destroy() {
        // Returns early unless an instance exists and auto mode is on; in manual mode no Redis
        // keys were claimed.
        if (IdGenerator.snowflake == null || redisTemplate == null) {
            return;
        }
        if (!Boolean.TRUE.equals(idProperties.getSnowflake().getGenAuto())) {
            return;
        }
        log.info("销毁Snowflake实例");
        try {
            SetOperations opsSet = redisTemplate.opsForSet();
            // 删除workerId
            redisTemplate.delete(cacheKeyWorkerId(workerId));
            // 从数据中心Worker分组中移除
            opsSet.remove(cacheKeyDataCenterWorker(), workerId.toString());
            // 查询剩余的
            Long remain = opsSet.size(cacheKeyDataCenterWorker());
            // 如果该数据中心已经不存在任何workerId，数据中心ID可以直接删除
            if (remain == null || remain == 0) {
                log.info("{}下的worker实例均已不在", dataCenterName);
                // Only the last worker of a data center removes both the name-to-id and the
                // id-to-name keys, which frees the id for reuse. While other workers remain, those
                // keys stay in place.
                redisTemplate.delete(List.of(cacheKeyDataCenterID(dataCenterName), cacheKeyDataCenterID(dataCenterId)));
            }
        } catch (Exception e) {
            // Errors are only logged, so the rest of shutdown still runs.
            log.error("销毁IdGenerator异常：", e);
        }
    }

    /**
     * 刷新保活
     */
    public static void refreshAlive() {
        if (IdGenerator.snowflake == null || redisTemplate == null) {
            return;
        }
        if (dataCenterId == null || workerId == null) {
            return;
        }
        // Rewrites each claimed key with a fresh alive TTL and re-adds the worker to the set. It
        // must run more often than alive expires: with alive 60s and heartBeat 30s, each key gets
        // a new 60s life every 30s.
        ValueOperations opsValue = redisTemplate.opsForValue();
        SetOperations opsSet = redisTemplate.opsForSet();
        Duration alive = idProperties.getSnowflake().getAlive();
        opsValue.set(cacheKeyDataCenterID(dataCenterName), dataCenterId.toString(), alive);
        opsValue.set(cacheKeyDataCenterID(dataCenterId), dataCenterName, alive);
        opsValue.set(cacheKeyWorkerId(workerId), getIp(), alive);
        opsSet.add(cacheKeyDataCenterWorker(), workerId.toString());
    }

    private static Snowflake generateSnowflake() {
        // Throws NullPointerException if init was never called.
        Objects.requireNonNull(idProperties, "Snowflake尚未初始化");
        IdProperties.Snowflake snowflakeProperties = idProperties.getSnowflake();
        if (!Boolean.TRUE.equals(idProperties.getSnowflake().getGenAuto())) {
            return generateByManual(snowflakeProperties);
        }
        Objects.requireNonNull(redisTemplate);
        if (StringUtils.hasText(snowflakeProperties.getCachePrefix())) {
            CACHE_KEY = snowflakeProperties.getCachePrefix();
        }
        log.info("idProperties:{}", idProperties);
        log.info("snowflakeProperties:{}", snowflakeProperties);
        // Both checks compare whole seconds. With alive 60s, a heartBeat of 30s passes and a
        // heartBeat of 60s fails; an alive under one second fails because toSeconds gives 0.
        Assert.isTrue(snowflakeProperties.getAlive() != null && snowflakeProperties.getAlive().toSeconds() > 0, "alive设置有误");
        Assert.isTrue(snowflakeProperties.getHeartBeat() != null && snowflakeProperties.getHeartBeat().toSeconds() < snowflakeProperties.getAlive().toSeconds(), "heartBeat设置有误");
        // Order matters: the worker keys embed dataCenterId, so the data center id must be claimed
        // first.
        generateDataCenterId();
        generateWorkerId();
        RuntimeUtil.addShutdownHook(IdGenerator::destroy);
        log.info("ID生成器初始化完成：{}【{}-{}】", dataCenterName, dataCenterId, workerId);
        return buildSnowflake();
    }

    private static Snowflake generateByManual(IdProperties.Snowflake snowflakeProperties) {
        dataCenterId = snowflakeProperties.getDataCenterId();
        workerId = snowflakeProperties.getWorkerId();
        // Manual ids must be positive; a zero or missing value fails with
        // IllegalArgumentException.
        Assert.isTrue(dataCenterId != null && dataCenterId > 0, "dataCenterId设置有误");
        Assert.isTrue(workerId != null && workerId > 0, "workerId设置有误");
        return buildSnowflake();
    }

    private static Snowflake buildSnowflake() {
        // Reads the static ids, so both must be assigned before this runs.
        return new Snowflake(dataCenterId, workerId, true, 5, true);
    }


    /**
     * 生成数据中心id
     */
    private static void generateDataCenterId() {
        // Reuses the id already mapped to this data center name, so instances that share a name
        // share a data center id.
        dataCenterId = existsDataCenterId(dataCenterName);
        if (dataCenterId != null) {
            return;
        }
        long max = Snowflake.getMaxDataCenterId();
        long temp = 0;
        ValueOperations opsValue = redisTemplate.opsForValue();
        // Scans ids from 0 up to max minus 1 and claims the first id key that is absent, giving it
        // the alive TTL.
        while (temp < max) {
            Boolean result = opsValue.setIfAbsent(cacheKeyDataCenterID(temp), dataCenterName, idProperties.getSnowflake().getAlive());
            if (Boolean.TRUE.equals(result)) {
                checkDataCenterId(temp);
                break;
            }
            temp += 1;
        }
        // Reached with temp equal to max only when no slot was free, because a successful claim
        // breaks out with temp below max.
        if (temp >= max) {
            throw new BusinessException("dataCenterId超过限制" + max);
        }
    }

    private static void checkDataCenterId(Long tempDataCenterId) {
        // Second step of the claim: the name-to-id key is also set only if absent. If another
        // instance with the same name set it first, this one adopts that id and deletes the id key
        // it just took, so a name does not hold two ids.
        Boolean result = redisTemplate.opsForValue().setIfAbsent(cacheKeyDataCenterID(dataCenterName), tempDataCenterId.toString(), idProperties.getSnowflake().getAlive());
        if (Boolean.TRUE.equals(result)) {
            dataCenterId = tempDataCenterId;
        } else {
            dataCenterId = existsDataCenterId(dataCenterName);
            redisTemplate.delete(cacheKeyDataCenterID(tempDataCenterId));
        }
    }

    /**
     * 生成workerId
     */
    private static void generateWorkerId() {
        long max = Snowflake.getMaxWorkerId();
        ValueOperations opsValue = redisTemplate.opsForValue();
        String ip = getIp();
        for (long temp = 0; temp < max; temp += 1) {

            // Claims the first free worker slot within this data center and stores the host IP as
            // the value.
            Boolean result = opsValue.setIfAbsent(cacheKeyWorkerId(temp), ip, idProperties.getSnowflake().getAlive());
            if (Boolean.TRUE.equals(result)) {
                workerId = temp;
                // Adds the worker to the data center set, which destroy uses to tell when the data
                // center has no workers left.
                redisTemplate.opsForSet().add(cacheKeyDataCenterWorker(), workerId.toString());
                return;
            }
        }
        throw new BusinessException("workerId超过限制" + max);
    }


    private static Long existsDataCenterId(String dataCenterName) {
        Object val = redisTemplate.opsForValue().get(cacheKeyDataCenterID(dataCenterName));
        // The value may come back as a Long or, depending on the template's serializer, as another
        // type; anything that is not a Long is parsed from its text, and non-numeric text throws
        // NumberFormatException.
        if (val != null && !(val instanceof Long)) {
            return Long.parseLong(val.toString());
        }
        return (Long) val;
    }

    /**
     * 数据中心serviceName缓存键
     */
    private static String cacheKeyDataCenterID(String dataCenterName) {
        // With the default prefix, data center 2 and worker 5, the helpers give
        // cloudt_snowflake:dataCenter_2 for the id key, cloudt_snowflake:worker_2_5 for the worker
        // key, cloudt_snowflake:2 for the worker set, and the prefix, a colon and the name for the
        // name key.
        return CACHE_KEY + ":" + dataCenterName;
    }

    /**
     * 数据中心ID的缓存键
     */
    private static String cacheKeyDataCenterID(Long theDataCenterId) {
        return CACHE_KEY + ":dataCenter_" + theDataCenterId;
    }

    /**
     * WorkerId的缓存键
     */
    private static String cacheKeyWorkerId(Long theWorkerId) {
        return CACHE_KEY + ":worker_" + dataCenterId + "_" + theWorkerId;
    }


    /**
     * 数据中心与WorkerId的关联集合键
     */
    private static String cacheKeyDataCenterWorker() {
        return CACHE_KEY + ":" + dataCenterId;
    }


    /**
     * 获取本机IP
     */
    private static String getIp() {
        String ip = NetUtil.getLocalhost().getHostAddress();
        return ObjectUtil.defaultIfNull(ip, "127.0.0.1");
    }


}
