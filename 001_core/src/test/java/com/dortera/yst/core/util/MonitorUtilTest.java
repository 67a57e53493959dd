/*
 * MonitorUtil.summary fills the {0}, {1} placeholders and logs the result as a line-protocol
 * record. The measurement gets a "biz_" prefix, an app_name tag is added, the field becomes a
 * double and a 19-digit timestamp follows. A field value that is not a number logs a failure with
 * the raw text. Either tag order is accepted.
 */
package com.dortera.yst.core.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.core.CoreBootTest;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.system.CapturedOutput;

@CoreBootTest
class MonitorUtilTest {

    @Test
    void summaryLogsTheLineProtocolTaggedWithTheAppName(CapturedOutput out) {
        // nanoTime makes the measurement unique, so output from other tests cannot satisfy the
        // patterns.
        String bucket = "order" + System.nanoTime();
        MonitorUtil.summary(bucket + ",shop={0},count=3", "A");
        assertThat(out.getOut()).containsPattern("Business Monitoring Success: biz_" + bucket
                + ",(shop=A,app_name=yst-core|app_name=yst-core,shop=A) count=3.0 \\d{19}\\R");

        MonitorUtil.summary(bucket + ",shop={0},count={1}", "B", 1000);
        assertThat(out.getOut()).containsPattern("biz_" + bucket + ",(shop=B,app_name=yst-core|app_name=yst-core,shop=B) count=1000.0 ");

        MonitorUtil.summary(bucket + ",shop=A,count=x");
        assertThat(out.getOut()).contains("Business Monitoring Failed: " + bucket + ",shop=A,count=x");
    }
}
