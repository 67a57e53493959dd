package com.dortera.yst.stubs.platform;

import com.dortera.yst.system.service.SysUdcProxyService;

import org.springframework.stereotype.Service;

/**
 * Stands in for the system service's UDC translation (SysUdcProxyService), which SysCodeAop applies
 * to the results of the methods marked @SysCodeProc. None of those results' fields is marked as a
 * code to translate, so each result is handed back as it came.
 */
@Service
public class SysUdcProxyServiceStub implements SysUdcProxyService {

    @Override
    public Object translate(Object data) {
        return data;
    }
}
