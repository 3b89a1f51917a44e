/*
 * Downloads a hotfix patch archive and unpacks it into a per-config directory under the app's
 * files directory, reporting each stage to an OnGetPatchTaskListener. startPatchTask hands the
 * work to SUnionSdkUtils.execute; runPatchTask builds a DownloadTask whose listener, on success,
 * calls unzipPatch, which runs runUnzipTask. Before extracting, the current patch directory is
 * copied to a sibling "<configName>_tmp" backup; a failed extraction copies the backup back, and a
 * successful one deletes it. Results and errors are accumulated on one shared PatchTaskResult, and
 * the end-of-task callbacks are posted through DownloadDispatcher. Two further entry points unpack
 * an archive that is already on disk, with or without that backup and restore step.
 */
package com.sq.sdkhotfix.handler;

import com.sq.base.pub.SUnionSdkUtils;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.sq.sdkhotfix.bean.PatchTaskParam;
import com.sq.sdkhotfix.bean.PatchTaskResult;
import com.sq.sdkhotfix.download.DownloadTask;
import com.sq.sdkhotfix.listener.OnGetPatchTaskListener;
import com.sq.sdkhotfix.listener.OnUnZipTaskListener;

import java.io.File;
import java.net.MalformedURLException;

public class SUnionSdkUU {

    /**
     * Lazily filled by getInstance, but it is public and not final, so other code can also assign
     * it directly.
     */
    public static SUnionSdkUU instance;

    /**
     * Wraps another listener: every callback writes a log line under the "cp-sqSdkHotfix" tag and
     * then forwards the same arguments unchanged. A null delegate is allowed, and callbacks then
     * only log.
     */
    public static class PatchTaskListenerProxy implements OnGetPatchTaskListener {
        public OnGetPatchTaskListener delegate;

