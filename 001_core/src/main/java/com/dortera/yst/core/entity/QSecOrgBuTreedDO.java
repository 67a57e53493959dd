/*
 * Querydsl query type for SecOrgBuTreedDO. Each public path field names one entity property, so
 * predicates such as secOrgBuTreedDO.pid.eq(id) and orderings are type-checked and rendered as
 * JPQL against that entity. The shared static instance uses the alias secOrgBuTreedDO, and the
 * constructors create further aliases for joins or subqueries.
 */
package com.dortera.yst.core.entity;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * com.dortera.yst.core.entity.QSecOrgBuTreedDO is a Querydsl query type for SecOrgBuTreedDO
 */
public class QSecOrgBuTreedDO extends EntityPathBase<SecOrgBuTreedDO> {

    private static final long serialVersionUID = -1172403547L;

    /**
     * This is the default alias. When one query refers to the entity twice, it needs a second
     * instance built with another variable name, or both references mean the same rows.
     */
    public static final QSecOrgBuTreedDO secOrgBuTreedDO = new QSecOrgBuTreedDO("secOrgBuTreedDO");

    public final StringPath buCode = createString("buCode");

    public final NumberPath<Long> buId = createNumber("buId", Long.class);

    public final NumberPath<Long> buTreeId = createNumber("buTreeId", Long.class);

    public final StringPath codePath = createString("codePath");

    public final NumberPath<Integer> deleteFlag = createNumber("deleteFlag", Integer.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final NumberPath<Integer> level = createNumber("level", Integer.class);

    public final NumberPath<Long> pid = createNumber("pid", Long.class);

    public final NumberPath<Integer> sortNo = createNumber("sortNo", Integer.class);

    public QSecOrgBuTreedDO(String variable) {
        super(SecOrgBuTreedDO.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes the type and metadata of an existing path, so the new query type refers to that same
     * alias.
     */
    public QSecOrgBuTreedDO(Path<? extends SecOrgBuTreedDO> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSecOrgBuTreedDO(PathMetadata metadata) {
        super(SecOrgBuTreedDO.class, metadata);
    }

}
