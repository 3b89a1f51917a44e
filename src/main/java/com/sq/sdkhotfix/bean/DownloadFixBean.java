/*
 * Carries one patch record: where to fetch the patch package, its MD5, its version name and code,
 * the SDK build it targets, plus tenant, user, channel and two flags. Every field is public and
 * also has a getter and setter pair, so code may read or write it either way with the same effect.
 * Nothing is checked or defaulted, so strings start as null, numbers as zero and flags as false
 * until something assigns them.
 */
package com.sq.sdkhotfix.bean;

public class DownloadFixBean {
    /**
     * 配置ID
     */
    public long fkExtBizFileConfigId;
    /**
     * 补丁版本号
     */
    public String newSdkFixVersion;
    /**
     * 补丁版本code
     */
    public long newSdkFixVersionCode;
    /**
     * 补丁zip包的md5
     */
    public String packageMd5;
    /**
     * 补丁zip包文件地址
     */
    public String packageUrl;
    /**
     * 备注
     */
    public String remark;
    /**
     *补丁基于的sdk版本号
     */
    public String sdkVersion;
    /**
     * 补丁基于的sdk版本code
     */
    public long sdkVersionCode;
    /**
     * 租户ID
     */
    public long tenantId;
    /**
     * 是否是回滚的补丁
     */
    public boolean isRollbackFixVersion;
    /**
     * 用户ID
     */
    public String userId;
    /**
     *渠道
     */
    public String channel;
    /**
     * 是否是全量推送
     */
    public boolean isGlobalPushFlag;

    public String getChannel() {
        return channel;
    }

    public long getFkExtBizFileConfigId() {
        return fkExtBizFileConfigId;
    }

    public String getNewSdkFixVersion() {
        return newSdkFixVersion;
    }

    /**
     * Version codes here are long, while FixInfo keeps the matching codes as int, so moving a
     * value from this bean into a FixInfo needs a narrowing cast.
     */
    public long getNewSdkFixVersionCode() {
        return newSdkFixVersionCode;
    }

    public String getPackageMd5() {
        return packageMd5;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public String getRemark() {
        return remark;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public long getSdkVersionCode() {
        return sdkVersionCode;
    }

    public long getTenantId() {
        return tenantId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The getter has the same name as the field it returns; Java keeps method and field names
     * apart, so a call to isGlobalPushFlag() and a read of the field both compile.
     */
    public boolean isGlobalPushFlag() {
        return isGlobalPushFlag;
    }

    public boolean isRollbackFixVersion() {
        return isRollbackFixVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setFkExtBizFileConfigId(long fkExtBizFileConfigId) {
        this.fkExtBizFileConfigId = fkExtBizFileConfigId;
    }

    /**
     * The setters for the two flags drop the is prefix, so JavaBeans-style introspection sees the
     * properties as globalPushFlag and rollbackFixVersion rather than by their field names.
     */
    public void setGlobalPushFlag(boolean globalPushFlag) {
        isGlobalPushFlag = globalPushFlag;
    }

    public void setNewSdkFixVersion(String newSdkFixVersion) {
        this.newSdkFixVersion = newSdkFixVersion;
    }

    public void setNewSdkFixVersionCode(long newSdkFixVersionCode) {
        this.newSdkFixVersionCode = newSdkFixVersionCode;
    }

    public void setPackageMd5(String packageMd5) {
        this.packageMd5 = packageMd5;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRollbackFixVersion(boolean rollbackFixVersion) {
        isRollbackFixVersion = rollbackFixVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSdkVersionCode(long sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers and flags are not; a null string
        // prints as 'null', for example channel='null'.
        return "DownloadFixBean{" +
                "fkExtBizFileConfigId=" + fkExtBizFileConfigId +
                ", newSdkFixVersion='" + newSdkFixVersion + '\'' +
                ", newSdkFixVersionCode=" + newSdkFixVersionCode +
                ", packageMd5='" + packageMd5 + '\'' +
                ", packageUrl='" + packageUrl + '\'' +
                ", remark='" + remark + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", sdkVersionCode=" + sdkVersionCode +
                ", tenantId=" + tenantId +
                ", isRollbackFixVersion=" + isRollbackFixVersion +
                ", userId='" + userId + '\'' +
                ", channel='" + channel + '\'' +
                ", isGlobalPushFlag=" + isGlobalPushFlag +
                '}';
    }
}