        public PatchTaskListenerProxy(OnGetPatchTaskListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onTaskStart(PatchTaskResult rs) {
            Log.d("cp-sqSdkHotfix", "onTaskStart");
            if (delegate != null) {
                delegate.onTaskStart(rs);
            }
        }

        @Override
        public void onDownloadStart(PatchTaskResult rs, DownloadTask task) {
            // The call task.getUrl() runs before the null check on the delegate, so this callback
            // needs a non-null task even when there is no delegate.
            SUnionSdkUtils.logInfo("cp-sqSdkHotfix", "onDownloadStart", task.getUrl());
            if (delegate != null) {
                delegate.onDownloadStart(rs, task);
            }
        }

        @Override
        public void onDownloadProgress(PatchTaskResult rs, DownloadTask task, int percent) {

            if (delegate != null) {
                delegate.onDownloadProgress(rs, task, percent);
            }
        }

        @Override
        public void onDownloadError(PatchTaskResult rs, DownloadTask task, Throwable e) {
            SUnionSdkUtils.logInfo("cp-sqSdkHotfix", "onDownloadError", task.getUrl(), e.getMessage(), "isFastDownload:", task.isFastDownloadByCheckSum());
            if (delegate != null) {
                delegate.onDownloadError(rs, task, e);
            }
        }

        @Override
        public void onDownloadFinish(PatchTaskResult rs, DownloadTask task, boolean isSuccess) {
            SUnionSdkUtils.logInfo("cp-sqSdkHotfix", "onDownloadFinish", task.getUrl(), isSuccess, "isFastDownload:", task.isFastDownloadByCheckSum());
            if (delegate != null) {
                delegate.onDownloadFinish(rs, task, isSuccess);
            }
        }

        @Override
        public void onUnZipStart(PatchTaskResult rs, String zipFilePath, String unZipPath) {
            SUnionSdkUtils.logInfo("cp-sqSdkHotfix", "onUnZipStart", zipFilePath, unZipPath);
            if (delegate != null) {
                delegate.onUnZipStart(rs, zipFilePath, unZipPath);
            }
        }

        @Override
        public void onUnzipFinish(PatchTaskResult rs, String zipFilePath, String unZipDirPath, Throwable e) {
            // A null throwable means the extraction succeeded. In that case the log lists the
            // names in the unzip directory, or null when the path is empty.
            if (e == null) {
                SUnionSdkUtils.logInfo("cp-sqSdkHotfix", "onUnzipFinish, sdk patch pkg unzip files：", (!TextUtils.isEmpty(unZipDirPath)) ? new File(unZipDirPath).list() : null);
            } else {
                SUnionSdkUtils.logInfo("cp-sqSdkHotfix", "onUnzipFinish", zipFilePath, unZipDirPath, e);
            }

            if (delegate != null) {
                delegate.onUnzipFinish(rs, zipFilePath, unZipDirPath, e);
            }
        }

        @Override
        public void onTaskEnd(PatchTaskResult rs) {

            SUnionSdkUtils.logInfo(new Object[]{"cp-sqSdkHotfix", "onTaskEnd end"});
            if (delegate != null) {
                delegate.onTaskEnd(rs);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot each create an instance. Every later call
     * returns the stored object.
     */
    public static synchronized SUnionSdkUU getInstance() {
        if (instance == null) {
            instance = new SUnionSdkUU();
        }
        return instance;
    }

    public final void startPatchTask(final Context context,
                                     final String configName,
                                     final PatchTaskParam getPatchParam,
                                     final OnGetPatchTaskListener listener) {
        try {
            // download task init
            com.sq.sdkhotfix.download.DownloadManager.getInstance();
            // Must run before the task: getBackupDir, verifyPatch and restorePatchDir read
            // appContext from this holder.
            HotFixContextHolder.getInstance().init(context);
            SUnionSdkUtils.execute(new Runnable() {
                @Override
                public void run() {
                    runPatchTask(getPatchParam, context, configName, listener);
                }
            });
        } catch (Exception e) {
            // Exceptions from setup are only printed. The listener gets no callback in this case.
            e.printStackTrace();
        }
    }

    private void runPatchTask(final PatchTaskParam getPatchParam,
                              final Context context,
                              final String configName,
                              final OnGetPatchTaskListener listener) {
        // One result object is shared by every later stage. The download callbacks, unzipPatch and
        // both notify methods read from and write to it.
        final PatchTaskResult result = new PatchTaskResult();
        Exception exception = null;
        try {
            result.setGetPatchBean(getPatchParam);
            // The task is built before the URL and MD5 checks, so createDownloadTask runs even
            // with an empty URL. Any exception it throws lands in the same catch block and ends
            // the task.
            final DownloadTask task = createDownloadTask(context, configName, getPatchParam, result, listener);
            if (listener != null) {
                listener.onTaskStart(result);
            }
            // Both checks run after onTaskStart, so a listener sees onTaskStart and then onTaskEnd
            // carrying the exception. If createDownloadTask throws instead, the listener gets only
            // onTaskEnd.
            if (TextUtils.isEmpty(getPatchParam.getDownloadUrl())) {
                throw new MalformedURLException("download patch url is empty!");
            }
            if (TextUtils.isEmpty(getPatchParam.getFileMd5())) {
                throw new IllegalArgumentException("download patch pkg md5 is empty!");
            }
            com.sq.sdkhotfix.download.DownloadManager.getInstance().startDownload(task);

        } catch (Exception e) {
            exception = e;
            e.printStackTrace();
        }

        // Only failures end the task here. On success the download listener's onResult drives the
        // next step, which is either extraction or notifyTaskEnd.
        if (exception != null) {
            result.setFinalException(exception);
            notifyTaskEnd(result, listener);
        }
    }

    /**
     * create patch pkg download task
     *
     * @param context
     * @param configName    config name
     * @param getPatchParam patch task param
     * @param result        patch task result
     * @param listener      patch task listener
     * @return DownloadTask
     */
    public final DownloadTask createDownloadTask(final Context context,
                                                 final String configName,
                                                 final PatchTaskParam getPatchParam,
                                                 final PatchTaskResult result,
                                                 final OnGetPatchTaskListener listener) {
        // The URL and MD5 come from the bean that runPatchTask stored on the result, while the
        // retry settings below come from getPatchParam. In the normal flow these are the same
        // object.
        PatchTaskParam getBean = result.getGetPatchBean();
        String downloadUrl = getBean.getDownloadUrl();
        String fileMD5 = getBean.getFileMd5();
        File patchFile = null;
        String downloadFileTag = URLUtil.guessFileName(downloadUrl, "", "");
        if (TextUtils.isEmpty(downloadFileTag)) {
            downloadFileTag = getBean.getFileMd5();
        }

        if (!TextUtils.isEmpty(null)) {
            patchFile = new File((String) null);
        } else {
            // Downloads are stored as <cacheDir>/sdk_patch_download/<name>. The directory is
            // created on first use.
            File cacheDir = context.getCacheDir();
            patchFile = new File(cacheDir, "sdk_patch_download");
            if (!patchFile.exists()) {
                patchFile.mkdirs();
            }
        }

        String patchDownloadFilePath = new File(patchFile,
                downloadFileTag).getAbsolutePath();

        // init download task
        final int retryCount = getPatchParam.getDownloadRetryCount();
        long tmp = getPatchParam.getDownloadRetryInterval();
        // A negative interval is clamped to zero, so -500 becomes 0 and 2000 stays 2000. The retry
        // count is passed through without a check.
        final long retryInterval = tmp > 0 ? tmp : 0;
        final String tmpFileMd5 = getBean.getFileMd5();
        // Bridges download events to the patch listener, attaching the shared result to each one.
        // onComplete and onCancel only log, and onResult decides how the task continues.
        com.sq.sdkhotfix.download.DownloadListener downloadListener = new com.sq.sdkhotfix.download.DownloadListener() {
            // download started
            @Override
            public void onStart(DownloadTask task) {
                if (listener != null) {
                    listener.onDownloadStart(result, task);
                }
            }

            // download progress
            @Override
            public void onProgress(DownloadTask task, int percent) {
                if (listener != null) {
                    listener.onDownloadProgress(result, task, percent);
                }
            }

            // download succeeded
            @Override
            public void onComplete(DownloadTask task) {
                SUnionSdkUtils.logInfo(new Object[]{"cp-sqSdkHotfix", "onSuccess: " + task.getUrl()});
            }

            // download failed
            @Override
            public void onError(DownloadTask task, Throwable error) {
                if (listener != null) {
                    listener.onDownloadError(result, task, error);
                }
            }

            // download cancelled
            @Override
            public void onCancel(DownloadTask task) {
                SUnionSdkUtils.logInfo(new Object[]{"cp-sqSdkHotfix", "onCancel: " + task.getUrl()});
            }

            // download finished
            @Override
            public void onResult(DownloadTask task, boolean success) {

                if (listener != null) {
                    listener.onDownloadFinish(result, task, success);
                }

                // A successful download moves on to extraction. A failed one records the task's
                // exception as the final exception and ends the whole task.
                if (success) {
                    unzipPatch(context, configName, result, listener);
                } else {
                    result.setFinalException(task.getException());
                    notifyTaskEnd(result, listener);
                }
            }
        };

        if (TextUtils.isEmpty(patchDownloadFilePath)) {
            String fileName = URLUtil.guessFileName(downloadUrl, "", "");
            File downloadDir = HotFixContextHolder.getInstance().appContext.getCacheDir();
            if (!downloadDir.exists()) {
                try {
                    downloadDir.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String downloadDirPath = downloadDir.getAbsoluteFile() + "/download";
            patchDownloadFilePath = new File(downloadDirPath, fileName).getAbsolutePath();
        }

        // The MD5 is used both as the first constructor argument and as the target checksum, so
        // the download is checked against the value given in the patch parameters.
        DownloadTask downloadTask = new DownloadTask(fileMD5, downloadUrl, patchDownloadFilePath, downloadListener);
        downloadTask.setRetryCount(retryCount);
        downloadTask.setSslVerify(true);
        downloadTask.setProxy(null);
        // Both the connect and read timeouts are 30,000 ms.
        downloadTask.setConnectTimeout(30 * 1000);
        downloadTask.setReadTimeout(30 * 1000);
        downloadTask.setHeaders(null);
        downloadTask.setSaveRecord(true);
        downloadTask.setTargetFileMd5(tmpFileMd5);
        downloadTask.setEnableFastDownload(true);

        DownloadTask.applyCheckSumFile(downloadTask, true);

        // retry interval
        downloadTask.setRetryInterval(retryInterval);
        // unzipPatch later reads this task back from the result to find the downloaded file's
        // path.
        result.setDownloadTask(downloadTask);
        return downloadTask;
    }

    /**
     * The onTaskEnd callback goes through DownloadDispatcher.post rather than being called from
     * the current thread.
     */
    public final void notifyTaskEnd(final PatchTaskResult result, final OnGetPatchTaskListener listener) {
        com.sq.sdkhotfix.download.DownloadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTaskEnd(result);
                }
            }
        });
    }

    public final void unzipPatch(final Context context, final String configName,
                                 final PatchTaskResult result,
                                 final OnGetPatchTaskListener listener) {
        try {

            DownloadTask downloadTask = result.getDownloadTask();
            // The downloaded archive is the file that gets unpacked, and it is extracted into
            // <filesDir>/<configName>.
            final String unZipFileFullPath = downloadTask.getTargetFilePath();
            final String unZipPath = getPatchFile(context, configName).getAbsolutePath();
            // Both paths are stored on the result before extraction starts, so notifyUnzipFinish
            // can report them even if extraction fails.
            result.setZipFilePath(unZipFileFullPath);
            result.setUnZipDirPath(unZipPath);
            SUnionSdkUtils.execute(new Runnable() {
                @Override
                public void run() {
                    runUnzipTask(listener, result, unZipFileFullPath, unZipPath, configName);
                }
            });
        } catch (Exception e) {
            // An exception at this point is only printed, and the listener then receives neither
            // onUnzipFinish nor onTaskEnd.
            e.printStackTrace();
        }

    }

    private void runUnzipTask(OnGetPatchTaskListener listener, PatchTaskResult result, String unZipFileFullPath, String unZipPath, String configName) {
        Exception exception = null;
        try {
            // execute start callback
            if (listener != null) {
                listener.onUnZipStart(result, unZipFileFullPath, unZipPath);
            }

            // verifyPatch is the backup step: it replaces the "_tmp" directory with a copy of the
            // current patch directory. Its return value is ignored, so the steps that follow run
            // even if the copy reports false.
            verifyPatch(configName);
            HotFixHandler.getInstance().cleanUpdate(configName);
            SUnionSdkUtils.unzip(unZipFileFullPath, unZipPath);
        } catch (Exception e) {
            exception = e;
            SUnionSdkUtils.logWarn("cp-sqSdkHotfix", "executeUnZipPatchPkgTask: ", e);
        }
        // The order matters: the backup must still exist when it is copied back after a failure.
        // It is deleted only after a successful extraction.
        if (exception != null) {
            restorePatchDir(configName);
        } else {
            cleanBackupPatchDir(configName);
        }
        if (exception != null) {
            result.setFinalException(exception);
        }
        notifyUnzipFinish(result, listener);
    }

    /**
     * Posts a single runnable that calls onUnzipFinish and then onTaskEnd, so the listener always
     * sees these two in that order, with the final exception that runUnzipTask set (null on
     * success).
     */
    public final void notifyUnzipFinish(final PatchTaskResult result, final OnGetPatchTaskListener listener) {
        com.sq.sdkhotfix.download.DownloadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUnzipFinish(result, result.getZipFilePath(),
                            result.getUnZipDirPath(),
                            result.getFinalException());
                    listener.onTaskEnd(result);
                }
            }
        });
    }

    /**
     * Unpacks an archive that is already on disk into the config's patch directory, with the same
     * backup and restore steps as the download flow. A null context or an empty configName is
     * reported through onUnZipError and nothing is started.
     */
    public void executeUnzip(final Context context, final String configName,
                             final String unZipFileFullPath,
                             final OnUnZipTaskListener listener) {
        if (context == null) {
            if (listener != null) {
                listener.onUnZipError("context is null");
            }
            SUnionSdkUtils.logError(new Object[]{"executeUnZipPatchPkgTask: context is null"});
            return;
        }

        if (TextUtils.isEmpty(configName)) {
            if (listener != null) {
                listener.onUnZipError("configName is Empty");
            }
            SUnionSdkUtils.logError(new Object[]{"executeUnZipPatchPkgTask: configName is Empty"});
            return;
        }

        try {
            // The target path is resolved before the work is queued, so a failure here reaches the
            // listener as onUnZipError instead of onUnzipFinish.
            final String unZipPath = getPatchFile(context, configName).getAbsolutePath();
            SUnionSdkUtils.execute(new Runnable() {
                @Override
                public void run() {
                    runUnZipPkg(listener, unZipFileFullPath, unZipPath, configName);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onUnZipError("executeUnZipPatchPkgTask: " + e.getMessage());
            }
        }
    }

    /** 把一个补丁包解压到指定目录（不经过补丁配置的备份与清理） */
    public void executeUnZipPatchPkgTask(Context context, final String zipFilePath, final String unZipPath,
                                         final OnUnZipTaskListener listener) {
        // This plain variant skips the backup, the cleanUpdate call and the restore. Its callbacks
        // are made directly from the executed runnable rather than being posted.
        if (context == null || TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(unZipPath)) {
            if (listener != null) {
                listener.onUnZipError("executeUnZipPatchPkgTask: context or path is empty");
            }
            return;
        }
        SUnionSdkUtils.execute(new Runnable() {
            @Override
            public void run() {
                Exception exception = null;
                if (listener != null) {
                    listener.onUnZipStart(zipFilePath, unZipPath);
                }
                try {
                    SUnionSdkUtils.unzip(zipFilePath, unZipPath);
                } catch (Exception e) {
                    exception = e;
                    SUnionSdkUtils.logWarn("cp-sqSdkHotfix", "executeUnZipPatchPkgTask: ", e);
                }
                if (listener != null) {
                    // The success flag is just whether extraction threw an exception.
                    listener.onUnzipFinish(zipFilePath, unZipPath, exception == null, exception);
                }
            }
        });
    }

    /**
     * Mirrors runUnzipTask but reports through OnUnZipTaskListener, calling it directly instead of
     * posting to DownloadDispatcher.
     */
    private void runUnZipPkg(OnUnZipTaskListener listener, String unZipFileFullPath, String unZipPath, String configName) {
        Exception exception = null;
        try {
            // execute start callback
            if (listener != null) {
                listener.onUnZipStart(unZipFileFullPath, unZipPath);
            }

            verifyPatch(configName);
            HotFixHandler.getInstance().cleanUpdate(configName);
            SUnionSdkUtils.unzip(unZipFileFullPath, unZipPath);

        } catch (Exception e) {
            exception = e;
            SUnionSdkUtils.logWarn("cp-sqSdkHotfix", "executeUnZipPatchPkgTask: ", e);
        }

        if (exception != null) {
            restorePatchDir(configName);
        } else {
            cleanBackupPatchDir(configName);
        }

        // execute finish method
        if (listener != null) {
            listener.onUnzipFinish(unZipFileFullPath,
                    unZipPath, exception == null,
                    exception);
        }
    }

    /**
     * Deletes any old backup, then copies the current patch directory to "<configName>_tmp". It
     * returns the copy's result, or false if an exception is thrown.
     */
    public final boolean verifyPatch(String configName) {
        try {
            File backupDir = getBackupDir(configName);
            com.sq.sdkhotfix.download.util.FileUtils.deleteDir(backupDir);
            return com.sq.sdkhotfix.download.util.FileUtils.copy(getPatchFile(HotFixContextHolder.getInstance().appContext,
                    configName), backupDir, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void restorePatchDir(final String configName) {

        try {
            File backupDir = getBackupDir(configName);

            // Copies the backup over the patch directory. The callback logs each source and target
            // pair and returns true for every one. Errors are only printed.
            com.sq.sdkhotfix.download.util.FileUtils.copy(backupDir, getPatchFile(HotFixContextHolder.getInstance().appContext,
                    configName), (file, file1) -> {
                SUnionSdkUtils.logInfo(new Object[]{"cp-sqSdkHotfix", "restorePatchDir onReplace: " + file.getAbsolutePath() + " -> " + file1.getAbsolutePath()});
                return true;
            });
            SUnionSdkUtils.logInfo(new Object[]{"cp-sqSdkHotfix", "restorePatchDir success"});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only after a successful extraction, when the pre-extraction copy is no longer needed.
     */
    public final void cleanBackupPatchDir(final String configName) {
        try {
            File backupDir = getBackupDir(configName);
            com.sq.sdkhotfix.download.util.FileUtils.deleteDir(backupDir);
            SUnionSdkUtils.logInfo(new Object[]{"cp-sqSdkHotfix", "cleanBackupPatchDir success: " + backupDir.getAbsolutePath()});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each config gets its own directory, <filesDir>/<configName>. For example, "game" maps to
     * filesDir/game.
     */
    public final File getPatchFile(Context context, String configName) {
        return new File(context.getFilesDir(), configName);
    }

    /**
     * The backup sits beside the patch directory with a "_tmp" suffix, so "game" maps to
     * filesDir/game_tmp. It uses the holder's appContext rather than a context parameter, so
     * HotFixContextHolder must be initialised first.
     */
    public final File getBackupDir(String configName) {
        return new File(getPatchFile(HotFixContextHolder.getInstance().appContext, configName).getAbsolutePath() +
                "_tmp");
    }
}
