/*
 * Around advice for methods annotated SysCodeProc: the target runs first and its result is handed
 * to the injected SysUdcProxyService, whose translate output replaces it as the return value. The
 * final service field is set through the constructor Lombok's @Data generates; exceptions from the
 * target propagate without translation.
 */
package com.dortera.yst.core.aop;

import com.dortera.yst.system.service.SysUdcProxyService;

import lombok.Data;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Data
public class SysCodeAop {

    private static final Logger log = LoggerFactory.getLogger(SysCodeAop.class);


    private final SysUdcProxyService sysUdcProxyService;

    //切点: 标注 SysCodeProc 注解的方法
    @Pointcut("@annotation(com.dortera.yst.common.annotation.SysCodeProc)")
    public void sysCodeCut() {
    }

    //在这个方法里面编写自定义业务逻辑
    @Around("sysCodeCut()")
    public Object around(ProceedingJoinPoint point) throws Throwable{
        // 拦截目标调用
        Object data = point.proceed();
        // 转换结果并返回
        return sysUdcProxyService.translate(data);

    }
}
