/*
 * Describes one download request: the persisted record fields plus runtime options such as
 * checksum mode, fast reuse, timeouts, retries, proxy, headers and listener. The task owns a
 * DownloadTaskDelegate, created in the constructor, which does the network work and writes
 * progress, status and results back into this object. Cancel and remove act through that delegate,
 * and remove also deletes the stored record.
 */
package com.sq.sdkhotfix.download;

import com.sq.base.pub.SUnionSdkUtils;
import android.text.TextUtils;

import java.io.File;
import java.net.Proxy;
import java.util.Map;

public class DownloadTask extends DownloadRecord {
    /**
     * Reset to false by beginDownload and set to true by onSuccess or postSuccess; the retry logic
     * stops as soon as it is true.
     */
    public boolean downloadSuccess; // 下载是否完成

    /**
     * When true, verifyFile demands targetFileMd5 and checks the file's MD5; otherwise it only
     * compares sizes. checkDownloadOk reads the flag the other way round: when it is true,
     * checkDownloadOk relies on status and the success flag.
     */
    public boolean checkSumFile;    // 下载完成后的校验方式

    /**
     * When true, the delegate writes this task as JSON to the hotfix preferences at start and on
     * success.
     */
    public boolean saveRecord; // 是否保存下载记录

    /**
     * Lets the delegate skip the network when a stored record's file still matches targetFileMd5.
     */
    public boolean enableFastDownload; // 启用快速下载

    /**
     * Set to true by the delegate when a stored file was reused, and reset to false before a
     * normal download.
     */
    public boolean fastDownloadByCheckSum;

    public boolean sslVerify;

    /**
     * Milliseconds; the delegate substitutes 30000 for any value of zero or below.
     */
    public int connectTimeout = 30 * 1000; // 连接超时时间

    public int readTimeout = 30 * 1000; // 读超时时间

    /**
     * Extra attempts after the first. With a positive retryInterval, this count is decremented
     * each time a delayed retry is scheduled.
     */
    public int retryCount; // 错误重试次数

    /**
     * Milliseconds. Zero or less makes the delegate retry immediately in a loop; a positive value
     * reposts the run on the main looper after this delay.
     */
    public long retryInterval; // 重试时间间隔

    /**
     * Last failure stored by onError; beginDownload and postFromRecord clear it to null.
     */
    public Throwable exception; // 执行异常

    public DownloadListener listener;

    public Proxy proxy; // 网络代理

    public Map<String, String> headers;

    public DownloadTaskDelegate downloadTaskDelegate;

    /**
     * Starts in NONE status and stamps the creation time; the delegate is bound to this instance,
     * so each task has its own.
     */
    public DownloadTask(String downloadTag, String url, String targetFilePath, DownloadListener listener) {
        this.downloadTag = downloadTag;
        this.url = url;
        this.targetFilePath = targetFilePath;
        this.listener = listener;
        this.status = DownloadStatus.NONE;
        this.downloadTaskDelegate = new DownloadTaskDelegate(this);
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Sets the checksum mode and returns the same value, so the call can be used inside an
     * expression.
     */
    public static boolean applyCheckSumFile(DownloadTask task, boolean checkSumFile) {
        task.checkSumFile = checkSumFile;
        return checkSumFile;
    }

    /**
     * Sets the delegate's cancelled flag and dispatches a cancel event; a running transfer stops
     * at its next buffer.
     */
    public void cancel() {
        downloadTaskDelegate.cancel();
    }

    /**
     * 检查下载文件是否一致
     * 如果指定了checkSumFile，根据下载状态和是否下载成功判断
     * 否则校验下载文件md5与目标md5是否一致
     *
     * @return 文件是否一致
     */
    public boolean checkDownloadOk() {
        if (checkSumFile) {
            if (totalSize > 0 && totalSize == currentSize && new File(targetFilePath).length() == totalSize) {
                return status == DownloadStatus.FINISH && downloadSuccess;
            } else {
                return status == DownloadStatus.FINISH && downloadSuccess;
            }
        } else {
            // Without an expected MD5 the file cannot count as matching, so an empty value gives
            // false before any hashing.
            if (TextUtils.isEmpty(targetFileMd5)) return false;
            // A stored exception also makes the result false, even when the hash matches.
            return exception == null && targetFileMd5.equalsIgnoreCase(SUnionSdkUtils.md5(new File(targetFilePath)));
        }
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public DownloadTaskDelegate getDownloadTaskDelegate() {
        return downloadTaskDelegate;
    }

    public Throwable getException() {
        return exception;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public boolean isCheckSumFile() {
        return checkSumFile;
    }

    public boolean isDownloadSuccess() {
        return downloadSuccess;
    }

    public boolean isEnableFastDownload() {
        return enableFastDownload;
    }

    public boolean isFastDownloadByCheckSum() {
        return fastDownloadByCheckSum;
    }

    public boolean isSaveRecord() {
        return saveRecord;
    }

    public boolean isSslVerify() {
        return sslVerify;
    }

    /**
     * Cancels first, then removes the stored record. The delegate only holds a record after
     * saveRecord ran with saveRecord enabled, so without that nothing is deleted. Unlike
     * saveRecord's commit, apply writes asynchronously.
     */
    public void remove() {
        downloadTaskDelegate.cancel();
        DownloadRecord downloads = downloadTaskDelegate.record;
        if (downloads != null) {
            String downloadTag = downloads.getDownloadTag();
            if (!TextUtils.isEmpty(downloadTag)) {
                SUnionSdkUtils.getHotFixSp("lib_download_record").edit().remove(downloadTag).apply();
            }
        }
    }

    public void setCheckSumFile(boolean checkSumFile) {
        this.checkSumFile = checkSumFile;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setDownloadSuccess(boolean downloadSuccess) {
        this.downloadSuccess = downloadSuccess;
    }

    public void setEnableFastDownload(boolean enableFastDownload) {
        this.enableFastDownload = enableFastDownload;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Returns the value just stored, like applyCheckSumFile.
     */
    public long setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
        return retryInterval;
    }

    public void setSaveRecord(boolean saveRecord) {
        this.saveRecord = saveRecord;
    }

    public void setSslVerify(boolean sslVerify) {
        this.sslVerify = sslVerify;
    }
}
