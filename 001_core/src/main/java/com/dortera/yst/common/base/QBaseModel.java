package com.dortera.yst.common.base;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QBaseModel is a Querydsl query type for BaseModel
 */
public class QBaseModel extends EntityPathBase<BaseModel> {

    private static final long serialVersionUID = 1L;

    /**
     * Each path name must match the field name in BaseModel. Subclass Q-types reuse these paths
     * through their _super field.
     */
    public final NumberPath<Integer> auditDataVersion = createNumber("auditDataVersion", Integer.class);

    public final DateTimePath<java.time.LocalDateTime> createTime = createDateTime("createTime", java.time.LocalDateTime.class);

    public final NumberPath<Long> createUserId = createNumber("createUserId", Long.class);

    public final StringPath creator = createString("creator");

    public final NumberPath<Integer> deleteFlag = createNumber("deleteFlag", Integer.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final DateTimePath<java.time.LocalDateTime> modifyTime = createDateTime("modifyTime", java.time.LocalDateTime.class);

    public final NumberPath<Long> modifyUserId = createNumber("modifyUserId", Long.class);

    public final StringPath remark = createString("remark");

    public final NumberPath<Long> secBuId = createNumber("secBuId", Long.class);

    public final NumberPath<Long> secOuId = createNumber("secOuId", Long.class);

    public final NumberPath<Long> secUserId = createNumber("secUserId", Long.class);

    public final NumberPath<Long> tenantId = createNumber("tenantId", Long.class);

    public final StringPath updater = createString("updater");

    public QBaseModel(String variable) {
        super(BaseModel.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes both the type and the metadata from an existing path, so a subclass Q-type passing
     * itself shares its alias with these paths.
     */
    public QBaseModel(Path<? extends BaseModel> path) {
        super(path.getType(), path.getMetadata());
    }

    /**
     * Types the path as BaseModel and uses the caller's metadata as is, so the paths resolve
     * against whatever entity alias the metadata names.
     */
    public QBaseModel(PathMetadata metadata) {
        super(BaseModel.class, metadata);
    }

}
