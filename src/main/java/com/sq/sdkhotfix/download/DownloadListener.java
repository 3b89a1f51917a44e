/*
 * Callback contract for a download task, covering start, percent progress, error, result,
 * completion and cancellation, each with the task concerned.
 */
package com.sq.sdkhotfix.download;

public interface DownloadListener {

    void onStart(DownloadTask task);

    void onComplete(DownloadTask task);

    void onProgress(DownloadTask task, int percent);

    void onError(DownloadTask task, Throwable ex);

    void onResult(DownloadTask task, boolean result);

    void onCancel(DownloadTask com);

}
