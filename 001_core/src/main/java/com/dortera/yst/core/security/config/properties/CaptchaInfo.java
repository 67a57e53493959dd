package com.dortera.yst.core.security.config.properties;

import lombok.Data;

/**
 * Captcha settings, bound under dortera.login.captcha-info.
 */
@Data
public class CaptchaInfo {

    /** Kind of captcha. */
    private CodeType codeType = CodeType.SPEC;
    /** Minutes the code is kept in Redis. */
    private Integer expiration = 2;
    /** Characters of a SPEC or hutool code; operands of an ARITHMETIC one. */
    private Integer length = 4;
    private Integer width = 111;
    private Integer height = 36;

    public enum CodeType {
        /** easy-captcha letters and digits. */
        SPEC,
        /** easy-captcha sum such as "3+5=?"; the code is the result. */
        ARITHMETIC,
        /** hutool letters and digits with interfering lines. */
        HUTOOL_LINE,
        /** hutool letters and digits with interfering circles. */
        HUTOOL_CIRCLE
    }
}
