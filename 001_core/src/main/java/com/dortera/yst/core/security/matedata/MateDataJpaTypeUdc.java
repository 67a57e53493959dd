/*
 * Builds QueryDSL data-permission predicates for UDC-typed fields by handing the in, equality and
 * contains requests to a fresh MateDataJpaTypeText, so UDC fields get the same conditions as text
 * fields; the between form gives no predicate.
 */
package com.dortera.yst.core.security.matedata;

import com.querydsl.core.types.Predicate;

/**
 * 数据权限Predicate，通过UDC；条件构造委托给文本类型处理
 */
public class MateDataJpaTypeUdc implements BaseMateDataJpaInterface {
    @Override
    public Predicate mateDataPredicateJpaIn(MateDataPredicateParam mateDataPredicateParam) {
        // A new text handler is made on each call, and this class keeps no state of its own.
        return new MateDataJpaTypeText().mateDataPredicateJpaIn(mateDataPredicateParam);
    }

    @Override
    public Predicate mateDataPredicateJpaEq(MateDataPredicateParam mateDataPredicateParam) {
        return new MateDataJpaTypeText().mateDataPredicateJpaEq(mateDataPredicateParam);
    }

    @Override
    public Predicate mateDataPredicateJpaContains(MateDataPredicateParam mateDataPredicateParam) {
        return new MateDataJpaTypeText().mateDataPredicateJpaContains(mateDataPredicateParam);
    }

    @Override
    @Deprecated
    public Predicate mateDataPredicateJpaBetween(MateDataPredicateParam mateDataPredicateParam) {
        return null;
    }
}
