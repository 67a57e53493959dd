/*
 * Unchecked exception that carries an ApiCode beside its message, read through getApiCode(); the
 * two constructors that take no code set FAIL.
 */
package com.dortera.yst.common.exception;

import com.dortera.yst.common.base.ApiCode;

/**
 * 业务异常. 未指定返回码时为 {@link ApiCode#FAIL}.
 */
public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ApiCode apiCode;

    public BusinessException(String message) {
        this(ApiCode.FAIL, message);
    }

    /**
     * The code is stored as given, so a null passed here is not replaced by FAIL.
     */
    public BusinessException(ApiCode apiCode, String message) {
        super(message);
        this.apiCode = apiCode;
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
        this.apiCode = ApiCode.FAIL;
    }

    public ApiCode getApiCode() {
        return apiCode;
    }
}
