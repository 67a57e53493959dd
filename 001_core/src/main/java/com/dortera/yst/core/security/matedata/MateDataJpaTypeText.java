package com.dortera.yst.core.security.matedata;

import cn.hutool.core.util.StrUtil;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.PathBuilder;
import com.querydsl.core.types.dsl.StringPath;

import java.util.List;

/**
 * Text field predicates. The field is fieldCode (snake case is turned into the camel-case
 * property name) on the entity path given by the param's metadata. When the metadata, field or
 * value is missing, the result is null, which adds no condition.
 */
public class MateDataJpaTypeText implements BaseMateDataJpaInterface {

    @Override
    public Predicate mateDataPredicateJpaIn(MateDataPredicateParam param) {
        StringPath field = field(param);
        if (field == null) {
            return null;
        }
        List<String> values = StrUtil.splitTrim(param.getFieldValue(), ',');
        return values.isEmpty() ? null : field.in(values);
    }

    @Override
    public Predicate mateDataPredicateJpaEq(MateDataPredicateParam param) {
        StringPath field = field(param);
        return field == null ? null : field.eq(param.getFieldValue());
    }

    @Override
    public Predicate mateDataPredicateJpaContains(MateDataPredicateParam param) {
        StringPath field = field(param);
        return field == null ? null : field.contains(param.getFieldValue());
    }

    @Override
    @Deprecated
    public Predicate mateDataPredicateJpaBetween(MateDataPredicateParam param) {
        return null;
    }

    private StringPath field(MateDataPredicateParam param) {
        if (param == null || param.getMetadata() == null || StrUtil.isBlank(param.getFieldCode())
                || param.getFieldValue() == null) {
            return null;
        }
        PathBuilder<Object> entity = new PathBuilder<>(Object.class, param.getMetadata());
        return entity.getString(StrUtil.toCamelCase(param.getFieldCode().trim()));
    }
}
