/*
 * Feeds stream samples to an RTMP publisher while passing every sample on to the next filter in
 * the chain. All instances share the state in RtmpState: one static publisher, one started flag
 * and one callback. init starts the publisher once, and only when the params contain a push URL.
 * process, setPaused and stop forward to that shared publisher, and release stops and frees it. A
 * filter built with type 2 also accepts a "setCallback" call that installs the listener for
 * disconnect and error events.
 */
package com.cylara.acsdk.media.rtmp;

import android.os.Bundle;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.BaseFilter;
import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.FilterCallback;
import com.cylara.acsdk.rtmp.RTMP;
import com.cylara.acsdk.rtmp.RtmpPublisher;

import java.nio.Buffer;

public class RtmpPublishFilter extends BaseFilter {
    /**
     * Set by init from the params; while it is false, process skips the publisher and only
     * forwards samples.
     */
    public boolean publishEnabled = false;

    public RtmpPublishFilter(int filterType, Filter nextFilter) {
        super("RtmpPublishFilter", filterType, nextFilter);
        // Only type 2 exposes the "setCallback" entry, so other filter types cannot change the
        // shared callback.
        if (filterType == 2) {
            registerCallbacks();
        }
    }

    private void registerCallbacks() {
        callbacks.put("setCallback", new FilterCallback<Object>() {
            @Override
            public void call(Object params) {
                RtmpCallback callback = null;
                // Any params that are not an RtmpCallback, including null, clear the shared
                // callback instead of being rejected.
                if (params instanceof RtmpCallback) {
                    callback = (RtmpCallback) params;
                }
                RtmpState.setCallback(callback);
            }
        });
    }

    @Override
    public void setPaused(boolean paused) {
        super.setPaused(paused);
        // Forwarded to the shared publisher even when this filter never started it, because the
        // publisher is static and may be driven by another instance.
        RtmpState.getListener().setPaused(paused);
    }

    @Override
    public void stop() {
        super.stop();
        RtmpState.getListener().stop();
    }

    @Override
    public boolean process(Object data) {
        if (!paused && !stopped && this.publishEnabled) {
            // The cast assumes a StreamSample whenever publishing is active; any other type throws
            // ClassCastException before the next filter sees it.
            StreamSample sample = (StreamSample) data;
            int position = sample.data.position();
            int limit = sample.data.limit();
            try {
                RtmpState.getListener().process(data);
            } finally {
                // Restore the buffer window so the next filter sees the same sample data
                ((Buffer) sample.data).position(position).limit(limit);
            }
        }
        // Runs whether or not the sample was published; the end of the chain counts as success.
        return this.next == null || this.next.process(data);
    }

    @Override
    public void release() {
        // Stops the static session, which also clears the callback and releases the publisher for
        // every instance.
        RtmpState.stop();
    }

    @Override
    public void init(Bundle params) {
        super.init(params);
        // Only the key's presence counts, so even an empty URL value enables publishing; params
        // must not be null.
        this.publishEnabled = params.containsKey("rtmp_push_url");
        if (this.publishEnabled) {
            RtmpState.start(params);
        }
    }

    public interface RtmpCallback {
        void onDisconnect();

        void onError(String name, int code, String desc);
    }

    public static class RtmpState {
        /**
         * The single publisher every filter instance writes to; its event hooks pass events on to
         * whichever callback is installed when they fire.
         */
        public static final RtmpPublisher listener = new RtmpPublisher() {
            @Override
            public void onDisconnect(RTMP rtmp) {
                if (RtmpState.getCallback() != null) {
                    RtmpState.getCallback().onDisconnect();
                }
            }

            @Override
            public void onError(String name, int code, String desc) {
                super.onError(name, code, desc);
                if (RtmpState.getCallback() != null) {
                    RtmpState.getCallback().onError(name, code, desc);
                }
            }
        };
        public static RtmpCallback callback = null;
        public static boolean started = false;

        public static RtmpPublisher getListener() {
            return listener;
        }

        /**
         * Synchronized and guarded by started, so a second init from another filter does not init
         * or start the publisher again.
         */
        public static synchronized void start(Bundle params) {
            if (!started) {
                started = true;
                listener.init(params);
                listener.start();
            }
        }

        public static synchronized void stop() {
            if (started) {
                started = false;
                // Clears the callback first so no events reach an old listener after a restart;
                // stop then release is the order the publisher is shut down in.
                callback = null;
                listener.stop();
                listener.release();
            }
        }

        public static RtmpCallback getCallback() {
            return callback;
        }

        public static RtmpCallback setCallback(RtmpCallback newCallback) {
            callback = newCallback;
            return newCallback;
        }
    }
}
