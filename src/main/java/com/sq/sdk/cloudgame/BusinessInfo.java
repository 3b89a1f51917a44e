/*
 * Plain mutable carrier of the caller's business parameters: environment, app credentials, server
 * token, primary, log and backup domains, and member and user ids. toString prints every field
 * except appKey, and each value is quoted, so a null shows as 'null'.
 */
package com.sq.sdk.cloudgame;

/**
 * 用于与调用方传递一些业务参数
 */
public final class BusinessInfo {
    public String env;

    public String appKey;
    public String appLicenseId;
    public String serverToken;

    public String domainName;
    public String elkDomainName; // elk日志域名
    public String proId;
    public String memId;

    public String bakTopDomainName; // 备用domain
    public String userId;

    @Override
    public String toString() {
        return "BusinessInfo{" +
                "env='" + env + '\'' +
                ", appLicenseId='" + appLicenseId + '\'' +
                ", serverToken='" + serverToken + '\'' +
                ", domainName='" + domainName + '\'' +
                ", elkDomainName='" + elkDomainName + '\'' +
                ", proId='" + proId + '\'' +
                ", memId='" + memId + '\'' +
                ", bakTopDomainName='" + bakTopDomainName + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
