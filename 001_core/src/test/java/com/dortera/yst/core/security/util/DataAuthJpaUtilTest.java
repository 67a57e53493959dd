/*
 * Checks how DataAuthJpaUtil turns the data roles of the signed-in user into QueryDSL predicates
 * over the consume-fail-log table. Before each test, nine rows are saved under a random group, and
 * each row can be let through by exactly one kind of id: BU, employee, OU or creator. BU-tree and
 * employee rows give those ids code paths. login puts a GeneralUserDetails with roles and an org
 * placement into the security context. visible runs a predicate that the util built, while
 * filtered lets dataAuthJpaFilter change the query itself. The permission switch, the security
 * context and the request attributes are reset after each test.
 */
package com.dortera.yst.core.security.util;

import static com.dortera.yst.system.vo.SysDataRoleAuthScope.ALL;
import static com.dortera.yst.system.vo.SysDataRoleAuthScope.SELF;
import static com.dortera.yst.system.vo.SysDataRoleAuthScope.SELF_CHILDES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.dortera.yst.core.compensate.model.entity.QSysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.repo.SysRocketMqConsumeFailLogRepo;
import com.dortera.yst.core.entity.SecOrgBuTreedDO;
import com.dortera.yst.core.entity.SecOrgEmpDO;
import com.dortera.yst.security.dto.SecurityOrgUserEmpBuDTO;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.vo.SysDataAuthVO;
import com.dortera.yst.system.vo.SysDataRoleAuthScope;
import com.dortera.yst.system.vo.SysDataRoleVO;
import com.dortera.yst.system.vo.SysUserDTO;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ThreadLocalRandom;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Data permissions over rows of one group, named by the scope that shows them; the rows roll back.
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class DataAuthJpaUtilTest {

    static final QSysRocketMqConsumeFailLogDO Q = QSysRocketMqConsumeFailLogDO.sysRocketMqConsumeFailLogDO;
    static final PathMetadata META = Q.getMetadata();
    /**
     * The sorted names of all nine rows: what a check expects when no restriction applies.
     */
    static final String EVERY = "bc,bs,bx,ec,es,ex,none,o1,own";

    @Autowired
    JPAQueryFactory factory;
    @Autowired
    SysRocketMqConsumeFailLogRepo repo;
    @Autowired
    EntityManager em;

    /**
     * A random base that is a multiple of 100. The offsets used stay below 42, so two different
     * bases never share ids. For example, base 500 gives bs 501, es 511, o1 521, me 531 and tree
     * 541.
     */
    final long b = ThreadLocalRandom.current().nextLong(1L << 40) * 100;
    final String group = "dau-" + b + "-";
    // BUs: self, child, chosen, other; employees likewise; OUs: granted, unused, other; the user; BU tree
    final long bs = b + 1, bc = b + 2, bx = b + 3, bo = b + 4, es = b + 11, ec = b + 12, ex = b + 13, eo = b + 14;
    final long o1 = b + 21, o2 = b + 22, oo = b + 23, me = b + 31, tree = b + 41;

    /**
     * Saves a row whose key is the group plus name. The employee id goes into secUserId and the
     * creator into createUserId.
     */
    void row(String name, long bu, long emp, long ou, long user) {
        SysRocketMqConsumeFailLogDO row = new SysRocketMqConsumeFailLogDO();
        row.setConsumerGroup(group);
        row.setConsumerKey(group + name);
        row.setSecBuId(bu);
        row.setSecUserId(emp);
        row.setSecOuId(ou);
        row.setCreateUserId(user);
        repo.save(row);
    }

    @BeforeEach
    void rows() {
        // Each row differs from the baseline (bo, eo, oo, creator 0) in one id only. Its name says
        // which scope lets it through: bs, bc and bx by BU; es, ec and ex by employee; o1 by OU;
        // own by creator; none by nothing.
        row("bs", bs, eo, oo, 0);
        row("bc", bc, eo, oo, 0);
        row("bx", bx, eo, oo, 0);
        row("es", bo, es, oo, 0);
        row("ec", bo, ec, oo, 0);
        row("ex", bo, ex, oo, 0);
        row("o1", bo, eo, o1, 0);
        row("own", bo, eo, oo, me);
        row("none", bo, eo, oo, 0);
        // The child and chosen BUs sit under the self path, for example "/B500/S/C". bo's path
        // also starts with the self path, but it lies in a different tree (tree + 1). eo's path
        // "/E500/O" lies outside "/E500/S".
        String bu = "/B" + b + "/S", emp = "/E" + b + "/S";
        em.merge(new SecOrgBuTreedDO().setId(bs).setBuTreeId(tree).setBuId(bs).setCodePath(bu));
        em.merge(new SecOrgBuTreedDO().setId(bc).setBuTreeId(tree).setBuId(bc).setCodePath(bu + "/C"));
        em.merge(new SecOrgBuTreedDO().setId(bx).setBuTreeId(tree).setBuId(bx).setCodePath(bu + "/X"));
        em.merge(new SecOrgBuTreedDO().setId(bo).setBuTreeId(tree + 1).setBuId(bo).setCodePath(bu + "/O"));
        em.merge(new SecOrgEmpDO().setId(es).setCodePath(emp));
        em.merge(new SecOrgEmpDO().setId(ec).setCodePath(emp + "/C"));
        em.merge(new SecOrgEmpDO().setId(ex).setCodePath(emp + "/X"));
        em.merge(new SecOrgEmpDO().setId(eo).setCodePath("/E" + b + "/O"));
        // Switched on before every test and switched off again in reset.
        DataAuthJpaUtil.setDataPermissionEnable(true);
    }

    @Test
    void orgRowsAreEqualByTheirIds() {
        // flush and clear force find to load new instances, so equality can only come from the
        // ids, not from identity.
        em.flush();
        em.clear();
        assertEquals(new SecOrgBuTreedDO().setId(bs), em.find(SecOrgBuTreedDO.class, bs));
        assertEquals(new SecOrgEmpDO().setId(es), em.find(SecOrgEmpDO.class, es));
        // Two instances without an id are not equal.
        assertNotEquals(new SecOrgEmpDO(), new SecOrgEmpDO());
    }

    @AfterEach
    void reset() {
        DataAuthJpaUtil.setDataPermissionEnable(false);
        SecurityContextHolder.clearContext();
        // Removes any route header that a test put into the request attributes.
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * me is the user id, so the own row matches through its creator. The placement has employee es
     * in the tree and own BU bs, with children bs and bc and child employees es and ec. bx and ex
     * can therefore only be reached through explicit id sets.
     */
    void login(SysDataRoleVO... roles) {
        SysUserDTO user = new SysUserDTO();
        user.setId(me);
        user.setSysDataRoleVOS(Set.of(roles));
        SecurityOrgUserEmpBuDTO placement = new SecurityOrgUserEmpBuDTO();
        placement.setEmpBuTreeId(tree);
        placement.setEmpId(es);
        placement.setEmpCodePath("/E" + b + "/S");
        placement.setEmpBuIds(Set.of(bs));
        placement.setEmpBuCodePath(Set.of("/B" + b + "/S"));
        placement.setChildEmpBuIds(Set.of(bs, bc));
        placement.setChildEmpIds(Set.of(es, ec));
        GeneralUserDetails details = new GeneralUserDetails(user).setSecurityOrgUserEmpBuDTO(placement);
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(details, null, details.getAuthorities()));
    }

    /**
     * Switches on all three parts. A null scope or id set makes that part add nothing, as the
     * tests with null arguments show.
     */
    static SysDataAuthVO auth(SysDataRoleAuthScope bu, Set<Long> buIds, SysDataRoleAuthScope emp, Set<Long> empIds,
                              Set<Long> ouIds) {
        SysDataAuthVO auth = new SysDataAuthVO();
        auth.setBuAuthEnable(true);
        auth.setBuDataAuthScope(bu);
        auth.setBuIdSet(buIds);
        auth.setEmpAuthEnable(true);
        auth.setUserDataAuthScope(emp);
        auth.setUserIdSet(empIds);
        auth.setOuAuthEnable(true);
        auth.setOuIdSet(ouIds);
        return auth;
    }

    /**
     * routeR1 is stored under route "r1", and advanced permission is switched on only when routeR1
     * is given.
     */
    static SysDataRoleVO role(String code, SysDataAuthVO basic, SysDataAuthVO routeR1) {
        SysDataRoleVO role = new SysDataRoleVO();
        role.setCode(code);
        role.setSysDataAuthVO(basic);
        role.setAdvancedEnable(routeR1 != null);
        role.setStringSysDataPermissionVOMap(Collections.singletonMap("r1", routeR1));
        return role;
    }

    static SysDataRoleVO role(SysDataAuthVO basic) {
        return role("R", basic, null);
    }

    String names(List<String> keys) {
        TreeSet<String> names = new TreeSet<>();
        keys.forEach(k -> names.add(k.substring(group.length())));
        return String.join(",", names);
    }

    String visible(Predicate predicate) {
        return names(factory.select(Q.consumerKey).from(Q).where(Q.consumerGroup.eq(group), predicate).fetch());
    }

    /**
     * A null threshold calls the overload without a threshold.
     */
    String filtered(Integer threshold) {
        JPAQuery<String> query = factory.select(Q.consumerKey).from(Q).where(Q.consumerGroup.eq(group));
        if (threshold == null) {
            DataAuthJpaUtil.dataAuthJpaFilter(query, META);
        } else {
            DataAuthJpaUtil.dataAuthJpaFilter(query, META, threshold);
        }
        return names(query.fetch());
    }

    @Test
    void permissionOffNoUserNoRolesAndAdminComeBeforeTheScopes() {
        SysDataRoleVO self = role(auth(SELF, null, null, null, null));
        login(self);
        DataAuthJpaUtil.setDataPermissionEnable(false);
        // With the permission switch off, every row shows even for a SELF role.
        assertEquals(EVERY, visible(DataAuthJpaUtil.dataAuthJpaPredicate(META)));
        DataAuthJpaUtil.setDataPermissionEnable(true);
        SecurityContextHolder.clearContext();
        // With no authentication at all, the filter leaves every row.
        assertEquals(EVERY, filtered(null));
        login();
        // A user without roles sees nothing. The filter below behaves the same, own rows included.
        assertEquals("", visible(DataAuthJpaUtil.dataAuthJpaPredicateExcludeCreateUseId(META)));
        assertEquals("", filtered(null));
        // A role coded ADMIN next to SELF lifts every restriction, and getOuId then gives an empty
        // list.
        login(self, role("ADMIN", null, null));
        assertEquals(EVERY, visible(DataAuthJpaUtil.dataAuthJpaPredicate(META)));
        assertEquals(List.of(), DataAuthJpaUtil.getOuId(META));
    }

    @Test
    void dataAuthJpaPredicateOrsTheScopesWithTheUsersOwnRecords() {
        login(role(auth(SELF, null, SELF, null, Set.of(o1))));
        // SELF on BU gives bs, SELF on employee gives es, and the OU set gives o1. All of these
        // are ORed with the user's own row.
        assertEquals("bs,es,o1,own", visible(DataAuthJpaUtil.dataAuthJpaPredicate(META)));
        // The extra predicate is ORed in as well, adding none.
        assertEquals("bs,es,none,o1,own", visible(DataAuthJpaUtil.dataAuthJpaPredicate(META, Q.consumerKey.eq(group + "none"))));
        // The exclude variant drops the creator condition, so own disappears.
        assertEquals("bs,es,o1", visible(DataAuthJpaUtil.dataAuthJpaPredicateExcludeCreateUseId(META)));
    }

    @Test
    void buAndEmployeeScopesGiveTheirIds() {
        login(role(auth(SELF_CHILDES, null, null, null, null)));
        // SELF_CHILDES on BU takes the placement's child BUs, bs and bc.
        assertEquals("bc,bs,own", visible(DataAuthJpaUtil.dataAuthJpaPredicate(META)));
        login(role(auth(SELF, Set.of(bx), null, null, null)));
        // SELF plus an id set adds the listed BU bx to the user's own bs.
        assertEquals("bs,bx,own", visible(DataAuthJpaUtil.dataAuthJpaPredicate(META)));
        login(role(auth(null, null, SELF_CHILDES, null, null)));
        assertEquals("ec,es,own", visible(DataAuthJpaUtil.dataAuthJpaPredicate(META)));
        login(role(auth(null, null, SELF, Set.of(ex), null)));
        assertEquals("es,ex,own", visible(DataAuthJpaUtil.dataAuthJpaPredicate(META)));
        // ALL in one role lifts the whole restriction, even though another role only grants SELF.
        login(role(auth(ALL, Set.of(bx), ALL, Set.of(ex), null)), role(auth(SELF, null, SELF, null, null)));
        assertEquals(EVERY, visible(DataAuthJpaUtil.dataAuthJpaPredicate(META)));
        SysDataAuthVO all = new SysDataAuthVO();
        all.setIsAll(true);
        // isAll on a role's basic permission does the same.
        login(role(all), role(auth(SELF, null, SELF, null, Set.of(o1))));
        assertEquals(EVERY, visible(DataAuthJpaUtil.dataAuthJpaPredicate(META)));
    }

    @Test
    void theRoutesAdvancedPermissionWinsOverTheBasicOne() {
        // The basic permission grants OU o2 with SELF on BU. The advanced one under route r1
        // grants only OU o1.
        login(role("R", auth(SELF, null, null, null, Set.of(o2)), auth(null, null, null, null, Set.of(o1))));
        assertEquals(List.of(o2), DataAuthJpaUtil.getOuId(META));
        // Without a route header the basic permission applies. No row carries o2, so only bs and
        // own remain.
        assertEquals("bs,own", filtered(null));
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The header named by getROUTE_KEY selects r1. The advanced permission then replaces the
        // basic one entirely, so bs is no longer shown.
        request.addHeader(DataAuthJpaUtil.getROUTE_KEY(), "r1");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        assertEquals(List.of(o1), DataAuthJpaUtil.getOuId(META));
        assertEquals("o1,own", visible(DataAuthJpaUtil.dataAuthJpaPredicate(META)));
        assertEquals("o1,own", filtered(null));
    }

    @Test
    void dataAuthJpaFilterJoinsTheCodePathsOverTheThreshold() {
        login(role(auth(SELF_CHILDES, null, SELF_CHILDES, null, Set.of(o1))));
        assertEquals("bc,bs,ec,es,o1,own", filtered(null));
        // Two child ids do not exceed a threshold of 2, so the ids are used as they are, just as
        // with the default.
        assertEquals("bc,bs,ec,es,o1,own", filtered(2));
        // With threshold 1 the filter matches by code path instead. bx and ex lie under the self
        // paths and now show. The none row stays out, because bo is in another tree and eo's path
        // lies elsewhere.
        assertEquals("bc,bs,bx,ec,es,ex,o1,own", filtered(1));
    }
}
