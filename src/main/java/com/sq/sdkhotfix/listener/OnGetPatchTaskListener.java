package com.sq.sdkhotfix.listener;

import com.sq.sdkhotfix.bean.PatchTaskResult;
import com.sq.sdkhotfix.download.DownloadTask;

/**
 * 补丁下载与解压任务的回调
 */
public interface OnGetPatchTaskListener {

    void onTaskStart(PatchTaskResult rs);

    void onDownloadStart(PatchTaskResult rs, DownloadTask task);

    void onDownloadProgress(PatchTaskResult rs, DownloadTask task, int percent);

    void onDownloadError(PatchTaskResult rs, DownloadTask task, Throwable e);

    void onDownloadFinish(PatchTaskResult rs, DownloadTask task, boolean isSuccess);

    void onUnZipStart(PatchTaskResult rs, String zipFilePath, String unZipPath);

    void onUnzipFinish(PatchTaskResult rs, String zipFilePath, String unZipDirPath, Throwable e);

    void onTaskEnd(PatchTaskResult rs);
}
