package com.dortera.yst.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

/**
 * 直接向响应写 JSON, 用于过滤器与安全处理器等不经过 Spring MVC 的场合
 */
public class HttpServletResponseUtil {

    /**
     * Java time values are written as ISO text, not as arrays of numbers.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    private HttpServletResponseUtil() {
    }

    /**
     * 以 UTF-8 JSON 写出对象. 不改动 HTTP 状态码.
     */
    public static void printJSON(HttpServletResponse response, Object obj) throws IOException {
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.setContentType("application/json;charset=UTF-8");
        PrintWriter writer = response.getWriter();
        writer.write(OBJECT_MAPPER.writeValueAsString(obj));
        writer.flush();
    }
}
