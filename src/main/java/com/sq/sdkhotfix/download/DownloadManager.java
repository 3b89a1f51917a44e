/*
 * Keeps one shared manager that runs downloads on a thread pool, at most one per download tag.
 * startDownload looks the task's tag up in tasks and only registers and submits it if the tag is
 * new. A task whose tag is already present is logged and returned unstarted. mainHandler posts
 * work to the main thread.
 */
package com.sq.sdkhotfix.download;

import com.sq.base.pub.SUnionSdkUtils;
import android.os.Handler;
import android.os.Looper;

import com.sq.sdkhotfix.download.util.DownloadThreadPool;

import java.util.concurrent.ConcurrentHashMap;

/** 下载管理单例,管理多个download task下载 */
public class DownloadManager {
    public static DownloadManager instance;

    /** 下载任务集合, 以downloadTag为key */
    public ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    public DownloadDispatcher dispatcher = new DownloadDispatcher();
    public DownloadThreadPool threadPool = new DownloadThreadPool();
    public Handler mainHandler;

    /**
     * Lazily builds the shared manager; synchronized so that concurrent first calls create only
     * one instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public DownloadManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 提交下载任务到线程池, 相同downloadTag的任务已存在时忽略
     *
     * @return 传入的下载任务
     */
    public DownloadTask startDownload(final DownloadTask downloadTask) {
        if (downloadTask == null) {
            return null;
        } else {
            // Clears any error left by an earlier run, so the returned task reports only a failure
            // from this call.
            downloadTask.setException(null);
        }


        DownloadTask task = DownloadManager.getInstance().tasks.get(downloadTask.getDownloadTag());
        if (task == null) {
            // If execute throws, the error is stored on the task and printed, not rethrown; the
            // caller reads it from the returned task.
            try {
                tasks.put(downloadTask.getDownloadTag(), downloadTask);
                threadPool.execute(new DownloadTaskDelegate(downloadTask));
            } catch (Throwable e) {
                downloadTask.setException(e);
                e.printStackTrace();
            }
        } else if (task == downloadTask) {
            SUnionSdkUtils.logWarn("SUnionSdkRR", "ignore start download, because downloadTask is already on memory, taskTag:" + downloadTask.getDownloadTag());
        } else {
            SUnionSdkUtils.logWarn("SUnionSdkRR", "ignore start download, because this downloadTaskTag is exist:" + downloadTask.getDownloadTag());
        }

        return downloadTask;
    }
}
