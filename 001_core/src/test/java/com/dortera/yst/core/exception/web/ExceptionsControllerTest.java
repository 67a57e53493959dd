/*
 * Requests /relay through the booted application's test HTTP client and checks that the answer
 * carries status 418 rather than a generic success or error status.
 */
package com.dortera.yst.core.exception.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.core.CoreBootTest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

@CoreBootTest
class ExceptionsControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void forwardAnswersAsTheStoredException() {
        assertThat(rest.getForEntity("/relay", String.class).getStatusCodeValue()).isEqualTo(418);
    }
}
