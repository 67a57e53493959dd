package com.dortera.yst.system.service;

/**
 * Translates the UDC codes held by an object into their display values.
 */
public interface SysUdcProxyService {

    /**
     * @param data the object to translate
     * @return the translated object, which replaces the original
     */
    Object translate(Object data);
}
