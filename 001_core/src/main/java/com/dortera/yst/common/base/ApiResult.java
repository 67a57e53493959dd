/*
 * Builds the uniform response envelope through static factories that all pass through of(), which
 * sets code and message; only ok() also sets success to true and attaches data.
 */
package com.dortera.yst.common.base;

import java.io.Serializable;

import lombok.Data;

/**
 * 接口统一返回结果
 *
 * @param <T> 数据类型
 */
@Data
public class ApiResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 返回码, 取 {@link ApiCode#getCode()}
     */
    private int code;

    /**
     * 提示信息, 面向用户
     */
    private String msg;

    /**
     * 错误详情, 如异常信息或堆栈; 成功时为 null
     */
    private String errorMsg;

    private T data;

    /**
     * Serialised by Jackson as "success".
     */
    private boolean success;

    /**
     * Delegates to ok(null), so the result still has success true and code 200, with null data.
     */
    public static <T> ApiResult<T> ok() {
        return ok(null);
    }

    public static <T> ApiResult<T> ok(T data) {
        ApiResult<T> result = of(ApiCode.SUCCESS, ApiCode.SUCCESS.getMsg());
        result.setSuccess(true);
        result.setData(data);
        return result;
    }

    /**
     * A free-text failure always carries FAIL's code 500, and success stays false because no fail
     * factory sets it.
     */
    public static <T> ApiResult<T> fail(String msg) {
        return of(ApiCode.FAIL, msg);
    }

    public static <T> ApiResult<T> fail(ApiCode apiCode) {
        return of(apiCode, apiCode.getMsg());
    }

    public static <T> ApiResult<T> fail(ApiCode apiCode, String msg) {
        return of(apiCode, msg);
    }

    /**
     * @param detail 错误详情, 如异常信息或堆栈
     * @param msg    提示信息
     */
    public static <T> ApiResult<T> fail(ApiCode apiCode, String detail, String msg) {
        // For example fail(FORBIDDEN, trace, "no access") gives code 403, msg "no access" and
        // errorMsg holding the trace.
        ApiResult<T> result = of(apiCode, msg);
        result.setErrorMsg(detail);
        return result;
    }

    private static <T> ApiResult<T> of(ApiCode apiCode, String msg) {
        ApiResult<T> result = new ApiResult<>();
        result.setCode(apiCode.getCode());
        result.setMsg(msg);
        return result;
    }
}
