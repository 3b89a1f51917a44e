/*
 * Lazily created singleton that posts delayed work to the main thread through one shared Handler
 * bound to the main Looper.
 */
package com.zallevan.client.launch;

import android.os.Handler;
import android.os.Looper;

import com.cylara.utils.Log;

public class MainHandler {
    public volatile static MainHandler instance;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MainHandler getInstance() {
        if (instance == null) {
            // Double-checked locking; the volatile field makes the second check see a fully built
            // instance.
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }

        // The handler field is public and static, so if it has been set to null it is rebuilt
        // here.
        if (mainHandler == null){
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return instance;
    }

    public void postDelayed(Runnable runnable, long delay){
        // When the handler is null the runnable is dropped rather than queued.
        if (mainHandler == null){
            Log.info("UILauncher", " mUiHandler is null ");
            return;
        }
        mainHandler.postDelayed(runnable, delay);
    }
}
