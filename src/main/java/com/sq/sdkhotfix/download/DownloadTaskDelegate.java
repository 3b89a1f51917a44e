/*
 * Runs one DownloadTask on the download manager's thread pool. run first tries to reuse a file
 * recorded earlier with a matching MD5; otherwise executeWithRetry marks the start, fetches the
 * URL by HTTP GET following redirects, streams the body to the target file and verifies it by MD5
 * or size. Each step writes its outcome into the task's fields (status, sizes, exception, success
 * flag) before the matching event is posted through DownloadDispatcher, so listeners read the
 * state that caused the event. When saveRecord is set, the task is persisted to the hotfix
 * preferences at the start and on success. Retries run either immediately in a loop or by
 * resubmitting this runnable after retryInterval, and cancel stops a running transfer through the
 * cancelled flag.
 */
package com.sq.sdkhotfix.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sq.base.pub.SUnionSdkUtils;
import com.sq.sdkhotfix.download.exception.DownloadException;
import com.sq.sdkhotfix.download.exception.FileCantNotWriteException;
import com.sq.sdkhotfix.download.exception.HttpDownloadException;
import com.sq.sdkhotfix.download.exception.Md5NotMatchException;
import com.sq.sdkhotfix.download.util.DownloadThreadPool;
import com.sq.sdkhotfix.download.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTaskDelegate implements Runnable {
    /**
     * Set only by cancel and checked on every buffer in writeToFile, so a cancelled delegate stops
     * writing and skips verification.
     */
    public boolean cancelled;
    public DownloadTask task;
    /**
     * Assigned only in saveRecord when the task has saveRecord enabled; DownloadTask.remove uses
     * it to find the preferences key to delete.
     */
    DownloadRecord record;

    public DownloadTaskDelegate(DownloadTask task) {
        this.task = task;
    }

    /**
     * Resubmits this runnable, so run executes again, including the fast-reuse check and
     * beginDownload. If submission itself throws, the task is reported as failed and then
     * complete.
     */
    private void retryTask() {
        try {
            DownloadManager.getInstance().threadPool.execute(this);
        } catch (Exception e) {
            e.printStackTrace();
            task.setException(e);
            onError(task, e);
            notifyComplete(task);
        }
    }

    /**
     * The first attempt always starts with beginDownload; any exception from download or
     * verification becomes an error event rather than propagating.
     */
    public final void executeWithRetry() {
        int retryCount = task.getRetryCount();
        long retryInterval = task.getRetryInterval();
        try {
            beginDownload(task);
            download(task.getUrl(), 0);
        } catch (Exception e) {
            SUnionSdkUtils.logWarn("DownloadTaskDelegate", "executeDownloadTaskWithRetry error ", e);
            onError(task, e);
        }
        // With no retries configured, or after a first success, completion is signalled at once.
        if (retryCount <= 0 || task.isDownloadSuccess()) {
            notifyComplete(task);
            return;
        }
        // An immediate retry loop. For example, retryCount 2 allows up to three attempts in total,
        // ending early once downloadSuccess is true; completion is signalled once after the loop.
        if (retryInterval <= 0) {
            for (int i = 0; i < retryCount; i++) {
                try {
                    if (task.isDownloadSuccess()) {
                        break;
                    }
                    try {
                        download(task.getUrl(), 0);
                    } catch (Exception e) {
                        SUnionSdkUtils.logWarn("DownloadTaskDelegate", "executeDownloadTaskWithRetry error ", i, e);
                        onError(task, e);
                    }
                } catch (Exception e) {
                    onError(task, e);
                    break;
                }
            }
            notifyComplete(task);
            return;
        }

        // Delayed mode posts retryTask after retryInterval ms and lowers the count. For example,
        // retryCount 2 and interval 1000 gives a rerun after one second with count 1, then another
        // with count 0, where the check above ends it.
        if (task.getRetryCount() > 0 && !task.isDownloadSuccess()) {
            // Schedule the next attempt on the main looper after the retry interval
            Runnable runnable = this::retryTask;
            DownloadManager manager = DownloadManager.getInstance();
            // The shared main-looper handler is created lazily on first use.
            if (manager.mainHandler == null) {
                manager.mainHandler = new Handler(Looper.getMainLooper());
            }
            manager.mainHandler.postDelayed(runnable, retryInterval);
            task.setRetryCount(retryCount - 1);
        } else {
            SUnionSdkUtils.logInfo("DownloadTaskDelegate", "retry finish. retryCount <= 0");
            notifyComplete(task);
        }
    }

    /**
     * redirectCount starts at 0 and any value above 5 throws, so at most five redirects are
     * followed.
     */
    public final void download(String url, int redirectCount) throws Exception {
        if (redirectCount > 5) {
            throw new HttpDownloadException(301, "redirect count is too much, max then 5");
        }
        // targetFilePath must be non-empty here, since getTargetFile returns null for an empty
        // path.
        File targetFile = task.getTargetFile();
        File parent = targetFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // A missing file is created; an existing one must be a writable regular file, otherwise
        // FileCantNotWriteException is thrown before any network work.
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        } else {
            if (targetFile.isDirectory()) {
                throw new FileCantNotWriteException("targetFile is exists and it is a folder.");
            }
            if (!targetFile.canWrite()) {
                throw new FileCantNotWriteException(targetFile.getAbsolutePath() + " can't not write!");
            }
        }
        URL httpUrl = new URL(url);
        HttpURLConnection conn;
        if (task.getProxy() != null) {
            conn = (HttpURLConnection) httpUrl.openConnection(task.getProxy());
        } else {
            conn = (HttpURLConnection) httpUrl.openConnection();
        }
        conn.setRequestMethod("GET");
        Map<String, String> headers = task.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Header entries with an empty key or value are skipped instead of being sent.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    conn.addRequestProperty(key, value);
                }
            }
        }
        int readTimeout = task.getReadTimeout();
        if (readTimeout <= 0) {
            readTimeout = 30000;
        }
        int connectTimeout = task.getConnectTimeout();
        if (connectTimeout <= 0) {
            connectTimeout = 30000;
        }
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        try {
            int responseCode = conn.getResponseCode();
            // getContentLength gives -1 when the length is unknown; writeToFile later replaces a
            // non-positive total with the bytes actually written.
            task.setTotalSize(conn.getContentLength());
            if (responseCode == 200) {
                writeToFile(conn.getInputStream(), targetFile);
            } else if (responseCode == 301 || responseCode == 302 || 307 == responseCode || 308 == responseCode) {
                String location = conn.getHeaderField("Location");
                if (!TextUtils.isEmpty(location)) {
                    closeConnection(conn);
                    SUnionSdkUtils.logInfo("DownloadTaskDelegate", "download url redirect to：" + location);
                    download(location, redirectCount + 1);
                } else {
                    SUnionSdkUtils.logWarn("DownloadTaskDelegate", "redirect to " + location, ", but Location is empty!!!");
                    throw new HttpDownloadException(responseCode, "redirect to " + location + ", but Location is empty");
                }
            } else {
                // Any other status fails with the code and response message, which the retry logic
                // reports through onError.
                throw new HttpDownloadException(responseCode, conn.getResponseMessage());
            }
        } finally {
            closeConnection(conn);
        }
    }

    /**
     * Disconnects, then closes any obtainable streams. Every step swallows its exception, so this
     * can run from finally blocks without hiding the original error.
     */
    public final void closeConnection(HttpURLConnection conn) {
        try {
            conn.disconnect();
        } catch (Exception ignored) {
        }
        InputStream is = null;
        if (conn.getDoInput()) {
            try {
                is = conn.getInputStream();
            } catch (Exception e) {
                // getInputStream() may throw ioException
            }
        }
        OutputStream os = null;
        try {
            // Only GET is used in this class, so the output stream is normally skipped.
            if (!"GET".equalsIgnoreCase(conn.getRequestMethod())) {
                os = conn.getOutputStream();
            }
        } catch (Exception e) {
            // getOutputStream() may throw ioException
        }
        InputStream es = null;
        try {
            es = conn.getErrorStream();
        } catch (Exception e) {
        }
        try {
            StreamUtils.closeIO(is, os, es);
        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * Used by the fast-reuse path and itself run through DownloadDispatcher.post, so it dispatches
     * start, progress, finish and complete directly and in that order. The success flag is set
     * before finish so listeners see it.
     */
    private void postSuccess() {
        DownloadDispatcher dispatcher = DownloadManager.getInstance().dispatcher;
        dispatcher.dispatchStart(task);
        dispatcher.dispatchProgress(task);
        task.setDownloadSuccess(true);
        dispatcher.dispatchFinish(task);
        dispatcher.dispatchComplete(task);
    }


    /**
     * Streams the body in 8 KB chunks and truncates any earlier file content. The loop stops early
     * when status leaves DOWNLOADING or cancel was called, and then returns without FINISH or
     * verification.
     */
    public final void writeToFile(InputStream inputStream, File outFile) throws Exception {
        task.setStatus(DownloadStatus.DOWNLOADING);
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        int oldProgress = (int) task.getFraction();
        try {
            byte[] buffer = new byte[1024 * 8];
            int len = 0;
            int total = 0;
            bis = new BufferedInputStream(inputStream, buffer.length);
            fos = new FileOutputStream(outFile);
            while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
                if (DownloadStatus.DOWNLOADING != task.getStatus() || cancelled) {
                    break;
                }
                fos.write(buffer, 0, len);
                total += len;
                task.setCurrentSize(total);
                // A progress event fires only when the whole percentage changes; for 10000 bytes,
                // the first 8192-byte chunk gives 81 and the last gives 100.
                int newProgress = (int) (task.getFraction() * 100);
                if (newProgress != oldProgress) {
                    notifyProgress(task);
                    oldProgress = newProgress;
                }
            }
            fos.flush();
        } finally {
            StreamUtils.closeIO(fos, bis, inputStream);
        }
        if (DownloadStatus.DOWNLOADING != task.getStatus() || cancelled) {
            return;
        }
        task.setStatus(DownloadStatus.FINISH);
        // When the server sent no length, the total becomes the bytes written, so the size check
        // in verifyFile passes.
        if (task.getTotalSize() <= 0) {
            task.setTotalSize(task.getCurrentSize());
        }
        // Verification errors propagate to executeWithRetry, which reports them and may retry.
        verifyFile();
    }

    public final void notifyProgress(DownloadTask task) {
        // Resetting DOWNLOADING keeps the loop's status check passing while progress is reported.
        task.setStatus(DownloadStatus.DOWNLOADING);
        DownloadDispatcher.post(() -> DownloadManager.getInstance().dispatcher.dispatchProgress(task));
    }

    public final void notifyComplete(DownloadTask task) {
        // Marks FINISH whether or not the download succeeded, so listeners must read
        // downloadSuccess or the exception to tell the outcome.
        task.setStatus(DownloadStatus.FINISH);
        DownloadDispatcher.post(() -> {
            DownloadManager.getInstance().dispatcher.dispatchProgress(task);
            DownloadManager.getInstance().dispatcher.dispatchComplete(task);
        });
    }

    /**
     * A queued run is taken out of the pool's executor, and a running one stops at its next buffer
     * through the flag.
     */
    public void cancel() {
        cancelled = true;
        DownloadThreadPool executor = DownloadManager.getInstance().threadPool;
        executor.getExecutor().remove(this);
        onCancel(task);
    }

    /**
     * Exceptions carry codes 100 (no path), 1001 (file missing), 1002 (checksum mode without MD5)
     * and 1004 (size mismatch), or an Md5NotMatchException.
     */
    public final void verifyFile() throws Exception {
        String filePath = task.getTargetFilePath();
        if (TextUtils.isEmpty(filePath)) {
            throw new DownloadException(100, "targetFilePath is null or empty.");
        }
        File targetFile = new File(filePath);
        if (!targetFile.exists()) {
            throw new DownloadException(1001, "targetFile is not exists.");
        }

        String targetFileMd5 = task.getTargetFileMd5();
        // In checksum mode the file's MD5 must equal targetFileMd5, ignoring case.
        if (task.isCheckSumFile()) {
            if (TextUtils.isEmpty(targetFileMd5)) {
                throw new DownloadException(1002, "checkSumFile is true, but targetFileMd5 is null or empty.");
            }
            String tMd5 = SUnionSdkUtils.md5(targetFile);
            if (!targetFileMd5.equalsIgnoreCase(tMd5)) {
                throw new Md5NotMatchException(filePath, tMd5, targetFileMd5);
            }
            onSuccess(task);
        } else {
            long currentSize = task.getCurrentSize();
            long totalSize = task.getTotalSize();
            // Without checksum mode only sizes are compared, and only when a positive total is
            // known.
            if (totalSize > 0 && currentSize != totalSize) {
                throw new DownloadException(1004, "file size not match, currentSize = " + currentSize + ", totalSize = " + totalSize);
            }
            onSuccess(task);
        }
    }

    public final void onError(DownloadTask task, Throwable throwable) {
        // The exception and ERROR status are stored before posting, so the dispatched progress and
        // error callbacks see them.
        task.setException(throwable);
        task.setStatus(DownloadStatus.ERROR);
        DownloadDispatcher.post(() -> {
            DownloadManager.getInstance().dispatcher.dispatchProgress(task);
            DownloadManager.getInstance().dispatcher.dispatchError(task, task.getException());
        });
    }

    public final void beginDownload(DownloadTask task) {
        // Clears the success flag and exception from any earlier attempt, so a retried run starts
        // clean before the record is saved with START status.
        this.task.setDownloadSuccess(false);
        task.setStatus(DownloadStatus.START);
        task.setException(null);
        saveRecord();
        DownloadDispatcher.post(() -> DownloadManager.getInstance().dispatcher.dispatchStart(task));
    }

    public final void onSuccess(DownloadTask task) {
        this.task.setDownloadSuccess(true);
        this.task.setStatus(DownloadStatus.FINISH);
        // Saving again stores FINISH, the final sizes and the MD5, which a later tryFastDownload
        // needs in order to reuse this file.
        saveRecord();
        DownloadDispatcher.post(() -> DownloadManager.getInstance().dispatcher.dispatchFinish(task));
    }

    public final void onCancel(DownloadTask task) {
        task.setStatus(DownloadStatus.CANCEL);
        DownloadDispatcher.post(() -> {
            DownloadManager.getInstance().dispatcher.dispatchProgress(task);
            DownloadManager.getInstance().dispatcher.dispatchCancel(task);
        });
    }

    @Override
    public void run() {
        try {
            // A failure in the fast-reuse check is only printed, and the task falls back to a
            // normal download.
            if (tryFastDownload()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.fastDownloadByCheckSum = false;
        try {
            executeWithRetry();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reuses a previously recorded file when its MD5 still matches the record
    private boolean tryFastDownload() throws Exception {
        // Reuse requires the flag, a stored record under the tag, and a non-empty expected MD5 on
        // the task.
        if (!task.isEnableFastDownload()) {
            return false;
        }
        String downloadTag = task.getDownloadTag();
        DownloadRecord downloadRecord = DownloadRecord.fromJson(
                SUnionSdkUtils.getHotFixSp("lib_download_record").getString(downloadTag, null));
        if (downloadRecord != null) {
            String recordMd5 = downloadRecord.getTargetFileMd5();
            String fileMd5 = task.getTargetFileMd5();
            if (TextUtils.isEmpty(fileMd5)) {
                return false;
            }
            boolean md5Success = false;
            String targetFilePath = downloadRecord.getTargetFilePath();
            if (!TextUtils.isEmpty(targetFilePath)) {
                File file = new File(targetFilePath);
                if (file.exists()) {
                    if (!TextUtils.isEmpty(recordMd5)) {
                        // The stored MD5 must equal both the task's expected MD5 and the hash of
                        // the file now on disk.
                        md5Success = recordMd5.equalsIgnoreCase(fileMd5) && recordMd5.equalsIgnoreCase(SUnionSdkUtils.md5(file));
                    }
                }
            }
            if (md5Success) {
                task.fastDownloadByCheckSum = true;
                SUnionSdkUtils.logInfo("DownloadTaskDelegate", "downloadRecord exist and md5 match, post record to fastDownload=true");
                postFromRecord(downloadRecord);
                return true;
            }
        }
        return false;
    }

    public final void saveRecord() {
        // commit writes synchronously, so the record is on disk before the start or finish event
        // is posted.
        if (task.isSaveRecord()) {
            DownloadRecord downloadRecord = task;
            record = downloadRecord;
            String url = downloadRecord.getDownloadTag();
            SUnionSdkUtils.getHotFixSp("lib_download_record").edit().putString(url, DownloadRecord.toJson(downloadRecord)).commit();
        }
    }

    /**
     * When the stored total is missing, it is filled from the file length and saved back. The
     * record's path, sizes, MD5 and creation time are then copied onto the task, so targetFilePath
     * may change to the reused file.
     */
    public void postFromRecord(DownloadRecord downloadRecord) {
        SUnionSdkUtils.logInfo("DownloadTaskDelegate", "postFromLocalOnSuccessFinish source data:", DownloadRecord.toJson(task));
        if (downloadRecord.getTotalSize() <= 0) {
            downloadRecord.setTotalSize(new File(downloadRecord.getTargetFilePath()).length());
            downloadRecord.setCurrentSize(downloadRecord.getCurrentSize());
            SUnionSdkUtils.getHotFixSp("lib_download_record").edit().putString(downloadRecord.getDownloadTag(), DownloadRecord.toJson(downloadRecord)).commit();
        }

        task.setCreateTime(downloadRecord.getCreateTime());
        task.setStatus(DownloadStatus.FINISH);
        task.setCurrentSize(downloadRecord.getCurrentSize());
        task.setTargetFileMd5(downloadRecord.getTargetFileMd5());
        task.setTargetFilePath(downloadRecord.getTargetFilePath());
        task.setTotalSize(downloadRecord.getTotalSize());
        task.setException(null);
        SUnionSdkUtils.logInfo("DownloadTaskDelegate", "postFromLocalOnSuccessFinish source to record:", DownloadRecord.toJson(task));
        DownloadDispatcher.post(this::postSuccess);
    }
}
