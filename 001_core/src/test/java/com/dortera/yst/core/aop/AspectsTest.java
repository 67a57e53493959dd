/*
 * Tests three aspects through AopTestCaller and the fail-log service in one Spring Boot context.
 * The first is a JPA tenant filter that is on only while certain caller methods run. The second
 * rewrites unit names on returned objects according to their createTime. The third is a result
 * translation step in SysCodeAop. Tenancy comes from the Spring Security context that login sets
 * and logout clears.
 */
package com.dortera.yst.core.aop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dortera.yst.common.base.ApiResult;
import com.dortera.yst.common.base.PagingVO;
import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.model.vo.SysRocketMqConsumeFailLogVO;
import com.dortera.yst.core.compensate.repo.SysRocketMqConsumeFailLogRepo;
import com.dortera.yst.core.compensate.service.SysRocketMqConsumeFailLogService;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.service.SysUdcProxyService;
import com.dortera.yst.system.vo.SysUserDTO;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.PageImpl;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * The aspects on the methods of a caller, over rows of two tenants; each test's rows roll back.
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class AspectsTest {

    /**
     * Old and new unit names: the name aspect swaps a name in one set for the name in the same
     * position in the other.
     */
    static final String OLD = "示例旧单位", OLD1 = "示例旧单位甲部", OLD2 = "示例旧单位乙部";
    static final String NEW = "示例新单位", NEW1 = "示例新单位甲部", NEW2 = "示例新单位乙部";
    /**
     * Reference instant for the swap: before it, new names are expected to become old; after it,
     * old names become new; exactly at it, nothing changes.
     */
    static final LocalDateTime REFER = LocalDateTime.of(2023, 1, 1, 0, 0);
    static final LocalDateTime BEFORE = REFER.minusSeconds(1), AFTER = REFER.plusSeconds(1);

    @Autowired
    AopTestCaller caller;
    @Autowired
    SysRocketMqConsumeFailLogRepo repo;

    /**
     * A random group for each instance keeps rows from other runs out of every query.
     */
    final String group = "asp-" + UUID.randomUUID();
    /**
     * A random tenant below 2^40 leaves room for t2 = t1 + 1, so the two ids differ and t1 comes
     * first in the expected lists.
     */
    final long t1 = ThreadLocalRandom.current().nextLong(1L << 40), t2 = t1 + 1;

    /**
     * consumerKey is the group plus the tenant id, e.g. group "asp-x" and tenant 7 give "asp-x7".
     */
    Long save(long tenantId) {
        SysRocketMqConsumeFailLogDO row = new SysRocketMqConsumeFailLogDO();
        row.setConsumerGroup(group);
        row.setConsumerKey(group + tenantId);
        row.setTenantId(tenantId);
        return repo.save(row).getId();
    }

    /**
     * A null tenantId is allowed and gives a logged-in user without a tenant.
     */
    static void login(Long tenantId) {
        SysUserDTO user = new SysUserDTO();
        user.setTenantId(tenantId);
        GeneralUserDetails details = new GeneralUserDetails(user);
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(details, null, details.getAuthorities()));
    }

    @AfterEach
    void logout() {
        // Clears the thread's context so a login cannot leak into the next test on the same
        // thread.
        SecurityContextHolder.clearContext();
    }

    @Test
    void enableJpaFilterShowsOnlyTheUsersTenantWhileTheMethodRuns() {
        save(t1);
        save(t2);
        login(t2);
        // Inside the filtered method only t2 is visible; the unfiltered call right after sees
        // both, so the filter ends when the method returns.
        assertEquals(List.of(t2), caller.filteredTenants(group, false));
        assertEquals(List.of(t1, t2), caller.tenants(group));
        // With the throw flag the method fails with the filtered list as its message, and the next
        // call shows the filter is also switched off on the exception path.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> caller.filteredTenants(group, true));
        assertEquals(List.of(t2).toString(), e.getMessage());
        assertEquals(List.of(t1, t2), caller.tenants(group));
        // A nested call inside the filtered method must not end the filter early.
        assertEquals(List.of(t2), caller.filteredTenantsAfterNestedCall(group));
        assertEquals(List.of(t1, t2), caller.tenants(group));
    }

    @Test
    void enableJpaFilterWithoutUserOrTenantShowsAllTenants() {
        save(t1);
        save(t2);
        // No authentication, then a user with no tenant: both cases leave every tenant visible.
        assertEquals(List.of(t1, t2), caller.filteredTenants(group, false));
        login(null);
        assertEquals(List.of(t1, t2), caller.filteredTenants(group, false));
    }

    public static class Unit {
        public LocalDateTime createTime;
        public String ouName, custName, note;
        public List<Unit> lines;
        public PagingVO<Unit> page;

        Unit(LocalDateTime createTime, String name) {
            this.createTime = createTime;
            ouName = name;
            custName = name;
            note = name + "部门";
        }
    }

    public static class SubUnit extends Unit {
        public String buName;

        SubUnit(LocalDateTime createTime, String name) {
            super(createTime, name);
            buName = name;
        }
    }

    /**
     * Wraps the unit before the call and then reads ouName from the same unit, so the aspect must
     * reach into the wrapper and change the unit in place.
     */
    String replaced(LocalDateTime createTime, String name, Function<Unit, Object> result) {
        Unit unit = new Unit(createTime, name);
        caller.replaced(result.apply(unit));
        return unit.ouName;
    }

    @Test
    void hzmyOuNameReplaceSwapsUnitNamesAroundReferTime() {
        assertEquals(OLD, replaced(BEFORE, NEW, u -> u));
        assertEquals(NEW1, replaced(AFTER, OLD1, ApiResult::ok));
        assertEquals(OLD2, replaced(BEFORE, NEW2, u -> new PageImpl<>(List.of(u))));
        assertEquals(NEW, replaced(AFTER, OLD, u -> PagingVO.builder().records(List.of(u)).build()));
        assertEquals(OLD1, replaced(BEFORE, NEW1, List::of));
        assertEquals(NEW2, replaced(AFTER, OLD2, Optional::of));
        assertEquals(NEW, replaced(REFER, NEW, u -> u));
        assertEquals(OLD, replaced(REFER, OLD, u -> u));

        SubUnit unit = new SubUnit(BEFORE, NEW1);
        unit.lines = List.of(new Unit(AFTER, OLD2), new Unit(BEFORE, NEW2));
        unit.page = PagingVO.builder().records(List.of(new Unit(AFTER, OLD))).build();
        caller.replaced(unit);
        // buName and ouName are swapped while custName and note keep their values. Each nested
        // unit is judged by its own createTime: the AFTER line with OLD2 becomes NEW2.
        assertEquals(List.of(OLD1, OLD1, NEW1, NEW1 + "部门", NEW2, OLD2, NEW), List.of(unit.buName, unit.ouName,
                unit.custName, unit.note, unit.lines.get(0).ouName, unit.lines.get(1).ouName,
                unit.page.getRecords().get(0).ouName));
        // An empty Optional comes back equal to itself.
        assertEquals(Optional.empty(), caller.replaced(Optional.empty()));
    }

    @Autowired
    SysRocketMqConsumeFailLogService failLogService;
    @Autowired
    SysCodeAop sysCodeAop;

    @Test
    @SuppressWarnings("unchecked")
    void sysCodeProcReturnsTheTranslatedResult() {
        Long id = save(t1);
        SysUdcProxyService stub = sysCodeAop.getSysUdcProxyService();
        List<Object> seen = new ArrayList<>();
        Optional<Object> translated = Optional.of("translated");
        // Swaps in a translator that records its input and returns a fixed marker.
        ReflectionTestUtils.setField(sysCodeAop, "sysUdcProxyService", (SysUdcProxyService) data -> {
            seen.add(data);
            return translated;
        });
        try {
            // The same marker object must come back, and the translator must have received the
            // Optional of the VO for the saved row.
            assertSame(translated, failLogService.findIdOne(id));
            assertEquals(group + t1, ((Optional<SysRocketMqConsumeFailLogVO>) seen.get(0)).get().getConsumerKey());
        } finally {
            // Puts the previous service back, because later tests reuse the context and its aspect
            // bean.
            ReflectionTestUtils.setField(sysCodeAop, "sysUdcProxyService", stub);
        }
    }
}
