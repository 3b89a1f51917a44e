package com.sq.sdk.cloudgame.bean;

/**
 * 服务端返回的 sdk 最新补丁版本（requestSdkLatestFixVersion 的 data）
 */
public class LastFixBean {
    private boolean globalPushFlag;
    private String channel;
    private String sdkVersion;
    private int sdkVersionCode;
    private boolean rollbackFixVersion;
    private String newSdkFixVersion;
    private int newSdkFixVersionCode;
    private String packageUrl;
    private String packageMd5;

    public boolean isGlobalPushFlag() {
        return globalPushFlag;
    }

    public String getChannel() {
        return channel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public int getSdkVersionCode() {
        return sdkVersionCode;
    }

    public boolean isRollbackFixVersion() {
        return rollbackFixVersion;
    }

    public String getNewSdkFixVersion() {
        return newSdkFixVersion;
    }

    public int getNewSdkFixVersionCode() {
        return newSdkFixVersionCode;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public String getPackageMd5() {
        return packageMd5;
    }
}
