package com.dortera.yst.core.exception.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.core.CoreBootTest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

@CoreBootTest
class ExceptionsControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void forwardAnswersAsTheStoredException() {
        ResponseEntity<String> answer = rest.getForEntity("/relay", String.class);
        assertThat(answer.getStatusCodeValue()).isEqualTo(418);
        assertThat(answer.getBody()).contains("\"path\":\"/relay\"");
    }
}
