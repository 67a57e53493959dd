package com.dortera.yst.core.entity;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * com.dortera.yst.core.entity.QSecOrgEmpDO is a Querydsl query type for SecOrgEmpDO
 */
public class QSecOrgEmpDO extends EntityPathBase<SecOrgEmpDO> {

    private static final long serialVersionUID = 1954279371L;

    /**
     * Shared default instance; its variable name is the query alias. Joining employees twice in
     * one query needs a second instance with another variable.
     */
    public static final QSecOrgEmpDO secOrgEmpDO = new QSecOrgEmpDO("secOrgEmpDO");

    /**
     * Each path name must match the field name in SecOrgEmpDO.
     */
    public final StringPath codePath = createString("codePath");

    public final NumberPath<Integer> deleteFlag = createNumber("deleteFlag", Integer.class);

    public final StringPath empCode = createString("empCode");

    public final StringPath empName = createString("empName");

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final NumberPath<Integer> level = createNumber("level", Integer.class);

    public final NumberPath<Long> pid = createNumber("pid", Long.class);

    public final NumberPath<Integer> sortNo = createNumber("sortNo", Integer.class);

    public final NumberPath<Long> userId = createNumber("userId", Long.class);

    public final StringPath userName = createString("userName");

    public QSecOrgEmpDO(String variable) {
        super(SecOrgEmpDO.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes type and metadata from an existing path, giving a typed alias for the same entity.
     */
    public QSecOrgEmpDO(Path<? extends SecOrgEmpDO> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSecOrgEmpDO(PathMetadata metadata) {
        super(SecOrgEmpDO.class, metadata);
    }

}
