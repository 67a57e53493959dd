/*
 * JPA entity for one row of common_org_bu_treed, a node of an organisation tree. pid links the
 * node to its parent row, level and sortNo place it, and codePath holds its "/"-separated code
 * path. buTreeId and buId tie it to a tree and an organisation. The indexes on pid and codePath
 * serve child lookups and path-based queries. Identity rests on the generated id alone, and the
 * setters return this so a row can be built in one chained expression.
 */
package com.dortera.yst.core.entity;

import com.dortera.yst.common.annotation.Comment;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "common_org_bu_treed",indexes = {
        @Index(name="idx_bu_tree_pid",columnList="pid"),
        @Index(name="idx_bu_tree_code_path",columnList = "codePath")
})
@org.hibernate.annotations.Table(appliesTo = "common_org_bu_treed", comment = "组织树明细")
@DynamicInsert
@DynamicUpdate
@ApiModel(value = "组织树明细", description = "组织树明细")
public class SecOrgBuTreedDO implements Serializable {

    private static final long serialVersionUID = 962273096140553301L;

    // Ids come from the IdGenerator strategy registered as el-id. ToStringSerializer writes the id
    // as a JSON string, so 64-bit values keep every digit in JavaScript clients, whose numbers are
    // exact only up to 2^53.
    @Id
    @GenericGenerator(name="el-id",
            strategy = "com.dortera.yst.core.provider.IdGenerator")
    @GeneratedValue(strategy = GenerationType.AUTO, generator="el-id")
    @JsonSerialize(using= ToStringSerializer.class)
    @ApiModelProperty( value="记录唯一ID")
    @Comment("记录唯一ID")
    @Column
    private Long id;

    /**
     * 上级ID
     */
    @ApiModelProperty( value="上级ID")
    @Comment("上级ID")
    @Column(length = 20)
    private Long pid=0L;

    /**
     * 排序号
     */
    @ApiModelProperty( value="排序号")
    @Comment("排序号")
    @Column(length = 10)
    private Integer sortNo;

    // Objects built in Java start at level 1, and at pid 0 as set above, unless a setter changes
    // them. The length attributes on these numeric columns have no effect, because JPA applies
    // length only to string columns.
    @ApiModelProperty( value="层级")
    @Comment("层级")
    @Column(length = 10)
    private Integer level=1;

    @ApiModelProperty( value="树型结构编号全路径，使用/隔离")
    @Comment("树型结构编号全路径，使用/隔离")
    @Column(length = 512)
    private String codePath;

    @ApiModelProperty( value="组织树ID")
    @Comment("组织树ID")
    @Column
    private Long buTreeId;

    @ApiModelProperty( value="组织ID")
    @Comment("组织ID")
    @Column
    private Long buId;

    @ApiModelProperty( value="组织编号")
    @Comment("记录唯一ID")
    @Column(length = 40)
    private String buCode;

    @ApiModelProperty( value="逻辑删除，0：未删除，1：已删除")
    @Comment("逻辑删除，0：未删除，1：已删除")
    @Column
    private Integer deleteFlag;


    // Two instances are equal only when both carry the same non-null id, so an unsaved object with
    // a null id equals nothing but itself.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SecOrgBuTreedDO)) return false;
        SecOrgBuTreedDO entity = (SecOrgBuTreedDO) o;
        return this.getId() != null && this.getId().equals(entity.getId());
    }

    // Hashes the id alone, which keeps it consistent with equals. With a null id, Objects.hash
    // gives 31, and the hash changes once an id is assigned, so an unsaved object should not sit
    // in a HashSet across its first save.
    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }

    public Long getId() {
        return id;
    }

    public Long getPid() {
        return pid;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public Integer getLevel() {
        return level;
    }

    public String getCodePath() {
        return codePath;
    }

    public Long getBuTreeId() {
        return buTreeId;
    }

    public Long getBuId() {
        return buId;
    }

    public String getBuCode() {
        return buCode;
    }

    public Integer getDeleteFlag() {
        return deleteFlag;
    }

    public SecOrgBuTreedDO setId(Long id) {
        this.id = id;
        return this;
    }

    public SecOrgBuTreedDO setPid(Long pid) {
        this.pid = pid;
        return this;
    }

    public SecOrgBuTreedDO setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
        return this;
    }

    public SecOrgBuTreedDO setLevel(Integer level) {
        this.level = level;
        return this;
    }

    public SecOrgBuTreedDO setCodePath(String codePath) {
        this.codePath = codePath;
        return this;
    }

    public SecOrgBuTreedDO setBuTreeId(Long buTreeId) {
        this.buTreeId = buTreeId;
        return this;
    }

    public SecOrgBuTreedDO setBuId(Long buId) {
        this.buId = buId;
        return this;
    }

    public SecOrgBuTreedDO setBuCode(String buCode) {
        this.buCode = buCode;
        return this;
    }

    public SecOrgBuTreedDO setDeleteFlag(Integer deleteFlag) {
        this.deleteFlag = deleteFlag;
        return this;
    }

    // Prints every column value. The entity has no mapped relations, so printing triggers no
    // further loads.
    @Override
    public String toString() {
        return "SecOrgBuTreedDO(" +
                "id=" + getId() +
                ", pid=" + getPid() +
                ", sortNo=" + getSortNo() +
                ", level=" + getLevel() +
                ", codePath=" + getCodePath() +
                ", buTreeId=" + getBuTreeId() +
                ", buId=" + getBuId() +
                ", buCode=" + getBuCode() +
                ", deleteFlag=" + getDeleteFlag() +
                ")";
    }
}
