/*
 * Supplies the fields of the JSON login type, each as one top-level key of the request body. The
 * four obtain methods share one parse done by body(), so a login that asks for all four fields
 * reads the input stream once. A key that is absent, is JSON null, or holds an object or array
 * gives null instead of failing.
 */
package com.dortera.yst.core.security.processor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;

import java.io.IOException;

import javax.servlet.ServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads username, password, captcha and capuid from a JSON body. The body can be read only once,
 * so the parsed body is kept as a request attribute for the later calls.
 */
public class JsonLoginProcessor implements LoginPostProcessor {

    private static final Logger log = LoggerFactory.getLogger(JsonLoginProcessor.class);
    /**
     * Built from the class name, so it cannot clash with request attributes set elsewhere.
     */
    private static final String BODY_ATTR = JsonLoginProcessor.class.getName() + ".BODY";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public LoginTypeEnum getLoginType() {
        return LoginTypeEnum.JSON;
    }

    @Override
    public String obtainsUsername(ServletRequest request) {
        return field(request, "username");
    }

    @Override
    public String obtainPassword(ServletRequest request) {
        return field(request, "password");
    }

    @Override
    public String obtainCaptcha(ServletRequest request) {
        return field(request, "captcha");
    }

    @Override
    public String obtainCapUid(ServletRequest request) {
        return field(request, "capuid");
    }

    private String field(ServletRequest request, String name) {
        // path() never returns null: a missing key gives a missing node, which is not a value
        // node, so the result is null; numbers and booleans come back as text, e.g. {"username":
        // 42} gives "42".
        JsonNode value = body(request).path(name);
        return value.isValueNode() && !value.isNull() ? value.asText() : null;
    }

    private JsonNode body(ServletRequest request) {
        Object cached = request.getAttribute(BODY_ATTR);
        // An earlier call already parsed the body, or failed to; instanceof also passes over an
        // attribute that was never set.
        if (cached instanceof JsonNode) {
            return (JsonNode) cached;
        }
        JsonNode body;
        try {
            body = MAPPER.readTree(request.getInputStream());
        } catch (IOException | IllegalStateException e) {
            log.warn("Unreadable JSON login body: {}", e.getMessage());
            body = null;
        }
        // MissingNode makes every later path() lookup miss, so all four fields come out null.
        if (body == null) {
            body = MissingNode.getInstance();
        }
        // A failed read is stored as well, so later calls do not try the stream again.
        request.setAttribute(BODY_ATTR, body);
        return body;
    }
}
