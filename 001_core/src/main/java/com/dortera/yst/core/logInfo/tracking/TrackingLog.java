/*
 * Spring service that writes tracking records through a Log4j2 logger named after this class.
 * Callers build a TrackingLogParam and pass it to one of the addEventTracking methods.
 * addEventTrackingAuto also fills blank fields from the name properties, the current security user
 * and the HTTP request before logging. toJsonString turns objects into JSON with the injected
 * ObjectMapper.
 */
package com.dortera.yst.core.logInfo.tracking;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.servlet.ServletUtil;

import com.dortera.yst.core.security.util.SecurityUtil;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.spi.StandardLevel;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 添加事件跟踪日志.
 */
@Service("trackingLog")
public class TrackingLog implements TrackingLogInterface {

    // 日志访问
    private static final Logger log = LogManager.getLogger(TrackingLog.class);
    /**
     * DateTimeFormatter is immutable, so this one shared instance serves all threads.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss:SSS");

    /**
     * Null when spring.application.name is absent; getModule returns this value.
     */
    @Value("${spring.application.name:#{null}}")
    private String applicationName;

    /**
     * Falls back to the literal default when dortera.system.name is absent. getAppName returns
     * this value.
     */
    @Value("${dortera.system.name:#{'云时通'}}")
    private String systemName;

    @Autowired
    private ObjectMapper objectMapper;


    @Override
    public void addEventTracking(TrackingLogParam param, EventTrackingLogLevelEnum level) {
        // Levels are compared by intLevel. A level whose intLevel matches none of INFO, DEBUG,
        // ERROR or WARN writes nothing.
        if (level.intLevel() == StandardLevel.INFO.intLevel()) {
            log.info("{}", () -> param);
        } else if (level.intLevel() == StandardLevel.DEBUG.intLevel()) {
            log.debug("{}", () -> param);
        } else if (level.intLevel() == StandardLevel.ERROR.intLevel()) {
            log.error("{}", () -> param);
        } else if (level.intLevel() == StandardLevel.WARN.intLevel()) {
            log.warn("{}", () -> param);
        }
    }

    @Override
    public void addEventTracking(TrackingLogParam param) {
        // Passes the param itself rather than a supplier, so the message is the param's toString
        // when INFO is enabled.
        log.info("{}", param);
    }

    @Override
    public void addEventTrackingAuto(TrackingLogParam param) {
        // 获取当前用户
        GeneralUserDetails currentUser = SecurityUtil.getUser();
        // Null outside an HTTP request, for example in a background job. In that case loginIp can
        // come only from the caller or the user.
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = requestAttributes == null ? null : requestAttributes.getRequest();
        LocalDateTime now = LocalDateTime.now();
        // The lambda changes the caller's param and runs only if INFO is enabled for this logger.
        // With INFO off, the param keeps its blank fields.
        log.info("{}", () -> {
            // Example: with appName blank and dortera.system.name unset, the literal default
            // system name is used. A blank module takes spring.application.name, which may be
            // null.
            param.setAppName(CharSequenceUtil.blankToDefault(param.getAppName(), getAppName()));
            param.setModule(CharSequenceUtil.blankToDefault(param.getModule(), getModule()));
            param.setOperationType(ObjectUtil.defaultIfNull(param.getOperationType(), TrackingLogEnum.ALL));
            param.setCreateDate(getTimeFormatter().format(now));
            if (currentUser != null) {
                // Values set by the caller win; the current user fills only the blank fields.
                param.setUserId(CharSequenceUtil.blankToDefault(param.getUserId(), currentUser.getUserId().toString()));
                param.setUserName(CharSequenceUtil.blankToDefault(param.getUserName(), currentUser.getUsername()));
                param.setLoginIp(CharSequenceUtil.blankToDefault(param.getLoginIp(), currentUser.getIp()));
            }
            // The client IP from the request is the last fallback. It is used only when neither
            // the caller nor the user supplied an IP.
            if (request != null && CharSequenceUtil.isBlank(param.getLoginIp())) {
                param.setLoginIp(ServletUtil.getClientIP(request));
            }
            return param;
        });
    }

    @Override
    public String getAppName() {
        return systemName;
    }

    @Override
    public String getModule() {
        return applicationName;
    }

    @Override
    public DateTimeFormatter getTimeFormatter() {
        return FORMATTER;
    }

    @Override
    public String toJsonString(Object obj) {
        // null becomes the text unknown rather than JSON null.
        if (obj == null) {
            return "unknown";
        }

        if (obj.getClass().isPrimitive()) {
            return obj + "";
        }
        try {
            return objectMapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            log.error("转换对象异常：", e);
            return "";
        }
    }
}
