/*
 * Groups the inputs for fetching one patch package: its download address, the expected MD5 of the
 * file, and how many times and how far apart to retry a failed download. The constructor fills all
 * four fields, and the setters or public fields may change them later. No value is checked, so a
 * negative retry count or a null URL is kept as is.
 */
package com.sq.sdkhotfix.bean;

/**
 * @description: 请求补丁入参定义
 */
public class PatchTaskParam {
    /** 补丁下载地址 */
    public String downloadUrl;
    /** 补丁包md5值 */
    public String fileMd5;
    /** 下载失败重试次数 */
    public int downloadRetryCount;
    /** 下载失败重试间隔 */
    public long downloadRetryInterval;

    public PatchTaskParam(String downloadUrl, String fileMd5, int downloadRetryCount,
                          long downloadRetryInterval) {
        this.downloadUrl = downloadUrl;
        this.fileMd5 = fileMd5;
        this.downloadRetryCount = downloadRetryCount;
        this.downloadRetryInterval = downloadRetryInterval;
    }

    public int getDownloadRetryCount() {
        return downloadRetryCount;
    }

    public long getDownloadRetryInterval() {
        return downloadRetryInterval;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setDownloadRetryCount(int downloadRetryCount) {
        this.downloadRetryCount = downloadRetryCount;
    }

    public void setDownloadRetryInterval(long downloadRetryInterval) {
        this.downloadRetryInterval = downloadRetryInterval;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    @Override
    public String toString() {
        // Prints the URL and MD5 in single quotes and the two retry numbers without quotes.
        return "PatchTaskParam{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", downloadRetryCount=" + downloadRetryCount +
                ", downloadRetryInterval=" + downloadRetryInterval +
                '}';
    }
}
