/*
 * Restricts Querydsl JPA queries to the rows the current user may see under their data roles,
 * filtering on the business unit, employee, legal-entity (OU) and creator columns shared by every
 * entity through QBaseModel. Each public entry point first reads the route from the request header
 * and runs preCheck, which can decide the whole result at once (feature off, no user, no roles,
 * admin). Otherwise sysDataRoleOperation merges the user's role authorities into an AuthScope,
 * using route-specific advanced authorities when any exist and each role's basic one otherwise.
 * buildCodePathPredicate then adds a where clause to the query, while buildIdInPredicate returns a
 * predicate for the caller to use. The static dataPermissionEnable flag is shared by all callers
 * and must be set to true before any filtering happens.
 */
package com.dortera.yst.core.security.util;

import com.dortera.yst.common.base.QBaseModel;
import com.dortera.yst.core.entity.QSecOrgBuTreedDO;
import com.dortera.yst.core.entity.QSecOrgEmpDO;
import com.dortera.yst.security.dto.SecurityOrgUserEmpBuDTO;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.vo.SysDataAuthVO;
import com.dortera.yst.system.vo.SysDataRoleAuthScope;
import com.dortera.yst.system.vo.SysDataRoleVO;
import com.google.common.collect.Lists;
import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.jpa.impl.JPAQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 数据权限表达式工具类
 */
public class DataAuthJpaUtil {

    private static final Logger log = LoggerFactory.getLogger(DataAuthJpaUtil.class);
    /**
     * Name of the HTTP request header whose value picks the route-specific advanced authority out
     * of each role's permission map.
     */
    private static final String ROUTE_KEY = "RouteKey";
    /**
     * Querydsl paths for the BU tree and employee tables, used only as join targets when code-path
     * matching replaces long id lists.
     */
    private static final QSecOrgBuTreedDO secOrgBuTreedDO = QSecOrgBuTreedDO.secOrgBuTreedDO;
    private static final QSecOrgEmpDO secOrgEmpDO = QSecOrgEmpDO.secOrgEmpDO;

    /**
     * Process-wide switch shared by every caller. While it is false, the three-argument preCheck
     * returns a match-all predicate, so no data filtering is applied. It is not volatile, so it is
     * best set once at startup.
     */
    private static boolean dataPermissionEnable = false;

    private DataAuthJpaUtil() {
    }

    /**
     * 当前用户数据权限默认过滤，此处默认过滤 BU,EMP,OU
     */
    public static <T> void dataAuthJpaFilter(JPAQuery<T> query, PathMetadata metadata) {
        // A null threshold means child BU and employee ids always go into IN lists and no
        // code-path join is added.
        dataAuthFilter(query, metadata, null);
    }

    /**
     * 当前用户数据权限默认过滤，此处默认过滤 BU,EMP,OU
     * @param threshold 超过该数量的id时改用code_path关联过滤
     */
    public static <T> void dataAuthJpaFilter(JPAQuery<T> query, PathMetadata metadata, int threshold) {
        dataAuthFilter(query, metadata, threshold);
    }

    /**
     * Applies the filter to the query in place rather than returning it, because the code-path
     * branch also has to add left joins to the same query.
     */
    private static <T> void dataAuthFilter(JPAQuery<T> query, PathMetadata metadata, Integer threshold) {
        GeneralUserDetails user = SecurityUtil.getUser();
        QBaseModel qBaseModel = new QBaseModel(metadata);

        // Read before preCheck because preCheck and sysDataRoleOperation both take it. It is null
        // outside a servlet request.
        final String route = getRequestSysDataRoute();
        // A non-null result settles the outcome (match everything or match nothing), so the role
        // scope is never computed.
        final Predicate predicate = preCheck(user, qBaseModel, route);
        if (predicate != null) {
            query.where(predicate);
            return;
        }

        // true selects calculateAuthScope, which keeps child ids and code paths apart so the
        // threshold check can choose between them.
        final AuthScope authScope = sysDataRoleOperation(user, route, true);
        buildCodePathPredicate(query, qBaseModel, user, authScope, threshold);
    }

    /**
     * 当前用户前端表单在此基础之上，配置codes进行修改（仅保留cteate_user_id，BU,EMP,OU相关过滤字段）
     */
    public static Predicate dataAuthJpaPredicate(PathMetadata metadata, BooleanExpression... expression) {
        GeneralUserDetails user = SecurityUtil.getUser();
        QBaseModel qBaseModel = new QBaseModel(metadata);

        final String route = getRequestSysDataRoute();
        final Predicate predicate = preCheck(user, qBaseModel, route);
        if (predicate != null) {
            return predicate;
        }

        // false selects the id-only calculateAuthIds, which merges self, child and customized ids
        // into plain sets. A returned predicate cannot carry a join, so code paths are not usable
        // here.
        final AuthScope authScope = sysDataRoleOperation(user, route, false);
        // The extra expressions are OR-ed in only when the scope yields at least one condition, so
        // they widen the visible rows rather than narrow them.
        return buildIdInPredicate(qBaseModel, user, authScope, expression);
    }

