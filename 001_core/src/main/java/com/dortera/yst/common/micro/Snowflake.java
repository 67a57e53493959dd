package com.dortera.yst.common.micro;

import cn.hutool.core.date.SystemClock;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 雪花算法ID生成器. 64位ID由高到低为: 1位符号(0)、41位毫秒时间戳(相对 {@link #EPOCH})、
 * 5位数据中心ID、5位机器ID、12位毫秒内序列号. 同一实例生成的ID严格递增.
 */
public class Snowflake {

    /**
     * 起始时间 2010-11-04T01:42:54.657Z, the common Twitter epoch; 41 bits of milliseconds last
     * about 69 years from it.
     */
    private static final long EPOCH = 1288834974657L;

    private static final long WORKER_ID_BITS = 5L;
    private static final long DATA_CENTER_ID_BITS = 5L;
    private static final long SEQUENCE_BITS = 12L;

    private static final long MAX_WORKER_ID = 1L << WORKER_ID_BITS;
    private static final long MAX_DATA_CENTER_ID = 1L << DATA_CENTER_ID_BITS;
    private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

    private static final long WORKER_ID_SHIFT = SEQUENCE_BITS;
    private static final long DATA_CENTER_ID_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS;
    private static final long TIMESTAMP_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS + DATA_CENTER_ID_BITS;

    /**
     * With randomSequence, each new millisecond starts its sequence below this bound instead of at
     * 0, so ids at low traffic do not all end in the same low bits. At least 3840 ids per
     * millisecond remain.
     */
    private static final int RANDOM_SEQUENCE_LIMIT = 256;

    private final long dataCenterId;
    private final long workerId;
    private final boolean useSystemClock;
    private final long timeOffset;
    private final boolean randomSequence;

    private long sequence = 0L;
    private long lastTimestamp = -1L;

    /**
     * @param dataCenterId   数据中心ID, 0 到 {@link #getMaxDataCenterId()}-1
     * @param workerId       机器ID, 0 到 {@link #getMaxWorkerId()}-1
     * @param useSystemClock true 时用 hutool 的 SystemClock (后台线程更新的缓存时钟) 取时间
     * @param timeOffset     允许的时钟回拨毫秒数; 回拨不超过它时沿用上次的时间戳继续发号, 超过则抛异常
     * @param randomSequence 每毫秒的起始序列号是否随机
     */
    public Snowflake(long dataCenterId, long workerId, boolean useSystemClock, long timeOffset, boolean randomSequence) {
        if (dataCenterId < 0 || dataCenterId >= MAX_DATA_CENTER_ID) {
            throw new IllegalArgumentException("dataCenterId must be in [0, " + MAX_DATA_CENTER_ID + "): " + dataCenterId);
        }
        if (workerId < 0 || workerId >= MAX_WORKER_ID) {
            throw new IllegalArgumentException("workerId must be in [0, " + MAX_WORKER_ID + "): " + workerId);
        }
        if (timeOffset < 0) {
            throw new IllegalArgumentException("timeOffset must not be negative: " + timeOffset);
        }
        this.dataCenterId = dataCenterId;
        this.workerId = workerId;
        this.useSystemClock = useSystemClock;
        this.timeOffset = timeOffset;
        this.randomSequence = randomSequence;
    }

    /**
     * 数据中心ID上限(不含)
     */
    public static long getMaxDataCenterId() {
        return MAX_DATA_CENTER_ID;
    }

    /**
     * 机器ID上限(不含)
     */
    public static long getMaxWorkerId() {
        return MAX_WORKER_ID;
    }

    /**
     * 生成下一个ID
     *
     * @throws IllegalStateException 时钟回拨超过 timeOffset 时
     */
    public synchronized long nextId() {
        long timestamp = currentTime();
        if (timestamp < lastTimestamp) {
            if (lastTimestamp - timestamp > timeOffset) {
                throw new IllegalStateException("Clock moved backwards by " + (lastTimestamp - timestamp) + "ms");
            }
            // A small step back is absorbed by staying on the last timestamp.
            timestamp = lastTimestamp;
        }
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                // This millisecond is used up: wait for a later one.
                timestamp = waitAfter(lastTimestamp);
                sequence = firstSequence();
            }
        } else {
            sequence = firstSequence();
        }
        lastTimestamp = timestamp;
        return ((timestamp - EPOCH) << TIMESTAMP_SHIFT)
                | (dataCenterId << DATA_CENTER_ID_SHIFT)
                | (workerId << WORKER_ID_SHIFT)
                | sequence;
    }

    private long firstSequence() {
        return randomSequence ? ThreadLocalRandom.current().nextInt(RANDOM_SEQUENCE_LIMIT) : 0L;
    }

    private long waitAfter(long last) {
        long timestamp = currentTime();
        while (timestamp <= last) {
            Thread.onSpinWait();
            timestamp = currentTime();
        }
        return timestamp;
    }

    private long currentTime() {
        return useSystemClock ? SystemClock.now() : System.currentTimeMillis();
    }
}
