/*
 * WebUtil.getHttpOriginHost, for a client request or bare headers, takes the first
 * X-Forwarded-Host value when it is not blank, else Host, with any port removed. It returns an
 * empty string when neither is present. X-Forwarded-For is not used.
 */
package com.dortera.yst.core.util;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.mock.http.client.MockClientHttpRequest;

class WebUtilTest {

    /**
     * Takes alternating name, value arguments; an odd count would index past the end.
     */
    static HttpHeaders headers(String... kv) {
        HttpHeaders h = new HttpHeaders();
        for (int i = 0; i < kv.length; i += 2) {
            h.add(kv[i], kv[i + 1]);
        }
        return h;
    }

    static String ofRequest(String... kv) {
        MockClientHttpRequest r = new MockClientHttpRequest();
        r.getHeaders().addAll(headers(kv));
        return WebUtil.getHttpOriginHost(r);
    }

    @Test
    void requestHostIsForwardedHostElseHostWithoutPort() {
        assertThat(ofRequest("X-Forwarded-Host", "fwd:81", "Host", "h:8080")).isEqualTo("fwd");
        // An empty forwarded host counts as absent, so "h:8080" from Host gives "h".
        assertThat(ofRequest("X-Forwarded-Host", "", "Host", "h:8080")).isEqualTo("h");
        assertThat(ofRequest("X-Forwarded-For", "10.1.2.3", "Host", "h:8080")).isEqualTo("h");
        assertThat(ofRequest("Host", "h")).isEqualTo("h");
    }

    @Test
    void headersHostIsFirstForwardedHostElseHostElseEmpty() {
        // Of two forwarded values only the first counts: "a:9" gives "a".
        assertThat(WebUtil.getHttpOriginHost(headers("X-Forwarded-Host", "a:9", "X-Forwarded-Host", "b",
                "Host", "h"))).isEqualTo("a");
        // A blank forwarded value is skipped like a missing one.
        assertThat(WebUtil.getHttpOriginHost(headers("X-Forwarded-Host", " ", "Host", "h:1"))).isEqualTo("h");
        assertThat(WebUtil.getHttpOriginHost(headers())).isEmpty();
    }
}