    /**
     * 当前用户前端表单在此基础之上，配置codes进行修改（仅保留cteate_user_id）
     */
    public static Predicate dataAuthJpaPredicate(PathMetadata metadata) {
        // Passes a null varargs array. generatePredicate checks it with ObjectUtils.isNotEmpty
        // before streaming, so no extra conditions are added.
        return dataAuthJpaPredicate(metadata, null);
    }

    /**
     * 当前用户前端表单在此基础之上，配置codes进行修改（不包含cteate_user_id过滤）
     */
    public static Predicate dataAuthJpaPredicateExcludeCreateUseId(PathMetadata metadata) {
        GeneralUserDetails user = SecurityUtil.getUser();
        QBaseModel qBaseModel = new QBaseModel(metadata);

        final String route = getRequestSysDataRoute();
        final Predicate predicate = preCheck(user, qBaseModel, route);
        if (predicate != null) {
            return predicate;
        }

        final AuthScope authScope = sysDataRoleOperation(user, route, false);
        // Resolves to the overload with the Boolean flag (true) and an empty expression array, so
        // the creator condition is left out of the OR.
        return buildIdInPredicate(qBaseModel, user, authScope, true);
    }

    /**
     * 白名单判断
     *
     * @param user       用户信息
     * @param qBaseModel jpa基础字段
     * @return 返回断言
     */
    private static Predicate preCheck(GeneralUserDetails user, QBaseModel qBaseModel, String route) {
        // id.isNotNull acts as a match-all predicate, and id.isNull as a match-nothing one, for
        // rows that always have an id. A null return means filtering should go on.
        if (!dataPermissionEnable) {
            return qBaseModel.id.isNotNull();
        }
        // With no logged-in user details, everything is visible, not nothing.
        if (user == null || user.getUser() == null) {
            return qBaseModel.id.isNotNull();
        }
        // A user who has no data roles gets the match-nothing predicate.
        if (CollectionUtils.isEmpty(user.getUser().getSysDataRoleVOS())) {
            return qBaseModel.id.isNull();
        }
        // Admin bypass applies only when the ADMIN whitelist entry is enabled and one of the
        // user's roles has the code equal to the enum constant's name.
        if (RoleWhiteListEnum.ADMIN.isEnable() &&
                user.getUser().getSysDataRoleVOS().stream().map(SysDataRoleVO::getCode).anyMatch(RoleWhiteListEnum.ADMIN.name()::equals)) {
            return qBaseModel.id.isNotNull();
        }
        return null;
    }

