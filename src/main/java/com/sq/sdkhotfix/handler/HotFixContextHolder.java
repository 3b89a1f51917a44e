/*
 * Holds one process-wide Context in a singleton that is created lazily with double-checked locking
 * and set only once: the first non-null init wins and later calls are ignored.
 */
package com.sq.sdkhotfix.handler;

import android.app.Application;
import android.content.Context;

public class HotFixContextHolder {

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    public static volatile HotFixContextHolder instance;

    public static HotFixContextHolder getInstance() {
        if (instance == null) {
            synchronized (HotFixContextHolder.class) {
                if (instance == null) {
                    instance = new HotFixContextHolder();
                }
            }
        }
        return instance;
    }

    public Context appContext;

    /**
     * Stores the Application itself if given one; otherwise its getApplicationContext result, or
     * the given context when that returns null.
     */
    public void init(Context appContext) {
        if (appContext == null) {
            return;
        }
        if (this.appContext != null) {
            return;
        }
        if (appContext instanceof Application) {
            this.appContext = appContext;
        } else {
            Context context = appContext.getApplicationContext();
            if (context == null) {
                this.appContext = appContext;
            } else {
                this.appContext = context;
            }
        }
    }
}
