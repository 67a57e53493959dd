/*
 * Spring Data repository for consume-fail-log entities keyed by a Long id, offering CRUD, paging
 * and Querydsl predicate queries through the two inherited interfaces.
 */
package com.dortera.yst.core.compensate.repo;

import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeFailLogDO;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.querydsl.QuerydslPredicateExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface SysRocketMqConsumeFailLogRepo extends JpaRepository<SysRocketMqConsumeFailLogDO, Long>, QuerydslPredicateExecutor<SysRocketMqConsumeFailLogDO> {
}