    /**
     * 构造基于code_path的过滤条件（BU、员工、法人）
     *
     * @param query      条件构造器
     * @param qBaseModel jpa基础字段
     * @param user       用户信息
     * @param authScope  权限范围
     * @param threshold  阈值
     * @param <T>        jpa查询类型
     */
    private static <T> void buildCodePathPredicate(JPAQuery<T> query, QBaseModel qBaseModel,
                                                   GeneralUserDetails user, AuthScope authScope, Integer threshold) {
        // All predicates collected here are OR-ed together. A row passes if it matches any one
        // dimension or was created by the user.
        List<Predicate> predicates = new ArrayList<>();

        // Bu权限
        Set<Long> buIds = new HashSet<>();
        Set<Long> empIds = new HashSet<>();
        // Direct (self) and customized BU ids always go into the IN list, even when children are
        // matched by code path.
        if (CollectionUtils.isNotEmpty(authScope.getBuIds())) {
            buIds.addAll(authScope.getBuIds());
        }
        if (CollectionUtils.isNotEmpty(authScope.getCustomizedBuIds())) {
            buIds.addAll(authScope.getCustomizedBuIds());
        }
        // calculateAuthScope fills child ids and code paths together, only when both are present,
        // so both being non-empty marks a SELF_CHILDES grant.
        if (CollectionUtils.isNotEmpty(authScope.getChildBuIds()) &&
                CollectionUtils.isNotEmpty(authScope.getBuCodePath())) {
            // Example: threshold 100, 3 direct ids and 120 child ids gives 123 > 100, so the
            // children are matched by code-path LIKE instead of being added to the IN list.
            if (threshold != null && buIds.size() + authScope.getChildBuIds().size() > threshold) {
                // The join is limited to the user's own BU tree, so each row's BU matches at most
                // the one node in that tree.
                final Long buTreeId = user.getSecurityOrgUserEmpBuDTO().getEmpBuTreeId();
                // A left join keeps rows whose BU has no node in that tree. Their codePath is
                // null, so the LIKE fails and only the other OR branches can admit them.
                query.leftJoin(secOrgBuTreedDO).on(secOrgBuTreedDO.buTreeId.eq(buTreeId)
                        .and(secOrgBuTreedDO.buId.eq(qBaseModel.secBuId)));
                // A prefix match on each granted path admits the node itself and every descendant
                // whose path starts with it.
                List<Predicate> codePathLike = authScope.getBuCodePath().stream()
                        .map(path -> secOrgBuTreedDO.codePath.like(path + "%")).collect(Collectors.toList());
                predicates.add(ExpressionUtils.anyOf(codePathLike));
            } else {
                // Below the threshold, the child ids are simply merged into the same IN set as the
                // direct and customized ids.
                buIds.addAll(authScope.getChildBuIds());
            }
        }
        if (CollectionUtils.isNotEmpty(buIds)) {
            predicates.add(qBaseModel.secBuId.in(buIds));
        }

        // 员工权限
        if (CollectionUtils.isNotEmpty(authScope.getEmpIds())) {
            empIds.addAll(authScope.getEmpIds());
        }
        if (CollectionUtils.isNotEmpty(authScope.getCustomizedEmpIds())) {
            empIds.addAll(authScope.getCustomizedEmpIds());
        }
        if (CollectionUtils.isNotEmpty(authScope.getChildEmpIds()) &&
                CollectionUtils.isNotEmpty(authScope.getEmpCodePath())) {

            // Same size rule as for BUs, counting direct, customized and child employee ids
            // together.
            if (threshold != null && empIds.size() + authScope.getChildEmpIds().size() > threshold) {
                // Joins each row's user id to the employee record so its code path can be
                // prefix-matched. Unlike the BU join, it has no tree restriction.
                query.leftJoin(secOrgEmpDO).on(secOrgEmpDO.id.eq(qBaseModel.secUserId));
                List<Predicate> codePathLike = authScope.getEmpCodePath().stream()
                        .map(path -> secOrgEmpDO.codePath.like(path + "%")).collect(Collectors.toList());
                predicates.add(ExpressionUtils.anyOf(codePathLike));
            } else {
                empIds.addAll(authScope.getChildEmpIds());
            }
        }
        // An OU grant or an employee grant alone does not exclude rows. Each dimension only adds
        // another way for a row to pass.
        if (CollectionUtils.isNotEmpty(empIds)) {
            predicates.add(qBaseModel.secUserId.in(empIds));
        }

        // 法人权限
        if (CollectionUtils.isNotEmpty(authScope.getOuIds())) {
            predicates.add(qBaseModel.secOuId.in(authScope.getOuIds()));
        }
        // When no dimension yielded a condition, for example because isAll or ALL scopes cleared
        // the sets, no where clause is added and the query stays unrestricted.
        if (CollectionUtils.isNotEmpty(predicates)) {
            // Rows created by the current user stay visible whatever the other dimensions allow.
            predicates.add(qBaseModel.createUserId.eq(user.getUser().getId()));
            query.where(ExpressionUtils.anyOf(predicates));
        }
    }

    /**
     * 获取过滤条件（基于此处选定的组织架构，员工，法人进行过滤）
     *
     * @param qBaseModel jpa基础字段
     * @param user       用户信息
     * @return 返回断言
     */
    private static Predicate buildIdInPredicate(QBaseModel qBaseModel, GeneralUserDetails user, AuthScope authScope) {
        // Passes false, which binds to the overload with the Boolean flag and an empty expression
        // array, so the creator condition is kept.
        return buildIdInPredicate(qBaseModel, user, authScope, false);
    }

    /**
     * 获取过滤条件（基于此处选定的组织架构，员工，法人进行过滤）
     *
     * @param qBaseModel jpa基础字段
     * @param user       用户信息
     * @return 返回断言
     */
    private static Predicate buildIdInPredicate(QBaseModel qBaseModel, GeneralUserDetails user, AuthScope authScope, BooleanExpression... expression) {
        // Keeps the creator condition (false) and forwards the caller's extra expressions
        // unchanged.
        return buildIdInPredicate(qBaseModel, user, authScope, false, expression);
    }

