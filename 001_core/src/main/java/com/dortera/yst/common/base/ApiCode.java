/*
 * Lists the response codes, each pairing a number with a default user-facing message; ApiResult
 * copies both into its code and msg fields unless a caller passes its own message.
 */
package com.dortera.yst.common.base;

/**
 * 接口返回码. 取值仿照 HTTP 状态码: 401 及 401x 为认证类错误, 403 为授权类错误.
 */
public enum ApiCode {

    SUCCESS(200, "操作成功"),
    FAIL(500, "操作失败"),
    NOT_FOUND(404, "数据不存在"),
    /**
     * 未登录或令牌不可用, 需重新登录
     */
    UNAUTHENTICATED_EXCEPTION(401, "未登录或登录已失效"),
    /**
     * The four-digit 401x codes narrow an authentication failure down while keeping 401 as their
     * prefix.
     */
    AUTHENTICATION_EXCEPTION(4011, "认证失败"),
    NO_USER_FOUND_EXCEPTION(4012, "用户不存在"),
    USER_DISABLED_EXCEPTION(4013, "用户已禁用"),
    TOKEN_ACCESS_FORBIDDEN(4014, "令牌无效"),
    FORBIDDEN(403, "没有相关权限");

    private final int code;

    private final String msg;

    ApiCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
