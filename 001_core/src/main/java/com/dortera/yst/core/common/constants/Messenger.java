/*
 * Holds two message template codes, for password initialisation and for reset.
 */
package com.dortera.yst.core.common.constants;

public interface Messenger {
	String TEMPLATE_CODE_PWD_INIT = "sms-init-pwd";
	String TEMPLATE_CODE_PWD_RESET = "sms-reset-pwd";
}
