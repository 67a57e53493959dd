/*
 * A serializable value object that carries the logged-in user's id, account name and two lists of
 * BU ids: the BUs the user belongs to and the BUs granted to the user. Each setter returns the
 * same instance, so calls can be chained. equals, hashCode and toString all use all four fields,
 * so two objects with the same id but different lists are not equal.
 */
package com.dortera.yst.core.security.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel("当前登录用户信息")
public class SecUserVO implements Serializable {

    /**
     * The serialization id is fixed instead of computed from the class shape, and changing it
     * makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -9051845777171946530L;

    @ApiModelProperty("当前登录用户ID")
    Long userId;

    @ApiModelProperty("当前登录用户账号")
    String userName;

    @ApiModelProperty("当前登录用户隶属的BU ID集合")
    List<Long> selfBuIds;

    @ApiModelProperty("当前登录用户授权的BU ID集合")
    List<Long> grantedBuIds;

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public List<Long> getSelfBuIds() {
        return selfBuIds;
    }

    public List<Long> getGrantedBuIds() {
        return grantedBuIds;
    }

    public SecUserVO setUserId(Long userId) {
        this.userId = userId;
        return this;
    }

    public SecUserVO setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * The caller's list is stored as-is, so later changes to that list also change this object's
     * equals and hashCode results.
     */
    public SecUserVO setSelfBuIds(List<Long> selfBuIds) {
        this.selfBuIds = selfBuIds;
        return this;
    }

    public SecUserVO setGrantedBuIds(List<Long> grantedBuIds) {
        this.grantedBuIds = grantedBuIds;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SecUserVO)) return false;
        final SecUserVO other = (SecUserVO) o;
        // A subclass that overrides canEqual can refuse equality with a plain SecUserVO, which
        // keeps equals symmetric in both directions.
        if (!other.canEqual(this)) return false;
        final Object this$userId = this.getUserId();
        final Object other$userId = other.getUserId();
        // Two null ids count as equal, and a null id never equals a non-null one. The same null
        // handling applies to every field below.
        if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId)) return false;
        final Object this$userName = this.getUserName();
        final Object other$userName = other.getUserName();
        if (this$userName == null ? other$userName != null : !this$userName.equals(other$userName)) return false;
        final Object this$selfBuIds = this.getSelfBuIds();
        final Object other$selfBuIds = other.getSelfBuIds();
        // List.equals compares element by element and in order, so the same BU ids in a different
        // order are not equal.
        if (this$selfBuIds == null ? other$selfBuIds != null : !this$selfBuIds.equals(other$selfBuIds)) return false;
        final Object this$grantedBuIds = this.getGrantedBuIds();
        final Object other$grantedBuIds = other.getGrantedBuIds();
        if (this$grantedBuIds == null ? other$grantedBuIds != null : !this$grantedBuIds.equals(other$grantedBuIds))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof SecUserVO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $userId = this.getUserId();
        // Each field multiplies the running value by 59 and adds its hash, or 43 when null. With
        // all four fields null: 1*59+43=102, then 6061, then 357642, and 21100921 at the end.
        result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
        final Object $userName = this.getUserName();
        result = result * PRIME + ($userName == null ? 43 : $userName.hashCode());
        final Object $selfBuIds = this.getSelfBuIds();
        result = result * PRIME + ($selfBuIds == null ? 43 : $selfBuIds.hashCode());
        final Object $grantedBuIds = this.getGrantedBuIds();
        result = result * PRIME + ($grantedBuIds == null ? 43 : $grantedBuIds.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SecUserVO(userId=" + this.getUserId() + ", userName=" + this.getUserName() + ", selfBuIds=" + this.getSelfBuIds() + ", grantedBuIds=" + this.getGrantedBuIds() + ")";
    }
}
