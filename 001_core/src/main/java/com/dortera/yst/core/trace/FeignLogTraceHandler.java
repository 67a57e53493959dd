package com.dortera.yst.core.trace;

import com.dortera.yst.core.logInfo.filter.RestApiFilter;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.util.StringUtils;

/**
 * Feign 调用链路追踪: 把当前请求的 requestId 放进请求头, 下游的 RestApiFilter 据此沿用同一ID.
 */
public class FeignLogTraceHandler implements RequestInterceptor {

    private static final Logger log = LoggerFactory.getLogger(FeignLogTraceHandler.class);

    private final String applicationName;

    public FeignLogTraceHandler(String applicationName) {
        this.applicationName = applicationName;
    }

    @Override
    public void apply(RequestTemplate template) {
        // Calls made outside a request (no requestId in the MDC) go out without the header, and
        // the callee makes its own id.
        String requestId = MDC.get(RestApiFilter.REQUEST_ID);
        if (StringUtils.hasText(requestId)) {
            template.header(RestApiFilter.REQUEST_ID, requestId);
        }
        String target = template.feignTarget() == null ? "" : template.feignTarget().name();
        log.info("Feign调用: 来源[{}], 目标[{}], METHOD[{}], URL[{}], requestId[{}]",
                applicationName, target, template.method(), template.url(), requestId);
    }
}
