/*
 * Fans download lifecycle events for a DownloadTask out to a shared list of listeners and then to
 * the task's own listener. Each dispatch method follows the same order: return on a null task,
 * update the task's status where it applies, notify shared listeners while pruning null entries,
 * then notify the task's listener. The static post helper runs work on the main thread, either
 * inline or through a handler cached on the DownloadManager singleton. dispatchComplete also drops
 * the finished task from the manager's task map.
 */
package com.sq.sdkhotfix.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadDispatcher {

    /**
     * Shared listeners are notified before each task's own listener; null entries are removed
     * during dispatch, not when they are added.
     */
    public List<DownloadListener> listeners;

    public DownloadDispatcher() {
        this.listeners = new ArrayList<>();
    }

    /**
     * Runs the runnable inline when already on the main thread, so it executes before the caller
     * continues; otherwise queues it on the main looper behind any work already queued there.
     */
    public static void post(Runnable runnable) {
        boolean main = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (main) {
            runnable.run();
        } else {
            DownloadManager manager = DownloadManager.getInstance();
            // The handler is created on the first off-main call and cached on the manager, so
            // later posts reuse it.
            if (manager.mainHandler == null) {
                manager.mainHandler = new Handler(Looper.getMainLooper());
            }
            manager.mainHandler.post(runnable);
        }
    }

    public void dispatchStart(DownloadTask information) {
        if (information == null) {
            return;
        }
        if (information.getStatus() != DownloadStatus.DOWNLOADING) { // posted late: the download thread may be writing already
            information.setStatus(DownloadStatus.START);
        }
        // Iterator.remove lets null entries be dropped mid-loop without a
        // ConcurrentModificationException.
        Iterator<DownloadListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            DownloadListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onStart(information);
        }
        // The task's own listener always runs last, after every shared listener.
        DownloadListener listener = information.getListener();
        if (listener != null) {
            listener.onStart(information);
        }
    }

    public void dispatchFinish(DownloadTask information) {
        if (information == null) {
            return;
        }
        // Status is set before any callback, so listeners that read getStatus already see FINISH.
        information.setStatus(DownloadStatus.FINISH);
        Iterator<DownloadListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            DownloadListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onComplete(information);
        }
        DownloadListener listener = information.getListener();
        if (listener != null) {
            listener.onComplete(information);
        }
    }

    public void dispatchProgress(DownloadTask information) {
        if (information == null) {
            return;
        }
        // The fraction is scaled and truncated, not rounded: 0.456 gives 45, 0.999 gives 99, and
        // only 1.0 gives 100.
        int progress = (int) (information.getFraction() * 100);
        Iterator<DownloadListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            DownloadListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onProgress(information, progress);
        }
        DownloadListener listener = information.getListener();
        if (listener != null) {
            listener.onProgress(information, progress);
        }
    }

    void dispatchError(DownloadTask information, Throwable throwable) {
        if (information == null) {
            return;
        }
        information.setStatus(DownloadStatus.ERROR);
        Iterator<DownloadListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            DownloadListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onError(information, information.getException());
        }
        DownloadListener listener = information.getListener();
        if (listener != null) {
            listener.onError(information, information.getException());
        }
    }

    void dispatchCancel(DownloadTask information) {
        if (information == null) {
            return;
        }
        // CANCEL is written regardless of the task's current status.
        information.setStatus(DownloadStatus.CANCEL);
        Iterator<DownloadListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            DownloadListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onCancel(information);
        }
        DownloadListener listener = information.getListener();
        if (listener != null) {
            listener.onCancel(information);
        }
    }

    /**
     * Unlike dispatchFinish, this reports onResult with the task's success flag. It then removes
     * the task from the manager's map by its download tag, so a later lookup by that tag finds
     * nothing.
     */
    public void dispatchComplete(DownloadTask information) {
        if (information == null) {
            return;
        }
        information.setStatus(DownloadStatus.FINISH);
        Iterator<DownloadListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            DownloadListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onResult(information, information.isDownloadSuccess());
        }
        DownloadListener listener = information.getListener();
        if (listener != null) {
            listener.onResult(information, information.isDownloadSuccess());
        }
        DownloadManager manager = DownloadManager.getInstance();
        // A failure during removal is printed and swallowed, so listeners that were already
        // notified are not followed by a thrown exception.
        try {
            manager.tasks.remove(information.getDownloadTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
