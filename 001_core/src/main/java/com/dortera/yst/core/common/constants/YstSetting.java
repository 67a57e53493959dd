package com.dortera.yst.core.common.constants;

/**
 * 字典码
 */
public interface YstSetting {
	/**
	 * 默认用户密码的字典码
	 */
	String SYS_DEFAULT_USER_PWD = "SYS_DEFAULT_USER_PWD";

	/**
	 * 密码通知方式
	 */
	String PWD_NOTIFY_SETTING_NO = "SYS_PWD_NOTIFY_TYPE";

}
