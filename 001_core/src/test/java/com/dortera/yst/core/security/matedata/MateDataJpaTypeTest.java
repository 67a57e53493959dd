/*
 * Checks that the Text and Udc metadata types build the same QueryDSL predicates for a field named
 * in a MateDataPredicateParam. The test saves three rows under a random consumer group inside a
 * transaction that rolls back. visible runs each predicate together with a filter on that group,
 * so only these three rows count. It returns their keys with the group cut off, sorted and
 * comma-joined.
 */
package com.dortera.yst.core.security.matedata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dortera.yst.core.compensate.model.entity.QSysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.repo.SysRocketMqConsumeFailLogRepo;
import com.querydsl.core.types.Predicate;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.annotation.Transactional;

/**
 * Field predicates of both metadata types on the consumer key of rows that roll back.
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class MateDataJpaTypeTest {

    static final QSysRocketMqConsumeFailLogDO Q = QSysRocketMqConsumeFailLogDO.sysRocketMqConsumeFailLogDO;

    @Autowired
    JPAQueryFactory factory;
    @Autowired
    SysRocketMqConsumeFailLogRepo repo;

    /**
     * A random prefix such as "md-123-" keeps these rows apart from any others in the table;
     * visible strips it again.
     */
    final String group = "md-" + UUID.randomUUID().getMostSignificantBits() + "-";

    /**
     * Fills the param from the Q metadata, applies the chosen predicate builder and ANDs it with
     * the group filter. With rows x1 and y1 matching, the result is "x1,y1".
     */
    String visible(Function<MateDataPredicateParam, Predicate> type, String field, String value) {
        MateDataPredicateParam param = new MateDataPredicateParam();
        param.setMetadata(Q.getMetadata());
        param.setFieldCode(field);
        param.setFieldValue(value);
        return factory.select(Q.consumerKey).from(Q).where(Q.consumerGroup.eq(group), type.apply(param)).fetch()
                .stream().map(k -> k.substring(group.length())).sorted().collect(Collectors.joining(","));
    }

    @Test
    void textAndUdcBuildInEqAndContainsOnTheNamedField() {
        for (String name : List.of("x1", "x2", "y1")) {
            SysRocketMqConsumeFailLogDO row = new SysRocketMqConsumeFailLogDO();
            row.setConsumerGroup(group);
            row.setConsumerKey(group + name);
            repo.save(row);
        }
        for (BaseMateDataJpaInterface type : List.of(new MateDataJpaTypeText(), new MateDataJpaTypeUdc())) {
            // In takes a comma-separated list and tolerates the space after the comma. Here the
            // field is named in its column form, consumer_key.
            assertEquals("x1,y1", visible(type::mateDataPredicateJpaIn, "consumer_key", group + "x1, " + group + "y1"));
            assertEquals("x2", visible(type::mateDataPredicateJpaEq, "consumer_key", group + "x2"));
            // Contains matches the substring "x" in x1 and x2 but not in y1. The field is also
            // accepted in its property form, consumerKey.
            assertEquals("x1,x2", visible(type::mateDataPredicateJpaContains, "consumerKey", "x"));
            // A null value adds no restriction, so all three rows come back.
            assertEquals("x1,x2,y1", visible(type::mateDataPredicateJpaEq, "consumer_key", null));
        }
    }
}
