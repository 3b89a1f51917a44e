/*
 * Contract for one chain stage: named event dispatch, config, per-sample processing and lifecycle
 * calls.
 */
package com.cylara.acsdk.media;

import android.os.Bundle;

public interface Filter {
    void invoke(String key, Object value);
    void init(Bundle config);
    boolean process(Object o);
    void start();
    void stop();
    void release();
    void setPaused(boolean paused);
}
