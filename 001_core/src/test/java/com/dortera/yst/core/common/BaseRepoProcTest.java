/*
 * Checks the shared repository helper through its fail-log subclass. It covers lookups by one or
 * many ids, logical delete through the delete flag, and existence checks with and without deleted
 * rows or an excluded id. It also covers physical delete, paged queries and the predicate
 * builder's guard methods. Rows are keyed by a tag for each instance and roll back with each
 * test's transaction.
 */
package com.dortera.yst.core.common;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.common.base.PagingVO;
import com.dortera.yst.core.common.BaseRepoProc.PredicateBuilder;
import com.dortera.yst.core.compensate.model.entity.QSysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.model.vo.SysRocketMqConsumeFailLogVO;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeFailLogQueryParam;
import com.dortera.yst.core.compensate.repo.SysRocketMqConsumeFailLogRepo;
import com.dortera.yst.core.compensate.repo.SysRocketMqConsumeFailLogRepoProc;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class BaseRepoProcTest {

    /**
     * QueryDSL metamodel for the fail-log entity, used for paths and predicates.
     */
    static final QSysRocketMqConsumeFailLogDO Q = QSysRocketMqConsumeFailLogDO.sysRocketMqConsumeFailLogDO;

    @Autowired
    SysRocketMqConsumeFailLogRepoProc proc;

    @Autowired
    SysRocketMqConsumeFailLogRepo repo;

    final String tag = "brp" + System.nanoTime();

    /**
     * Flushes at once so the row is in the database before proc queries it.
     */
    Long save(String key) {
        SysRocketMqConsumeFailLogDO d = new SysRocketMqConsumeFailLogDO();
        d.setConsumerKey(tag + key);
        d.setConsumerGroup(tag);
        return repo.saveAndFlush(d).getId();
    }

    @Test
    void getExistsLogicalAndPhysicalDelete() {
        Long a = save("a");
        Long b = save("b");
        assertThat(proc.get(a).getConsumerKey()).isEqualTo(tag + "a");
        // A missing id such as -1 is skipped, leaving two rows instead of a failure.
        assertThat(proc.get(List.of(a, b, -1L))).hasSize(2);
        assertThat(proc.get(-1L)).isNull();

        // The logical delete keeps the row and sets deleteFlag to 1, as the next read shows.
        assertThat(proc.updateDeleteFlag(a)).isTrue();
        assertThat(proc.getValue(Q.deleteFlag, a)).isEqualTo(1);
        // By default the check still counts the logically deleted row.
        assertThat(proc.exists(tag + "a", Q.consumerKey)).isTrue();
        // With a excluded, no other row holds that key.
        assertThat(proc.exists(tag + "a", Q.consumerKey, a)).isFalse();
        // includeDeleted=false leaves out the logically deleted row
        assertThat(proc.exists(tag + "a", Q.consumerKey, false)).isFalse();
        assertThat(proc.exists(tag + "b", Q.consumerKey, false)).isTrue();

        // Physical delete removes the row, so the check by id then fails.
        assertThat(proc.delete(a)).isTrue();
        assertThat(proc.exists(a)).isFalse();
        assertThat(proc.delete(List.of(b))).isTrue();
    }

    @Test
    void queryByPageCountsAllAndPagesSortedRows() {
        save("a");
        save("b");
        save("c");
        SysRocketMqConsumeFailLogQueryParam param = new SysRocketMqConsumeFailLogQueryParam();
        param.setConsumerGroup(tag);
        // A blank key is expected to add no filter, as the total of 3 shows.
        param.setConsumerKey(" ");
        // Zero-based page 1 of size 2, sorted by key descending: page 0 holds c and b, so page 1
        // holds only a.
        PageRequest second = PageRequest.of(1, 2, Sort.by(Sort.Direction.DESC, "consumerKey"));
        PagingVO<SysRocketMqConsumeFailLogVO> page = proc.queryByPage(proc.select(param), second);
        assertThat(page.getTotal()).isEqualTo(3);
        assertThat(page.getRecords()).extracting(SysRocketMqConsumeFailLogVO::getConsumerKey).containsExactly(tag + "a");

        param.setConsumerGroup(tag + "none");
        page = proc.queryByPage(proc.select(param), second);
        assertThat(page.getRecords()).isEmpty();
    }

    @Test
    void predicateBuilderAndsOnlyTheGuardedConditions() {
        // andOnTrue with null and andOnNotNull with null are skipped; andOnFalse with false and
        // and with true are kept, giving id=2 and id=4.
        assertThat(PredicateBuilder.builder().andOnTrue(null, () -> Q.id.eq(1L)).andOnFalse(false, () -> Q.id.eq(2L))
                .andOnNotNull(null, () -> Q.id.eq(3L)).and(true, () -> Q.id.eq(4L)).build())
                .isEqualTo(Q.id.eq(2L).and(Q.id.eq(4L)));
        // Null counts as neither true nor false, and a builder with no conditions builds null.
        assertThat(PredicateBuilder.builder().andOnFalse(null, () -> Q.id.eq(1L)).build()).isNull();
    }
}
