/*
 * Serves captcha, captcha-code lookup and text-encryption endpoints under /sec. getCaptcha takes a
 * captcha from LoginProperties, stores its text in Redis under a prefixed random key for the
 * configured number of minutes, and returns the image with that key. getKey reads such a code
 * back, but only for a signed-in user and only for keys with the captcha prefix. encrypt uses an
 * optional TextEncryptor and marks its output with a {cipher} prefix. Dependencies arrive through
 * setter injection, so the encryptor may stay null.
 */
package com.dortera.yst.core.security.rest;

import cn.hutool.captcha.AbstractCaptcha;
import cn.hutool.core.util.IdUtil;

import com.dortera.yst.common.base.ApiCode;
import com.dortera.yst.common.base.ApiResult;
import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.security.config.properties.CaptchaInfo;
import com.dortera.yst.core.security.config.properties.LoginProperties;
import com.dortera.yst.core.security.util.SecurityUtil;
import com.wf.captcha.base.Captcha;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotBlank;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.encrypt.TextEncryptor;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统安全相关接口
 */
@RestController
@RequestMapping("/sec")
@Api(value = "安全相关的接口", tags = "系统安全")
// 下面注解@NotBlank、@NotEmpty、@Size 实现字段校验必须写，包括使用@Validated注解才管用。
@Validated
public class SecurityController {
    private static final Logger log =
            LoggerFactory.getLogger(SecurityController.class);
    /**
     * Redis keys of captcha codes start with this; getKey reads no other keys.
     */
    private static final String CAPTCHA_KEY_PREFIX = "Captcha ";
    private RedisUtils redisUtils;
    private LoginProperties loginProperties;
    /**
     * Stays null when no TextEncryptor bean exists, because its setter is not required; encrypt
     * checks for that.
     */
    private TextEncryptor textEncryptor;

    @Autowired
    public void setRedisUtils(RedisUtils redisUtils) {
        this.redisUtils = redisUtils;
    }

    @Autowired
    public void setLoginProperties(LoginProperties loginProperties) {
        this.loginProperties = loginProperties;
    }

    @Autowired(required = false)
    public void setTextEncryptor(TextEncryptor textEncryptor) {
        this.textEncryptor = textEncryptor;
    }

    @GetMapping("/captcha")
    @ApiOperation("获取验证码图片，和缓存标识的UUID")
    public ApiResult<?> getCaptcha() {
        CaptchaInfo captchaInfo = loginProperties.getCaptchaInfo();
        // The prefix plus a dashless UUID serves both as the Redis key and as the uuid returned to
        // the client, so the client must send it back unchanged.
        String uuid = CAPTCHA_KEY_PREFIX + IdUtil.simpleUUID();
        AbstractCaptcha captchaHu = loginProperties.getCaptchaHu();
        // A Hutool captcha, when configured, takes precedence; otherwise the other Captcha type
        // from LoginProperties is used.
        if (captchaHu != null) {
            // The entry expires after the configured minutes, after which getKey gives null data
            // for this uuid.
            redisUtils.set(uuid, captchaHu.getCode(), captchaInfo.getExpiration().longValue(), TimeUnit.MINUTES);
            // Double-brace anonymous HashMap, which is why it declares its own serialVersionUID;
            // capacity 2 fits the two entries.
            return ApiResult.ok(new HashMap<String, Object>(2){
                private static final long serialVersionUID = -8715365478825280339L;

                {
                    // Hutool gives bare base64, so a data URI header is added here, while the
                    // other branch puts its toBase64 output unchanged.
                    put("img", "data:image/jpg;base64," + captchaHu.getImageBase64());
                    put("uuid", uuid);
                }
            });
        }
        Captcha captcha = loginProperties.getCaptcha();
        redisUtils.set(uuid, captcha.text(), captchaInfo.getExpiration().longValue(), TimeUnit.MINUTES);
        return ApiResult.ok(new HashMap<String, Object>(2){
            private static final long serialVersionUID = -856648464071963590L;
            {
                put("img", captcha.toBase64());
                put("uuid", uuid);
            }
        });
    }

    @GetMapping("/capkey/{uuid}")
    @ApiOperation("Captcha的UUID对应key")
    public ApiResult<String> getKey(@PathVariable("uuid") String uuid) {
        // Only a signed-in user may read a captcha's code, and only keys of captchas are read.
        if (SecurityUtil.getUser() == null) {
            return ApiResult.fail(ApiCode.UNAUTHENTICATED_EXCEPTION);
        }
        // Keys without the prefix are never looked up, so a uuid like "abc" gets an ok result with
        // null data, the same as an expired or unknown captcha.
        Object o = uuid.startsWith(CAPTCHA_KEY_PREFIX) ? redisUtils.get(uuid) : null;
        return ApiResult.ok(o == null ? null : o.toString());
    }

    @GetMapping("/encrypt")
    @ApiOperation("加密字符串")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "plainText", value = "待加密内容", required = true, paramType = "query"),
    })
    public ApiResult<String> encrypt(
            @NotBlank(message = "加密内容不能为空") String plainText) {
        // Without an encryptor bean the caller gets a failure result instead of an exception.
        if (textEncryptor == null) {
            return ApiResult.fail("加密失败，请联系管理员");
        }
        String ciphertext = textEncryptor.encrypt(plainText);
        // For input "abc" the result is "{cipher}" followed by the encrypted text, which marks the
        // value as ciphertext.
        return ApiResult.ok("{cipher}" + ciphertext);
    }
}
