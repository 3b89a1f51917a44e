package com.sq.sdkhotfix.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadDispatcher {

    public List<SUnionSdkWW> listeners;

    public DownloadDispatcher() {
        this.listeners = new ArrayList<>();
    }

    public static void post(Runnable runnable) {
        boolean main = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (main) {
            runnable.run();
        } else {
            SUnionSdkRR manager = SUnionSdkRR.SUnionSdkQQ();
            if (manager.SUnionSdkRR == null) {
                manager.SUnionSdkRR = new Handler(Looper.getMainLooper());
            }
            manager.SUnionSdkRR.post(runnable);
        }
    }

    public void dispatchStart(DownloadTask information) {
        if (information == null) {
            return;
        }
        information.setStatus(DownloadStatus.START);
        Iterator<SUnionSdkWW> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            SUnionSdkWW listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.SUnionSdkQQ(information);
        }
        SUnionSdkWW listener = information.getListener();
        if (listener != null) {
            listener.SUnionSdkQQ(information);
        }
    }

    public void dispatchFinish(DownloadTask information) {
        if (information == null) {
            return;
        }
        information.setStatus(DownloadStatus.FINISH);
        Iterator<SUnionSdkWW> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            SUnionSdkWW listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.SUnionSdkWW(information);
        }
        SUnionSdkWW listener = information.getListener();
        if (listener != null) {
            listener.SUnionSdkWW(information);
        }
    }

    public void dispatchProgress(DownloadTask information) {
        if (information == null) {
            return;
        }
        int progress = (int) (information.getFraction() * 100);
        Iterator<SUnionSdkWW> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            SUnionSdkWW listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.SUnionSdkQQ(information, progress);
        }
        SUnionSdkWW listener = information.getListener();
        if (listener != null) {
            listener.SUnionSdkQQ(information, progress);
        }
    }

    void dispatchError(DownloadTask information, Throwable throwable) {
        if (information == null) {
            return;
        }
        information.setStatus(DownloadStatus.ERROR);
        Iterator<SUnionSdkWW> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            SUnionSdkWW listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.SUnionSdkQQ(information, information.getException());
        }
        SUnionSdkWW listener = information.getListener();
        if (listener != null) {
            listener.SUnionSdkQQ(information, information.getException());
        }
    }

    void dispatchCancel(DownloadTask information) {
        if (information == null) {
            return;
        }
        information.setStatus(DownloadStatus.CANCEL);
        Iterator<SUnionSdkWW> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            SUnionSdkWW listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.SUnionSdkEE(information);
        }
        SUnionSdkWW listener = information.getListener();
        if (listener != null) {
            listener.SUnionSdkEE(information);
        }
    }

    public void dispatchComplete(DownloadTask information) {
        if (information == null) {
            return;
        }
        information.setStatus(DownloadStatus.FINISH);
        Iterator<SUnionSdkWW> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            SUnionSdkWW listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.SUnionSdkQQ(information, information.isDownloadSuccess());
        }
        SUnionSdkWW listener = information.getListener();
        if (listener != null) {
            listener.SUnionSdkQQ(information, information.isDownloadSuccess());
        }
        SUnionSdkRR manager = SUnionSdkRR.SUnionSdkQQ();
        try {
            manager.SUnionSdkQQ_3.remove(information.getDownloadTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
