package com.dortera.yst.core.aop;

import com.dortera.yst.core.security.util.SecurityUtil;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.vo.SysUserDTO;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.hibernate.Filter;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class DataJpaFilterAop {

    private static final Logger log = LoggerFactory.getLogger(DataJpaFilterAop.class);

    @PersistenceContext
    private EntityManager entityManager;

    @Around("@annotation(com.dortera.yst.common.annotation.EnableJpaFilter)")
    public Object doProcess(ProceedingJoinPoint joinPoint) throws Throwable{
        boolean enabledHere = false;
        try {
            //获取当前用户信息,有租户时启用租户过滤
            Object obj = SecurityUtil.currentUser();
            if (obj instanceof GeneralUserDetails) {
                SysUserDTO sysUserDTO = ((GeneralUserDetails) obj).getUser();
                if(sysUserDTO !=null && sysUserDTO.getTenantId() != null
                        && entityManager.unwrap(Session.class).getEnabledFilter("filterByTenantId") == null){
                    // The tenant filter is enabled only for a GeneralUserDetails principal whose
                    // user has a tenant id, and only by the outermost annotated call.
                    Filter filter = entityManager.unwrap(Session.class).enableFilter("filterByTenantId");
                    filter.setParameter("tenant_id",sysUserDTO.getTenantId());
                    enabledHere = true;
                }
            }
            return  joinPoint.proceed();
        }catch (Throwable e){
            e.printStackTrace();
            throw e;
        }finally {
            // The call that enabled the filter disables it on every exit, including exceptions, so
            // a nested annotated call leaves it on for its caller and it does not stay active on
            // the session for later queries.
            if (enabledHere) {
                entityManager.unwrap(Session.class).disableFilter("filterByTenantId");
            }
        }
    }

}
