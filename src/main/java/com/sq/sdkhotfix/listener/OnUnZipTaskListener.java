package com.sq.sdkhotfix.listener;

/**
 * 单独解压补丁包的回调
 */
public interface OnUnZipTaskListener {

    void onUnZipError(String msg);

    void onUnZipStart(String zipFilePath, String unZipPath);

    void onUnzipFinish(String zipFilePath, String unZipPath, boolean success, Exception e);
}
