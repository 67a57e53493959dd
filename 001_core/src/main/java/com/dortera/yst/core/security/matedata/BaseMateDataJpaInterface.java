package com.dortera.yst.core.security.matedata;

import com.querydsl.core.types.Predicate;

/**
 * Builds a Querydsl predicate on one field for one kind of metadata field.
 */
public interface BaseMateDataJpaInterface {

    /** The field is one of the comma-separated values. */
    Predicate mateDataPredicateJpaIn(MateDataPredicateParam mateDataPredicateParam);

    /** The field equals the value. */
    Predicate mateDataPredicateJpaEq(MateDataPredicateParam mateDataPredicateParam);

    /** The field contains the value. */
    Predicate mateDataPredicateJpaContains(MateDataPredicateParam mateDataPredicateParam);

    /** The field lies between two values. */
    Predicate mateDataPredicateJpaBetween(MateDataPredicateParam mateDataPredicateParam);
}
