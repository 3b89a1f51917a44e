/*
 * Base for chain stages: holds a name, track type, optional next filter, lifecycle flags, a copy
 * of the config and a table of named event callbacks that invoke() dispatches to, catching and
 * logging anything a callback throws.
 */
package com.cylara.acsdk.media;

import android.os.Bundle;

import com.cylara.utils.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFilter implements Filter {
    public final String name;
    public final int type;
    public final Filter next;
    public final String logTag;
    /**
     * Keyed by event name; FilterCallback is raw here, so a payload of the wrong type fails with
     * ClassCastException inside invoke() and is only logged.
     */
    public final Map<String, FilterCallback> callbacks = new HashMap<>();
    public boolean paused = false;
    public boolean stopped = false;
    public Bundle config = null;

    public BaseFilter(String name, int type, Filter next) {
        this.name = name;
        this.type = type;
        this.next = next;
        this.logTag = type == 1 ? "[a]": (type == 2 ? "[v]": "[m]");
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        this.stopped = true;
    }

    @Override
    public void release() {

    }

    @Override
    public void init(Bundle config) {
        // Clearing both flags lets a stopped filter be initialised again.
        paused = false;
        stopped = false;
        this.config = new Bundle(config);
    }

    @Override
    public final void invoke(String event, Object payload) {
        try {
            FilterCallback callback = callbacks.get(event);
            if (callback != null) {
                callback.call(payload);
            }
        } catch (Exception e) {
            Log.error(name, e.toString());
            e.printStackTrace();
        }
    }
}
