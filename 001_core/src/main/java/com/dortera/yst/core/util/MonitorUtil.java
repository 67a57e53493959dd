/*
 * Turns a formatted "bucket,tags,values" string into a MeterParam, then renders it as one InfluxDB
 * line-protocol record that is written to the log at info level. The path runs from
 * summary(pattern, args) through getBucketName, getTagMap and getValueMap, then
 * summary(MeterParam) validates the parameter and calls toInfluxDBLineProtocol. That method adds
 * the app.name tag, escapes names and builds a timestamp from the clock plus a shared atomic
 * counter. The static registry is set by init and cleared by destroy, and getRegistry throws while
 * it is unset.
 */
package com.dortera.yst.core.util;

import com.solrilia.yst.enhancement.http.util.AppNameUtil;

import io.micrometer.core.instrument.DistributionSummary;
import io.micrometer.core.instrument.MeterRegistry;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.NonNull;

/**
 * 介绍： 数据监控辅助类
 *
 */
public class MonitorUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorUtil.class);
    /**
     * Process-wide registry shared by all callers; null until init runs and again after destroy.
     */
    private static MeterRegistry registry;
    /**
     * Prepended to the lowercased bucket name, so "Order" becomes "biz.order" and then "biz_order"
     * once dots are replaced in the measurement.
     */
    private static final String BUCKET_NAME_PREFIX = "biz.";

    /**
     * prometheus 指标数值标签键名
     */
    private static final String TAG_NAME_METRICS = "metrics";
    /**
     * prometheus 应用名称标签键名
     */
    private static final String TAG_NAME_APP_NAME = "app.name";

    /**
     * 日志模板
     */
    private static final String LOG_SUCCESS = "Business Monitoring Success: {}";
    private static final String LOG_FAILED = "Business Monitoring Failed: {}";
    private static final String LOG_FAILED_STR = "Business Monitoring Failed: {},{}, Cause: {}";

    // 定义一个原子整型计数器，初始值为0
    private static final AtomicInteger counter = new AtomicInteger(0);
    // 计数器最大值，达到后归零
    private static final int MAX_COUNTER = 1_000_000;

    //score存储,key:bucketName_metricsName_tag
    private static final ConcurrentHashMap<String, DistributionSummary> summaryCache = new ConcurrentHashMap<>();

    /**
     * Produces "bucket.key[k=v]" with one bracket per tag in the map's iteration order, e.g.
     * ("order", "count", {shop=A}) gives "order.count[shop=A]".
     */
    private static String buildMetricName(String bucketName, String metricKey, Map<String, String> tags) {
        StringBuilder builder = new StringBuilder(bucketName).append(".").append(metricKey);
        tags.forEach((key, value) -> {
            builder.append("[").append(key).append("=").append(value).append("]");
        });
        return builder.toString();
    }

    private MonitorUtil() {
    }

    /**
     * 初始化
     *
     * @param registry MeterRegistry
     */
    public static void init(MeterRegistry registry) {
        // A null registry is rejected here, so getRegistry can only fail before the first init or
        // after destroy.
        if (registry == null) {
            throw new IllegalArgumentException("MeterRegistry is null!");
        }
        MonitorUtil.registry = registry;
    }

    private static MeterRegistry getRegistry() {
        if (registry == null) {
            throw new IllegalStateException("MeterRegistry is null!");
        }
        return registry;
    }

    /**
     * 指标记录
     *
     * @param pattern 模板
     * @param args    入参
     */
    public static void summary(@NonNull String pattern, @NonNull Object... args) {
        try {
            // The formatted text must read "bucket,tags,values", where tags and values are
            // space-separated key=value pairs. For example "order,shop=A region=B,count=3" yields
            // bucket "order", tags {shop=A, region=B} and values {count=3.0}. Any failure here,
            // including a non-numeric value, is only logged and never thrown to the caller. Numbers
            // go in as plain text ("1000", not "1,000"), since the parser splits on commas.
            String formatted = MessageFormat.format(pattern,
                    Arrays.stream(args).map(a -> a instanceof Number ? String.valueOf(a) : a).toArray());
            // Each of the three parsers scans the same formatted string on its own, so they must
            // agree on where the commas fall.
            String bucketName = MonitorUtil.getBucketName(formatted);
            Map<String, String> tagMap = MonitorUtil.getTagMap(formatted);
            Map<String, Double> valueMap = MonitorUtil.getValueMap(formatted);
            MeterParam meterParam = new MeterParam();
            meterParam.setBucketName(bucketName);
            meterParam.setTags(tagMap);
            meterParam.setValues(valueMap);
            summary(meterParam);
        } catch (Exception e) {
            // 捕获异常后不抛出异常，仅记录告警日志
            LOGGER.info(LOG_FAILED_STR, pattern, args, e.getMessage());
        }
    }

    /**
     * 指标记录
     *
     * @param meterParam 指标参数
     */
    public static void summary(MeterParam meterParam) {
        // Null and invalid parameters are only logged, never thrown, matching the string overload.
        if (meterParam == null) {
            LOGGER.info(LOG_FAILED, "meterParam is null");
        } else if (!meterParam.validate()) {
            LOGGER.info(LOG_FAILED, String.format("%s, Cause: %s", meterParam, "meterParam is invalid"));
        } else {
            try {
                // The record is only written to the log here; toInfluxDBLineProtocol also adds the
                // app.name tag to this parameter's own tag map.
                LOGGER.info(LOG_SUCCESS, toInfluxDBLineProtocol(meterParam));
            } catch (Exception e) {
                // 捕获异常后不抛出异常，仅记录告警日志
                LOGGER.info(LOG_FAILED, String.format("%s, Cause: %s", meterParam, e.getMessage()));
            }
        }
    }

    /**
     * Flattens tags into alternating key/value entries with lowercased keys, e.g. {Shop=A} gives
     * ["shop", "A"]; null or empty input gives an empty array.
     */
    private static String[] mapToStrArray(Map<String, String> tags) {
        if (tags == null || tags.isEmpty()) {
            return new String[0];
        }
        String[] result = new String[tags.size() * 2];
        int index = 0;
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            result[index++] = entry.getKey().toLowerCase();
            result[index++] = entry.getValue();
        }
        return result;
    }

    /**
     * Takes the text before the first comma, e.g. "order,shop=A,count=3" gives "order"; with no
     * comma the fixed name "error.bucket.name" is used.
     */
    private static String getBucketName(String input) {
        int commaIndex = input.indexOf(',');
        if (commaIndex != -1) {
            return input.substring(0, commaIndex);
        }
        return "error.bucket.name";
    }

    /**
     * Only the text between the first and second comma is read as tags; with fewer than two commas
     * the map stays empty.
     */
    private static Map<String, String> getTagMap(String input) {
        Map<String, String> result = new HashMap<>();

        String tagString = "";
        // Find the tags part
        int firstCommaIndex = input.indexOf(',');
        if (firstCommaIndex != -1) {
            int secondCommaIndex = input.indexOf(',', firstCommaIndex + 1);
            if (secondCommaIndex != -1) {
                tagString = input.substring(firstCommaIndex + 1, secondCommaIndex);
            }
        }

        if (!tagString.isBlank()) {
            // Split by one or more spaces
            String[] pairs = tagString.split("\\s+");
            for (String pair : pairs) {
                // A pair without exactly one "=" is dropped, e.g. "flag", "a=" or "a=b=c"; a
                // repeated key keeps its last value.
                String[] keyValue = pair.split("=");
                if (keyValue.length == 2) {
                    result.put(keyValue[0], keyValue[1]);
                }
            }
        }

        return result;
    }

    /**
     * Reads only the segment after the last comma, so "order,shop=A,count=3" gives {count=3.0},
     * and "order,count=3" also gives {count=3.0} with no tags.
     */
    private static Map<String, Double> getValueMap(String input) {
        Map<String, Double> resultMap = new HashMap<>();

        // 按照", "分割字符串，要注意处理可能存在的空白字符
        String[] parts = input.split(",\\s*");

        // 确保数组长度足够
        if (parts.length > 1) {
            // 最后一个元素是我们关注的键值对
            String[] keyValuePairs = parts[parts.length - 1].split("\\s+");

            // 遍历键值对
            for (String pair : keyValuePairs) {
                String[] keyValue = pair.split("=");
                if (keyValue.length == 2) {
                    // Double.valueOf throws NumberFormatException on text like "abc", which
                    // reaches the catch in summary(pattern, args).
                    resultMap.put(keyValue[0], Double.valueOf(keyValue[1]));
                }
            }
        }

        return resultMap;
    }

    private static String buildBucketName(String bucketName) {
        // Lowercases the bucket before adding the prefix, e.g. "Pay" gives "biz.pay".
        return String.format("%s%s", BUCKET_NAME_PREFIX, bucketName.toLowerCase());
    }

    private static int getCurrentCount() {
        // getAndUpdate returns the previous value, so callers get 0, 1, …, 999999 and then 0
        // again; the update function has no side effects, which matters because it may run more
        // than once under contention.
        return counter.getAndUpdate(c -> {
            if (c + 1 >= MAX_COUNTER) {
                return 0;
            } else {
                return c + 1;
            }
        });
    }

    private static void addCommonTags(MeterParam meterParam) {
        if (Objects.nonNull(meterParam)) {
            // Writes into the caller's tag map, so it must be mutable; repeated calls overwrite
            // the same key.
            meterParam.getTags().put(TAG_NAME_APP_NAME, AppNameUtil.getAppName());
        }
    }


    /**
     * MeterParam转InfluxDB行协议
     *
     * @param meterParam 指标参数
     * @return String
     */
    public static String toInfluxDBLineProtocol(MeterParam meterParam) {
        // Null or invalid input yields an empty string instead of an exception.
        if (meterParam == null || !meterParam.validate()) {
            return "";
        }
        //添加通用标签
        addCommonTags(meterParam);

        StringBuilder builder = new StringBuilder();
        // measurement
        builder.append(replaceInfluxDbConnectChar(replaceInfluxDbSpecialChar(buildBucketName(meterParam.getBucketName())))).append(",");

        // tag set
        Map<String, String> tags = meterParam.getTags();
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            // Tag keys also get dots replaced, so "app.name" becomes "app_name", while tag values
            // are only escaped and keep their dots.
            builder.append(replaceInfluxDbConnectChar(replaceInfluxDbSpecialChar(entry.getKey()))).append("=").append(replaceInfluxDbSpecialChar(entry.getValue())).append(",");
        }
        // Drops the trailing comma after the last tag, or the one after the measurement if the tag
        // map is empty.
        builder.deleteCharAt(builder.length() - 1);
        builder.append(" ");

        // values
        Map<String, Double> values = meterParam.getValues();
        for (Map.Entry<String, Double> entry : values.entrySet()) {
            builder.append(replaceInfluxDbConnectChar(replaceInfluxDbSpecialChar(entry.getKey()))).append("=").append(entry.getValue()).append(",");
        }
        // Drops the trailing comma after the last field.
        builder.deleteCharAt(builder.length() - 1);
        builder.append(" ");

        // timestamp 时间戳，默认纳秒
        long currentTimeMillis = System.currentTimeMillis();
        // The timestamp is the millisecond clock followed by the zero-padded counter, e.g. 1000 ms
        // and count 42 give "1000000042", a value with the length of a nanosecond timestamp.
        int currentCount = getCurrentCount();
        // 拼接当前时间戳（毫秒）和当前计数器的值，使用String.format确保计数器值的宽度不小于6位
        builder.append(String.format("%d%06d", currentTimeMillis, currentCount));

        return builder.toString();
    }

    /**
     * Backslash-escapes space, comma and equals sign, the separators of line protocol; null and
     * empty strings are returned unchanged.
     */
    private static String replaceInfluxDbSpecialChar(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.replace(" ", "\\ ").replace(",", "\\,").replace("=", "\\=");
    }

    /**
     * Replaces every dot with an underscore; null and empty strings pass through.
     */
    private static String replaceInfluxDbConnectChar(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.replace(".", "_");
    }

    public static void destroy() {
        // After this call, getRegistry throws until init is called again.
        registry = null;
    }
}
