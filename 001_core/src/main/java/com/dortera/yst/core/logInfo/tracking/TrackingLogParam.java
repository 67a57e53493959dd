/*
 * Carries one tracking-log record: the log id, the owning app and module, the table, the operation
 * type, a creation date, detail and error text, and the user and login IP behind it. Code outside
 * this package builds instances only through the nested builder, because the all-field constructor
 * is package-private. The getters and setters keep each record mutable after it is built. It is
 * Serializable, so a record can be passed on or stored as a value.
 */
package com.dortera.yst.core.logInfo.tracking;

import java.io.Serializable;

public class TrackingLogParam implements Serializable {
    /**
     * Kept fixed so serialized records stay readable while the fields stay compatible; changing it
     * makes earlier serialized records fail to deserialize.
     */
    private static final long serialVersionUID = 430792020081838255L;
    // 操作记录id 日志唯一性的标识
    private String logID;

    // 操作记录对应的系统名称
    private String appName;
    /**
     * 隶属模块枚举code
     * {@link TrackingLogModule}
     */
    private String module;
    /**
     * 隶属模块枚举name
     * {@link TrackingLogModule}
     */
    private String moduleName;
    private String tableName;
    // 业务操作类型
    private TrackingLogEnum operationType;
    /**
     * Held as a plain String; no format is parsed or checked here, so writers and readers must
     * agree on one.
     */
    private String createDate;
    private String operationDetail;
    private String errorMsg;
    // 操作人姓名
    private String userName;
    // 操作人id
    private String userId;
    // 操作人登录ip
    private String loginIp;

    /**
     * Arguments map one-to-one onto fields in declaration order. Nothing is validated, so any of
     * them may be null.
     */
    TrackingLogParam(String logID, String appName,String module,String moduleName,
                     String tableName, TrackingLogEnum operationType, String createDate,
                     String operationDetail, String errorMsg, String userName, String userId,
                     String loginIp) {
        super();
        this.logID = logID;
        this.appName = appName;
        this.module = module;
        this.moduleName = moduleName;
        this.tableName = tableName;
        this.operationType = operationType;
        this.createDate = createDate;
        this.operationDetail = operationDetail;
        this.errorMsg = errorMsg;
        this.userName = userName;
        this.userId = userId;
        this.loginIp = loginIp;
    }

    /**
     * Each call returns a fresh builder in which every field is null until it is set.
     */
    public static TrackingLogParamBuilder builder() {
        return new TrackingLogParamBuilder();
    }

    public String getLogID() {
        return logID;
    }

    public void setLogID(String logID) {
        this.logID = logID;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public TrackingLogEnum getOperationType() {
        return operationType;
    }

    public void setOperationType(TrackingLogEnum operationType) {
        this.operationType = operationType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getOperationDetail() {
        return operationDetail;
    }

    public void setOperationDetail(String operationDetail) {
        this.operationDetail = operationDetail;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order. String values are wrapped in single quotes, so a
        // null field prints as 'null' and looks the same as the text "null"; operationType is
        // printed without quotes.
        return "TrackingLogGroup{" + "[logID='" + logID + '\'' + "], [appName='" + appName + '\''
                +"], [module='" + module + '\''+"], [moduleName='" + moduleName + '\''
                + "], [tableName='" + tableName + '\'' + "], [operationType=" + operationType
                + "], [createDate='" + createDate + '\'' + "], [operationDetail='"
                + operationDetail + '\'' + "], [errorMsg='" + errorMsg + '\'' + "], [userName='"
                + userName + '\'' + "], [userId='" + userId + '\'' + "], [loginIp='" + loginIp
                + "']}";
    }

    /**
     * Holds one plain field per record field. Each setter returns this so calls can be chained,
     * and build() copies the current values into a new record. There is no locking, so a builder
     * shared between threads needs external synchronization.
     */
    public static class TrackingLogParamBuilder {
        private String logID;
        private String appName;
        private String module;
        private String moduleName;
        private String tableName;
        private TrackingLogEnum operationType;
        private String createDate;
        private String operationDetail;
        private String errorMsg;
        private String userName;
        private String userId;
        private String loginIp;
        public TrackingLogParamBuilder() {
            super();
        }
        /**
         * Sets module and moduleName together from the enum's code and name, which keeps the pair
         * consistent; a null argument throws NullPointerException. A later call to module(...) or
         * moduleName(...) overwrites one half, because the last setter called wins.
         */
        public TrackingLogParamBuilder moduleEnum(TrackingLogModule logModule){
            this.module = logModule.getCode();
            this.moduleName = logModule.getName();
            return this;
        }

        public TrackingLogParamBuilder logID(String logID) {
            this.logID = logID;
            return this;
        }

        public TrackingLogParamBuilder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public TrackingLogParamBuilder tableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        public TrackingLogParamBuilder operationType(TrackingLogEnum operationType) {
            this.operationType = operationType;
            return this;
        }

        public TrackingLogParamBuilder createDate(String createDate) {
            this.createDate = createDate;
            return this;
        }

        public TrackingLogParamBuilder operationDetail(String operationDetail) {
            this.operationDetail = operationDetail;
            return this;
        }

        public TrackingLogParamBuilder errorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public TrackingLogParamBuilder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public TrackingLogParamBuilder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public TrackingLogParamBuilder loginIp(String loginIp) {
            this.loginIp = loginIp;
            return this;
        }

        /**
         * Each call creates a new, independent record from the current values, so one builder can
         * produce several records. Fields that were never set are passed as null.
         */
        public TrackingLogParam build() {
            return new TrackingLogParam(this.logID, this.appName, this.module,this.moduleName,
                   this.tableName, this.operationType, this.createDate, this.operationDetail,
                   this.errorMsg, this.userName, this.userId, this.loginIp);
        }

        /**
         * Unlike the record's own toString, prints values without quotes, so a null field shows as
         * plain null.
         */
        public String toString() {
            return "TrackingLogParam.TrackingLogParamBuilder(logID=" + this.logID + ", appName="
                    + this.appName + ", module="+this.module+", moduleName="+this.moduleName + ", tableName=" + this.tableName + ", operationType="
                    + this.operationType + ", createDate=" + this.createDate + ", operationDetail="
                    + this.operationDetail + ", errorMsg=" + this.errorMsg + ", userName="
                    + this.userName + ", userId=" + this.userId + ", loginIp=" + this.loginIp + ")";
        }

		/**
		 * Sets only the code and leaves moduleName as it was; call moduleName(...) too, or use
		 * moduleEnum(...), to keep the two matched.
		 */
		public TrackingLogParamBuilder module(String module) {
			this.module = module;
			return this;
		}

		public TrackingLogParamBuilder moduleName(String moduleName) {
			this.moduleName = moduleName;
			return this;
		}

    }
}