    /**
     * 获取过滤条件（基于此处选定的组织架构，员工，法人进行过滤）
     *
     * @param qBaseModel           jpa基础字段
     * @param user                 用户信息
     * @param authScope            权限范围
     * @param excludeCreateUserId  是否排除create_user_id查询（true 表是排除，false不排除）
     * @param expression           额外条件
     * @return 返回断言
     */
    private static Predicate buildIdInPredicate(QBaseModel qBaseModel, GeneralUserDetails user, AuthScope authScope,
                                                Boolean excludeCreateUserId, BooleanExpression... expression) {
        // Example: buIds {10,11} and ouIds {5} give secBuId in (10,11) OR secOuId in (5) OR
        // createUserId = current user id.
        List<Predicate> predicates = generatePredicate(qBaseModel, authScope, expression);
        if (CollectionUtils.isNotEmpty(predicates)) {
            if (!excludeCreateUserId) {
                predicates.add(qBaseModel.createUserId.eq(user.getUser().getId()));
            }
            return ExpressionUtils.anyOf(predicates);
        } else {
            // An empty scope means unrestricted access (an isAll grant or ALL scopes), so
            // everything is matched, never nothing.
            return qBaseModel.id.isNotNull();
        }
    }

    /**
     * 根据权限范围生成查询条件(集合为无怕为空)
     *
     * @param qBaseModel jpa基础字段
     * @param authScope  权限范围
     * @param expression 额外的查询条件
     * @return 返回断言
     */
    private static List<Predicate> generatePredicate(QBaseModel qBaseModel, AuthScope authScope,
                                                     BooleanExpression... expression) {
        // Only the merged id sets are read. The child and code-path sets are left empty by the
        // id-only calculation.
        Set<Long> buIds = authScope.getBuIds();
        Set<Long> userIds = authScope.getEmpIds();
        Set<Long> ouIds = authScope.getOuIds();
        List<Predicate> predicates = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(buIds)) {
            predicates.add(qBaseModel.secBuId.in(buIds));
        }
        if (CollectionUtils.isNotEmpty(userIds)) {
            predicates.add(qBaseModel.secUserId.in(userIds));
        }
        if (CollectionUtils.isNotEmpty(ouIds)) {
            predicates.add(qBaseModel.secOuId.in(ouIds));
        }
        // Extra expressions are ignored when the scope is empty, so they can never turn an
        // unrestricted result into a restricted one.
        if (ObjectUtils.isNotEmpty(predicates) && ObjectUtils.isNotEmpty(expression)) {
            // Null entries are dropped so a caller can pass optional conditions without null
            // checks.
            List<BooleanExpression> filterExpression = Arrays.stream(expression)
                    .filter(Objects::nonNull).collect(Collectors.toList());
            if (ObjectUtils.isNotEmpty(filterExpression)) {
                predicates.addAll(filterExpression);
            }
        }
        return predicates;
    }

    /**
     * Returns the OU ids granted to the current user. An empty list comes back both when preCheck
     * settles the outcome and when an isAll authority is found, so callers cannot tell
     * unrestricted from no access by the list alone.
     */
    public static List<Long> getOuId(PathMetadata metadata) {
        List<Long> ouId = Lists.newArrayList();
        GeneralUserDetails user = SecurityUtil.getUser();
        QBaseModel qBaseModel = new QBaseModel(metadata);

        final String route = getRequestSysDataRoute();
        // Calls the two-argument preCheck, which does not consult dataPermissionEnable, so OU ids
        // are computed even while filtering is switched off.
        final Predicate predicate = preCheck(user, qBaseModel);
        if (predicate != null) {
            return ouId;
        }

        // Resolves to the list-returning overload because only two arguments are passed.
        return sysDataRoleOperation(user, route);
    }

    /**
     * 白名单判断
     *
     * @param user       用户信息
     * @param qBaseModel jpa基础字段
     * @return 返回断言
     */
    private static Predicate preCheck(GeneralUserDetails user, QBaseModel qBaseModel) {
        // Same checks as the three-argument version, except that the global enable flag is not
        // read.
        if (user == null || user.getUser() == null) {
            return qBaseModel.id.isNotNull();
        }
        if (CollectionUtils.isEmpty(user.getUser().getSysDataRoleVOS())) {
            return qBaseModel.id.isNull();
        }
        if (RoleWhiteListEnum.ADMIN.isEnable() &&
                user.getUser().getSysDataRoleVOS().stream().map(SysDataRoleVO::getCode).anyMatch(RoleWhiteListEnum.ADMIN.name()::equals)) {
            return qBaseModel.id.isNotNull();
        }
        return null;
    }

    /**
     * 系统数据权限引用角色
     *
     * @param user 用户信息
     * @return 授权范围
     */
    private static List<Long> sysDataRoleOperation(GeneralUserDetails user, String route) {
        // Collects only OU grants. BU and employee settings are ignored on this path.
        final Set<SysDataRoleVO> sysDataRoleVos = user.getUser().getSysDataRoleVOS();
        final List<Long> ouIds = Lists.newArrayList();
        // A role contributes an advanced authority only when advanced mode is true and its map has
        // an entry for the request's route. Null entries are then discarded.
        List<SysDataAuthVO> advancedSysDataAuthVos = sysDataRoleVos.stream()
                .filter(vo -> vo.getAdvancedEnable() != null && vo.getAdvancedEnable()
                        && vo.getStringSysDataPermissionVOMap() != null
                        && vo.getStringSysDataPermissionVOMap().containsKey(route))
                .map(vo -> vo.getStringSysDataPermissionVOMap().get(route)).filter(Objects::nonNull)
                .collect(Collectors.toList());
        // Advanced authorities for the route replace the basic ones completely. If any role has
        // one, no role's basic authority is used.
        if (CollectionUtils.isNotEmpty(advancedSysDataAuthVos)) {
            calculateAuthIds(advancedSysDataAuthVos, ouIds);
        } else {
            List<SysDataAuthVO> basicSysDataAuthVos = sysDataRoleVos.stream().map(SysDataRoleVO::getSysDataAuthVO).filter(Objects::nonNull)
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(basicSysDataAuthVos)) {
                calculateAuthIds(basicSysDataAuthVos, ouIds);
            }
        }
        return ouIds;
    }

    /**
     * Merges OU grants from every authority into ouIds, in list order.
     */
    private static void calculateAuthIds(List<SysDataAuthVO> sysDataAuthVos, List<Long> ouIds) {
        for (SysDataAuthVO sysDataAuthVo : sysDataAuthVos) {
            // One isAll authority wipes the OU ids gathered so far and stops the loop, so later
            // authorities are never read and an empty list is returned.
            if (sysDataAuthVo.getIsAll() != null && sysDataAuthVo.getIsAll()) {
                ouIds.clear();
                break;
            }
            // OU ids count only when the authority enables OU filtering, and they accumulate as a
            // union across authorities.
            if (sysDataAuthVo.getOuAuthEnable() != null && sysDataAuthVo.getOuAuthEnable()
                    && CollectionUtils.isNotEmpty(sysDataAuthVo.getOuIdSet())) {
                ouIds.addAll(sysDataAuthVo.getOuIdSet());
            }
        }
    }

    /**
     * Picks advanced or basic authorities exactly as the list-returning overload does, then builds
     * a full AuthScope either in the code-path form or the id-only form.
     */
    private static AuthScope sysDataRoleOperation(GeneralUserDetails user, String route, boolean isCodePath) {
        final Set<SysDataRoleVO> sysDataRoleVos = user.getUser().getSysDataRoleVOS();
        SecurityOrgUserEmpBuDTO userEmpBuDto = user.getSecurityOrgUserEmpBuDTO();
        AuthScope authScope = new AuthScope();
        List<SysDataAuthVO> advancedSysDataAuthVos = sysDataRoleVos.stream()
                .filter(vo -> vo.getAdvancedEnable() != null && vo.getAdvancedEnable()
                        && vo.getStringSysDataPermissionVOMap() != null
                        && vo.getStringSysDataPermissionVOMap().containsKey(route))
                .map(vo -> vo.getStringSysDataPermissionVOMap().get(route)).filter(Objects::nonNull)
                .collect(Collectors.toList());
        // Only the one AuthScope instance is filled. The calculate methods install fresh sets on
        // it before looping.
        if (CollectionUtils.isNotEmpty(advancedSysDataAuthVos)) {
            if (isCodePath) {
                calculateAuthScope(userEmpBuDto, advancedSysDataAuthVos, authScope);
            } else {
                calculateAuthIds(userEmpBuDto, advancedSysDataAuthVos, authScope);
            }
        } else {
            // Roles without a basic authority are skipped. If none has one, the scope keeps its
            // default fields.
            List<SysDataAuthVO> basicSysDataAuthVos = sysDataRoleVos.stream().map(SysDataRoleVO::getSysDataAuthVO).filter(Objects::nonNull)
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(basicSysDataAuthVos)) {
                if (isCodePath) {
                    calculateAuthScope(userEmpBuDto, basicSysDataAuthVos, authScope);
                } else {
                    calculateAuthIds(userEmpBuDto, basicSysDataAuthVos, authScope);
                }
            }
        }
        return authScope;
    }

    /**
     * 使用id作为过滤条件
     *
     * @param userEmpBuDto  用户员工组织架构信息
     * @param sysDataAuthVos 数据权限信息
     * @param authScope     权限范围
     */
    private static void calculateAuthIds(SecurityOrgUserEmpBuDTO userEmpBuDto, List<SysDataAuthVO> sysDataAuthVos, AuthScope authScope) {
        // The flags make the merge depend on which scopes have been seen. ALL ends a dimension for
        // all later authorities, SELF_CHILDES blocks later SELF grants, and SELF is applied at
        // most once.
        boolean isAllBu = false;
        boolean isBuSelfChild = false;
        boolean isBuSelf = false;
        boolean isAllEmp = false;
        boolean isEmpSelfChild = false;
        boolean isEmpSelf = false;

        Set<Long> buIdSet = new HashSet<>();
        Set<Long> empIdSet = new HashSet<>();
        Set<Long> ouIdSet = new HashSet<>();
        // The sets are attached before the loop, so the clear() calls below empty the scope's own
        // sets.
        authScope.setBuIds(buIdSet);
        authScope.setEmpIds(empIdSet);
        authScope.setOuIds(ouIdSet);
        for (SysDataAuthVO sysDataAuthVo : sysDataAuthVos) {
            // Any isAll authority empties all three sets and returns, which callers read as
            // unrestricted access.
            if (sysDataAuthVo.getIsAll() != null && sysDataAuthVo.getIsAll()) {
                buIdSet.clear();
                empIdSet.clear();
                ouIdSet.clear();
                return;
            }
            if (!isAllBu && sysDataAuthVo.getBuAuthEnable() != null && sysDataAuthVo.getBuAuthEnable()) {
                if (sysDataAuthVo.getBuDataAuthScope() != null) {
                    // Scopes are compared by enum name, so any enum type whose constant names
                    // match these values works.
                    if (SysDataRoleAuthScope.ALL.name().equals(sysDataAuthVo.getBuDataAuthScope().name())) {
                        buIdSet.clear();
                        isAllBu = true;
                    } else if (!isBuSelfChild && SysDataRoleAuthScope.SELF_CHILDES.name().equals(sysDataAuthVo.getBuDataAuthScope().name())) {
                        // Example: authority A with SELF and customized {7} gives {3,7} when the
                        // user's own BU is 3. A later B with SELF_CHILDES adds the child BUs
                        // {3,4,5}, giving {3,4,5,7}.
                        isBuSelfChild = true;
                        if (CollectionUtils.isNotEmpty(userEmpBuDto.getChildEmpBuIds())) {
                            buIdSet.addAll(userEmpBuDto.getChildEmpBuIds());
                        }
                    } else if (!isBuSelfChild && !isBuSelf && SysDataRoleAuthScope.SELF.name().equals(sysDataAuthVo.getBuDataAuthScope().name())) {
                        // 本级权限
                        isBuSelf = true;
                        if (CollectionUtils.isNotEmpty(userEmpBuDto.getEmpBuIds())) {
                            buIdSet.addAll(userEmpBuDto.getEmpBuIds());
                        }
                    }
                }
                // After an ALL grant, customized ids are not added, so the BU set stays empty and
                // no BU condition is produced.
                if (!isAllBu) {
                    if (CollectionUtils.isNotEmpty(sysDataAuthVo.getBuIdSet())) {
                        buIdSet.addAll(sysDataAuthVo.getBuIdSet());
                    }
                }
            }
            // Employee scopes follow the same rules as BU scopes, using the user's employee id for
            // SELF and their child employee ids for SELF_CHILDES.
            if (!isAllEmp && sysDataAuthVo.getEmpAuthEnable() != null && sysDataAuthVo.getEmpAuthEnable()) {
                if (sysDataAuthVo.getUserDataAuthScope() != null) {
                    if (SysDataRoleAuthScope.ALL.name().equals(sysDataAuthVo.getUserDataAuthScope().name())) {
                        empIdSet.clear();
                        isAllEmp = true;
                    } else if (!isEmpSelfChild && SysDataRoleAuthScope.SELF_CHILDES.name().equals(sysDataAuthVo.getUserDataAuthScope().name())) {
                        isEmpSelfChild = true;
                        if (CollectionUtils.isNotEmpty(userEmpBuDto.getChildEmpIds())) {
                            empIdSet.addAll(userEmpBuDto.getChildEmpIds());
                        }
                    } else if (!isEmpSelfChild && !isEmpSelf && SysDataRoleAuthScope.SELF.name().equals(sysDataAuthVo.getUserDataAuthScope().name())) {
                        // 本级权限
                        isEmpSelf = true;
                        if (userEmpBuDto.getEmpId() != null) {
                            empIdSet.add(userEmpBuDto.getEmpId());
                        }
                    }
                }
                if (!isAllEmp) {
                    if (CollectionUtils.isNotEmpty(sysDataAuthVo.getUserIdSet())) {
                        empIdSet.addAll(sysDataAuthVo.getUserIdSet());
                    }
                }
            }
            // OU has no scope levels. Enabled OU ids are unioned across all authorities.
            if (sysDataAuthVo.getOuAuthEnable() != null && sysDataAuthVo.getOuAuthEnable()
                    && CollectionUtils.isNotEmpty(sysDataAuthVo.getOuIdSet())) {
                ouIdSet.addAll(sysDataAuthVo.getOuIdSet());
            }
        }
    }

    /**
     * 使用codePath作为最后的过滤条件
     *
     * @param userEmpBuDto   用户员工组织架构信息
     * @param sysDataAuthVos 数据权限信息
     * @param authScope      权限范围
     */
    private static void calculateAuthScope(SecurityOrgUserEmpBuDTO userEmpBuDto, List<SysDataAuthVO> sysDataAuthVos, AuthScope authScope) {
        // Same merge rules as calculateAuthIds, but it keeps self, child, code-path and customized
        // ids in separate sets so buildCodePathPredicate can choose between IN lists and code-path
        // joins.
        boolean isAllBu = false;
        boolean isBuSelfChild = false;
        boolean isBuSelf = false;
        boolean isAllEmp = false;
        boolean isEmpSelfChild = false;
        boolean isEmpSelf = false;

        // Bu权限
        Set<Long> buIdSet = new HashSet<>();
        Set<String> buCodePath = new HashSet<>();
        Set<Long> childBuIdSet = new HashSet<>();
        Set<Long> customizedBuIdSet = new HashSet<>();

        // 员工权限
        Set<Long> empIdSet = new HashSet<>();
        Set<String> empCodePath = new HashSet<>();
        Set<Long> childEmpIdSet = new HashSet<>();
        Set<Long> customizedEmpIdSet = new HashSet<>();

        // 法人
        Set<Long> ouIdSet = new HashSet<>();

        // The sets are installed before the loop, so an early return still leaves the scope
        // holding empty, non-null sets.
        authScope.setBuIds(buIdSet);
        authScope.setBuCodePath(buCodePath);
        authScope.setChildBuIds(childBuIdSet);
        authScope.setCustomizedBuIds(customizedBuIdSet);

        authScope.setEmpIds(empIdSet);
        authScope.setEmpCodePath(empCodePath);
        authScope.setChildEmpIds(childEmpIdSet);
        authScope.setCustomizedEmpIds(customizedEmpIdSet);

        authScope.setOuIds(ouIdSet);

        for (SysDataAuthVO sysDataAuthVo : sysDataAuthVos) {
            // isAll clears every set, which makes buildCodePathPredicate add no where clause at
            // all.
            if (sysDataAuthVo.getIsAll() != null && sysDataAuthVo.getIsAll()) {
                buIdSet.clear();
                buCodePath.clear();
                childBuIdSet.clear();
                customizedBuIdSet.clear();

                empIdSet.clear();
                empCodePath.clear();
                childEmpIdSet.clear();
                customizedEmpIdSet.clear();

                ouIdSet.clear();
                return;
            }
            if (!isAllBu && sysDataAuthVo.getBuAuthEnable() != null && sysDataAuthVo.getBuAuthEnable()) {
                if (sysDataAuthVo.getBuDataAuthScope() != null) {
                    // ALL clears the code paths and child ids too, so no join is added for this
                    // dimension.
                    if (SysDataRoleAuthScope.ALL.name().equals(sysDataAuthVo.getBuDataAuthScope().name())) {
                        buIdSet.clear();
                        buCodePath.clear();
                        childBuIdSet.clear();
                        customizedBuIdSet.clear();
                        isAllBu = true;
                    } else if (!isBuSelfChild && SysDataRoleAuthScope.SELF_CHILDES.name().equals(sysDataAuthVo.getBuDataAuthScope().name())) {
                        // The flag is set even when the user's code path or child ids are missing,
                        // so a later SELF grant is still skipped and nothing is added for this
                        // authority.
                        isBuSelfChild = true;
                        if (CollectionUtils.isNotEmpty(userEmpBuDto.getEmpBuCodePath())
                                && CollectionUtils.isNotEmpty(userEmpBuDto.getChildEmpBuIds())) {
                            // Drops SELF ids added by an earlier authority. Those BUs are assumed
                            // to fall under the user's own code path and child ids.
                            buIdSet.clear();
                            buCodePath.addAll(userEmpBuDto.getEmpBuCodePath());
                            childBuIdSet.addAll(userEmpBuDto.getChildEmpBuIds());
                        }
                    } else if (!isBuSelfChild && !isBuSelf && SysDataRoleAuthScope.SELF.name().equals(sysDataAuthVo.getBuDataAuthScope().name())) {
                        // 本级权限
                        isBuSelf = true;
                        if (CollectionUtils.isNotEmpty(userEmpBuDto.getEmpBuIds())) {
                            buIdSet.addAll(userEmpBuDto.getEmpBuIds());
                        }
                    }
                }
                // Customized ids go into their own set, which buildCodePathPredicate always keeps
                // in the IN list whatever the threshold.
                if (!isAllBu) {
                    if (CollectionUtils.isNotEmpty(sysDataAuthVo.getBuIdSet())) {
                        customizedBuIdSet.addAll(sysDataAuthVo.getBuIdSet());
                    }
                }
            }
            if (!isAllEmp && sysDataAuthVo.getEmpAuthEnable() != null && sysDataAuthVo.getEmpAuthEnable()) {
                if (sysDataAuthVo.getUserDataAuthScope() != null) {
                    if (SysDataRoleAuthScope.ALL.name().equals(sysDataAuthVo.getUserDataAuthScope().name())) {
                        empIdSet.clear();
                        empCodePath.clear();
                        childEmpIdSet.clear();
                        customizedEmpIdSet.clear();
                        isAllEmp = true;
                    } else if (!isEmpSelfChild && SysDataRoleAuthScope.SELF_CHILDES.name().equals(sysDataAuthVo.getUserDataAuthScope().name())) {
                        isEmpSelfChild = true;
                        // The employee side holds a single code-path string, while the BU side
                        // takes a collection of paths.
                        if (StringUtils.isNotBlank(userEmpBuDto.getEmpCodePath())
                                && CollectionUtils.isNotEmpty(userEmpBuDto.getChildEmpIds())) {
                            // As on the BU side, this drops any employee id added earlier by a
                            // SELF grant.
                            empIdSet.clear();
                            empCodePath.add(userEmpBuDto.getEmpCodePath());
                            childEmpIdSet.addAll(userEmpBuDto.getChildEmpIds());
                        }
                    } else if (!isEmpSelfChild && !isEmpSelf && SysDataRoleAuthScope.SELF.name().equals(sysDataAuthVo.getUserDataAuthScope().name())) {
                        // 本级权限
                        isEmpSelf = true;
                        if (userEmpBuDto.getEmpId() != null) {
                            empIdSet.add(userEmpBuDto.getEmpId());
                        }
                    }
                }
                if (!isAllEmp) {
                    if (CollectionUtils.isNotEmpty(sysDataAuthVo.getUserIdSet())) {
                        // Customized employee ids stay in their own set, so they are never
                        // replaced by code-path matching.
                        customizedEmpIdSet.addAll(sysDataAuthVo.getUserIdSet());
                    }
                }
            }
            // OU ids are unioned exactly as in calculateAuthIds.
            if (sysDataAuthVo.getOuAuthEnable() != null && sysDataAuthVo.getOuAuthEnable()
                    && CollectionUtils.isNotEmpty(sysDataAuthVo.getOuIdSet())) {
                ouIdSet.addAll(sysDataAuthVo.getOuIdSet());
            }
        }
    }

    /**
     * Returns null when there is no request bound to the current thread, such as in background
     * jobs. This assumes the bound attributes are servlet-based, since the cast would fail
     * otherwise.
     */
    private static String getRequestSysDataRoute() {
        if (RequestContextHolder.getRequestAttributes() == null) {
            return null;
        }
        HttpServletRequest request = ((ServletRequestAttributes)
                RequestContextHolder.getRequestAttributes()).getRequest();
        // A missing header also gives null, and then the route-specific lookup decides whether any
        // advanced authority is found.
        return request.getHeader(ROUTE_KEY);
    }

    /**
     * Lets other components use the same header name when building or forwarding requests.
     */
    public static String getROUTE_KEY() {
        return ROUTE_KEY;
    }

    public static boolean isDataPermissionEnable() {
        return dataPermissionEnable;
    }

    /**
     * Changes the behavior of every caller in the process. Methods that use the three-argument
     * preCheck stop filtering while this is false.
     */
    public static void setDataPermissionEnable(boolean dataPermissionEnable) {
        DataAuthJpaUtil.dataPermissionEnable = dataPermissionEnable;
    }
}
