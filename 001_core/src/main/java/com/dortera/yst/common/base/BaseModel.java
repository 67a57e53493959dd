/*
 * Mapped superclass that gives every subclass entity a generated id, a tenant column, audit
 * fields, a logical-delete flag and data-permission owner ids. The class-level Hibernate filter,
 * once enabled on a session with a tenant_id parameter, adds the tenant_id condition to queries on
 * subclass entities. Lombok @Data generates the accessors, and equals/hashCode over all fields.
 */
package com.dortera.yst.common.base;

import com.dortera.yst.common.annotation.Comment;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import lombok.Data;

import org.hibernate.annotations.Filter;
import org.hibernate.annotations.FilterDef;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.ParamDef;

/**
 * 实体基类: 主键、租户、审计与数据权限字段.
 * 租户过滤器 filterByTenantId 由 DataJpaFilterAop 按当前用户的租户开启, 作用于所有子类实体.
 * Hibernate binds the FilterDef here because it adds the mapped superclasses of every scanned
 * entity to the model, so only one subclass entity needs to be scanned.
 */
@MappedSuperclass
@FilterDef(name = "filterByTenantId", parameters = @ParamDef(name = "tenant_id", type = "long"))
@Filter(name = "filterByTenantId", condition = "tenant_id = :tenant_id")
@Data
public class BaseModel implements Serializable {

    /**
     * Fixed at 1; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Filled by the generator named el-id; JSON writes it as a string so JavaScript clients do not
     * lose precision on 64-bit values above 2^53.
     */
    @Id
    @GenericGenerator(name = "el-id",
            strategy = "com.dortera.yst.core.provider.IdGenerator")
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "el-id")
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(value = "记录唯一ID")
    @Comment("记录唯一ID")
    @Column(name = "id")
    private Long id;

    /**
     * The filter compares this column to :tenant_id, so a row whose tenant_id is null fails the
     * SQL equality and is hidden while the filter is on.
     */
    @ApiModelProperty(value = "租户ID")
    @Comment("租户ID")
    @Column(name = "tenant_id")
    private Long tenantId;

    @ApiModelProperty(value = "备注")
    @Comment("备注")
    @Column(name = "remark")
    private String remark;

    @ApiModelProperty(value = "创建人ID")
    @Comment("创建人ID")
    @Column(name = "create_user_id")
    private Long createUserId;

    @ApiModelProperty(value = "创建人")
    @Comment("创建人")
    @Column(name = "creator")
    private String creator;

    /**
     * Local time with no zone or offset.
     */
    @ApiModelProperty(value = "创建时间")
    @Comment("创建时间")
    @Column(name = "create_time")
    private LocalDateTime createTime;

    @ApiModelProperty(value = "最后修改人ID")
    @Comment("最后修改人ID")
    @Column(name = "modify_user_id")
    private Long modifyUserId;

    @ApiModelProperty(value = "最后修改人")
    @Comment("最后修改人")
    @Column(name = "updater")
    private String updater;

    @ApiModelProperty(value = "最后修改时间")
    @Comment("最后修改时间")
    @Column(name = "modify_time")
    private LocalDateTime modifyTime;

    // 0 means live and 1 logically deleted; BaseRepoProc treats only 0 as live, so new rows start
    // at 0.
    @ApiModelProperty(value = "逻辑删除，0：未删除，1：已删除")
    @Comment("逻辑删除，0：未删除，1：已删除")
    @Column(name = "delete_flag")
    private Integer deleteFlag = 0;

    @ApiModelProperty(value = "数据版本")
    @Comment("数据版本")
    @Column(name = "audit_data_version")
    private Integer auditDataVersion;

    @ApiModelProperty(value = "数据权限-所属组织ID")
    @Comment("数据权限-所属组织ID")
    @Column(name = "sec_bu_id")
    private Long secBuId;

    @ApiModelProperty(value = "数据权限-所属用户ID")
    @Comment("数据权限-所属用户ID")
    @Column(name = "sec_user_id")
    private Long secUserId;

    /**
     * Like secBuId and secUserId, it is a plain nullable column that this class never fills.
     */
    @ApiModelProperty(value = "数据权限-所属公司ID")
    @Comment("数据权限-所属公司ID")
    @Column(name = "sec_ou_id")
    private Long secOuId;
}
