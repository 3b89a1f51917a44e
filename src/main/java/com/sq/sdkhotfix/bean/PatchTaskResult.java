/*
 * Collects what a patch request produced: the parameters it started from, the download task, the
 * paths of the zip file and its unpacked folder, and an exception. There is only the default
 * constructor, so every field is null until a setter or a direct assignment fills it. Readers must
 * expect nulls; for instance, finalException stays null when nothing recorded an error.
 */
package com.sq.sdkhotfix.bean;

import com.sq.sdkhotfix.download.DownloadTask;

/**
 * @description: 请求补丁回调参数
 */
public class PatchTaskResult {
    public PatchTaskParam getPatchBean;
    public DownloadTask downloadTask;
    public String zipFilePath;
    public String unZipDirPath;
    public Throwable finalException;

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public Throwable getFinalException() {
        return finalException;
    }

    public PatchTaskParam getGetPatchBean() {
        return getPatchBean;
    }

    public String getUnZipDirPath() {
        return unZipDirPath;
    }

    public String getZipFilePath() {
        return zipFilePath;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    public void setFinalException(Throwable finalException) {
        this.finalException = finalException;
    }

    /**
     * The accessors getGetPatchBean and setGetPatchBean take their names from the field
     * getPatchBean, which holds a PatchTaskParam.
     */
    public void setGetPatchBean(PatchTaskParam getPatchBean) {
        this.getPatchBean = getPatchBean;
    }

    public void setUnZipDirPath(String unZipDirPath) {
        this.unZipDirPath = unZipDirPath;
    }

    public void setZipFilePath(String zipFilePath) {
        this.zipFilePath = zipFilePath;
    }

    @Override
    public String toString() {
        return "PatchTaskResult{" +
                "getPatchBean=" + getPatchBean +
                ", downloadTask=" + downloadTask +
                ", zipFilePath='" + zipFilePath + '\'' +
                ", unZipDirPath='" + unZipDirPath + '\'' +
                ", finalException=" + finalException +
                '}';
    }
}
