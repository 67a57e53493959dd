/*
 * JPA entity for common_org_emp. Each row is an employee placed in a tree by pid, level, sortNo
 * and a "/"-separated codePath, and linked to a user account through userId and userName.
 * Hibernate's @Where filter hides logically deleted rows from entity loads and JPQL queries of
 * this type. DynamicInsert and DynamicUpdate limit the generated SQL to non-null or changed
 * columns. Equality rests on the generated id alone, and the setters return this for chaining.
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
import org.hibernate.annotations.Where;

@Entity
@Table(name = "common_org_emp",indexes = {
        @Index(name="idx_emp_pid",columnList="pid"),
        @Index(name="idx_emp_code_path",columnList = "codePath")
})
@org.hibernate.annotations.Table(appliesTo = "common_org_emp", comment = "员工")
@DynamicInsert
@DynamicUpdate
@Where(clause="delete_flag = 0 or delete_flag is null")
@ApiModel(value = "员工", description = "员工")
public class SecOrgEmpDO implements Serializable {

    private static final long serialVersionUID = -2626035008851252416L;

    // Uses the same el-id generator and string JSON form as the tree detail entity, so ids keep
    // all their digits in JavaScript clients.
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

    // The defaults of level 1 and pid 0 apply only to objects built in Java. Because they are
    // non-null, DynamicInsert includes them in the INSERT.
    @ApiModelProperty( value="层级")
    @Comment("层级")
    @Column(length = 10)
    private Integer level=1;

    @ApiModelProperty( value="树型结构编号全路径，使用/隔离")
    @Comment("树型结构编号全路径，使用/隔离")
    @Column(length = 512)
    private String codePath;

    // userId is a plain column rather than a mapped relation, so loading an employee does not load
    // a user object.
    @ApiModelProperty( value="用户id")
    @Comment("用户id")
    @Column
    private Long userId;

    @ApiModelProperty( value="用户名")
    @Comment("用户名")
    @Column(length = 40)
    private String userName;

    @ApiModelProperty( value="雇员编号")
    @Comment("雇员编号")
    @Column(length = 40)
    private String empCode;

    @ApiModelProperty( value="雇员姓名")
    @Comment("雇员姓名")
    @Column(length = 40)
    private String empName;

    @ApiModelProperty( value="逻辑删除，0：未删除，1：已删除")
    @Comment("逻辑删除，0：未删除，1：已删除")
    @Column
    private Integer deleteFlag;


    // Equal only when both ids are non-null and the same, so an unsaved object equals only itself.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SecOrgEmpDO)) return false;
        SecOrgEmpDO entity = (SecOrgEmpDO) o;
        return this.getId() != null && this.getId().equals(entity.getId());
    }

    // Hashes the id only. For a null id the result is 31, so the value shifts once the first save
    // assigns an id.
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

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmpCode() {
        return empCode;
    }

    public String getEmpName() {
        return empName;
    }

    public Integer getDeleteFlag() {
        return deleteFlag;
    }

    public SecOrgEmpDO setId(Long id) {
        this.id = id;
        return this;
    }

    public SecOrgEmpDO setPid(Long pid) {
        this.pid = pid;
        return this;
    }

    public SecOrgEmpDO setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
        return this;
    }

    public SecOrgEmpDO setLevel(Integer level) {
        this.level = level;
        return this;
    }

    public SecOrgEmpDO setCodePath(String codePath) {
        this.codePath = codePath;
        return this;
    }

    public SecOrgEmpDO setUserId(Long userId) {
        this.userId = userId;
        return this;
    }

    public SecOrgEmpDO setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public SecOrgEmpDO setEmpCode(String empCode) {
        this.empCode = empCode;
        return this;
    }

    public SecOrgEmpDO setEmpName(String empName) {
        this.empName = empName;
        return this;
    }

    public SecOrgEmpDO setDeleteFlag(Integer deleteFlag) {
        this.deleteFlag = deleteFlag;
        return this;
    }

    // Prints all columns, including deleteFlag. Rows hidden by the @Where filter are never loaded,
    // so they never reach this method.
    @Override
    public String toString() {
        return "SecOrgEmpDO(" +
                "id=" + getId() +
                ", pid=" + getPid() +
                ", sortNo=" + getSortNo() +
                ", level=" + getLevel() +
                ", codePath=" + getCodePath() +
                ", userId=" + getUserId() +
                ", userName=" + getUserName() +
                ", empCode=" + getEmpCode() +
                ", empName=" + getEmpName() +
                ", deleteFlag=" + getDeleteFlag() +
                ")";
    }
}
