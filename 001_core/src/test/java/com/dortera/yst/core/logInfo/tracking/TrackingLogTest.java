/*
 * Calls the tracking log bean directly and inspects the captured console output. An event is
 * logged at the level passed in. The auto variant fills the blank fields of the parameter object
 * in place, taking them from settings, the authenticated user and the bound request's remote
 * address, and it keeps fields that were already set.
 */
package com.dortera.yst.core.logInfo.tracking;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.core.CoreBootTest;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.vo.SysUserDTO;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@CoreBootTest
class TrackingLogTest {

    @Autowired
    private TrackingLog trackingLog;

    @Test
    void logsAtTheLevelGiven(CapturedOutput out) {
        String id = UUID.randomUUID().toString();
        trackingLog.addEventTracking(TrackingLogParam.builder().logID(id).build(), EventTrackingLogLevelEnum.WARN);
        // The pattern needs the level, the logger name and the event id on one output line.
        assertThat(out.getOut()).containsPattern(" WARN .*TrackingLog .*" + id);
    }

    @Test
    void autoFillsBlankFieldsFromSettingsUserAndClient(CapturedOutput out) {
        SysUserDTO user = new SysUserDTO();
        user.setId(7L);
        user.setUsername("tracker");
        // The principal is a GeneralUserDetails built from the DTO, so the code can read user id 7
        // and the username from the security context.
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken(new GeneralUserDetails(user), null));
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr("10.9.8.7");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        TrackingLogParam param = TrackingLogParam.builder().logID(UUID.randomUUID().toString()).appName("given").build();
        try {
            trackingLog.addEventTrackingAuto(param);
        } finally {
            // Both thread-bound holders are cleared in finally so later tests on this thread see
            // neither this user nor this request.
            SecurityContextHolder.clearContext();
            RequestContextHolder.resetRequestAttributes();
        }
        // appName stays 'given' because it was not blank, and the other fields were filled in.
        // createDate has milliseconds after a colon, for example 2020-01-02 03:04:05:678.
        assertThat(param.toString()).contains("appName='given'", "module='yst-core'", "operationType=ALL",
                "userName='tracker'", "userId='7'", "loginIp='10.9.8.7'")
                .containsPattern("createDate='\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3}'");
        // \Q and \E quote the parameter's toString so its quotes, dots and brackets match
        // literally.
        assertThat(out.getOut()).containsPattern(" INFO .*TrackingLog .*\\Q" + param + "\\E");
    }
}
