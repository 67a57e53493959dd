/*
 * Test service that reaches the aspects through ordinary calls. tenants queries the
 * consume-fail-log rows of one consumer group; filteredTenants runs the same query under
 * @EnableJpaFilter and can throw; replaced hands its argument to @HzmyOuNameReplace. The lazily
 * injected self is the Spring proxy, so calls through it pass through the aspects, while calls on
 * this do not.
 */
package com.dortera.yst.core.aop;

import com.dortera.yst.common.annotation.EnableJpaFilter;
import com.dortera.yst.common.annotation.HzmyOuNameReplace;
import com.dortera.yst.common.base.BaseModel;
import com.dortera.yst.core.compensate.model.entity.QSysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.repo.SysRocketMqConsumeFailLogRepo;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * A caller of the aspects, as the platform's modules write them.
 */
@Service
public class AopTestCaller {

    private final SysRocketMqConsumeFailLogRepo repo;
    private final AopTestCaller self;

    public AopTestCaller(SysRocketMqConsumeFailLogRepo repo, @Lazy AopTestCaller self) {
        this.repo = repo;
        this.self = self;
    }

    /** Sorted tenant ids of the group's rows. */
    public List<Long> tenants(String group) {
        // Tenant ids are sorted in natural order, e.g. rows of tenants 3, 1, 2 give [1, 2, 3].
        return StreamSupport.stream(repo.findAll(QSysRocketMqConsumeFailLogDO.sysRocketMqConsumeFailLogDO
                .consumerGroup.eq(group)).spliterator(), false)
                .map(BaseModel::getTenantId).sorted().collect(Collectors.toList());
    }

    @EnableJpaFilter
    public List<Long> filteredTenants(String group, boolean fail) {
        List<Long> tenants = tenants(group);
        if (fail) {
            // The ids seen inside the filter travel out in the message, so a test can check both
            // what was visible and how the aspect ends after a throw.
            throw new IllegalStateException(tenants.toString());
        }
        return tenants;
    }

    /** The group's tenants seen after a nested filtered call, through the proxy. */
    @EnableJpaFilter
    public List<Long> filteredTenantsAfterNestedCall(String group) {
        // Goes through the proxy, so the nested @EnableJpaFilter call runs and ends before tenants
        // is called again here.
        self.filteredTenants(group, false);
        return tenants(group);
    }

    @HzmyOuNameReplace
    public <T> T replaced(T result) {
        return result;
    }
}
