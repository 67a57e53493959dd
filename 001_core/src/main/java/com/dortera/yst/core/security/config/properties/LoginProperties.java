package com.dortera.yst.core.security.config.properties;

import cn.hutool.captcha.AbstractCaptcha;
import cn.hutool.captcha.CaptchaUtil;

import com.wf.captcha.ArithmeticCaptcha;
import com.wf.captcha.SpecCaptcha;
import com.wf.captcha.base.Captcha;

import java.util.concurrent.ThreadLocalRandom;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Login settings.
 */
@Data
@ConfigurationProperties(prefix = "dortera.login")
public class LoginProperties {

    /** When true, a new login ends the user's other sessions. */
    private Boolean isSingleLogin = false;
    /** When true, form and JSON logins must carry a valid captcha. */
    private Boolean isCaptchaNeeded = false;
    private CaptchaInfo captchaInfo = new CaptchaInfo();

    /**
     * A new hutool captcha when the code type is a hutool one, else null.
     */
    public AbstractCaptcha getCaptchaHu() {
        CaptchaInfo info = captchaInfo;
        switch (info.getCodeType()) {
            case HUTOOL_LINE:
                return CaptchaUtil.createLineCaptcha(info.getWidth(), info.getHeight(), info.getLength(), 20);
            case HUTOOL_CIRCLE:
                return CaptchaUtil.createCircleCaptcha(info.getWidth(), info.getHeight(), info.getLength(), 10);
            default:
                return null;
        }
    }

    /**
     * A new easy-captcha captcha: an arithmetic one for ARITHMETIC, else letters and digits.
     */
    public Captcha getCaptcha() {
        CaptchaInfo info = captchaInfo;
        if (info.getCodeType() == CaptchaInfo.CodeType.ARITHMETIC) {
            return new JavaArithmeticCaptcha(info.getWidth(), info.getHeight(), info.getLength());
        }
        return new SpecCaptcha(info.getWidth(), info.getHeight(), info.getLength());
    }

    /**
     * Computes the sum in Java. The library evaluates it with a JavaScript engine, which JDK 15
     * and later no longer ship.
     */
    private static class JavaArithmeticCaptcha extends ArithmeticCaptcha {

        JavaArithmeticCaptcha(int width, int height, int len) {
            super(width, height, len);
        }

        @Override
        protected char[] alphas() {
            ThreadLocalRandom random = ThreadLocalRandom.current();
            StringBuilder text = new StringBuilder();
            long total = 0;
            long term = 0;
            int sign = 1;
            for (int i = 0; i < len; i++) {
                int n = random.nextInt(10);
                if (i == 0) {
                    term = n;
                } else {
                    int op = random.nextInt(3);
                    if (op == 2) {
                        text.append('x');
                        term *= n;
                    } else {
                        total += sign * term;
                        sign = op == 0 ? 1 : -1;
                        term = n;
                        text.append(op == 0 ? '+' : '-');
                    }
                }
                text.append(n);
            }
            total += sign * term;
            setArithmeticString(text + "=?");
            chars = String.valueOf(total);
            return chars.toCharArray();
        }
    }
}
