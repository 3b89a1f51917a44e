/*
 * Builds and drives two filter chains per manager: an audio chain for type 1 and a video chain for
 * every other type. setFeature() picks a preset by number and pushes stages with addFirst, so the
 * last filter added becomes the head, and process() hands each sample only to that head. Lifecycle
 * calls and invoke() walk a chain head to tail under the manager's lock, and invoke() can route a
 * named event to filters of one class only. The static getters and setters store the chosen
 * feature numbers in shared preferences.
 */
package com.cylara.acsdk.media;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.AppSdk;
import com.cylara.acsdk.media.codec.AudioDecoder;
import com.cylara.acsdk.media.codec.JniDecoder;
import com.cylara.acsdk.media.codec.JniEncoder;
import com.cylara.acsdk.media.codec.BaseVideoDecoder;
import com.cylara.acsdk.media.codec.VideoEncoder;
import com.cylara.acsdk.media.endpoint.RtsaSenderFilter;
import com.cylara.acsdk.media.endpoint.SenderFilter;
import com.cylara.acsdk.media.play.AudioTrackPlayer;
import com.cylara.acsdk.media.play.SurfaceViewPlayer;
import com.cylara.acsdk.media.play.GlSurfaceViewPlayer;
import com.cylara.acsdk.media.play.TextureViewPlayer;
import com.cylara.acsdk.media.play.TextureViewInput;
import com.cylara.acsdk.media.play.GlTextureViewPlayer;
import com.cylara.acsdk.media.play.SurfaceViewInput;
import com.cylara.acsdk.media.record.LegacyMicrophoneRecorder;
import com.cylara.acsdk.media.record.MicrophoneRecorder;
import com.cylara.acsdk.media.record.CameraViewInput;
import com.cylara.acsdk.media.record.CameraRecorder;
import com.cylara.acsdk.media.rtmp.RtmpPublishFilter;
import com.cylara.acsdk.player.PlayCallback;
import com.cylara.acsdk.player.CameraCallback;
import com.cylara.acsdk.player.InputListener;
import com.cylara.utils.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理音视频的帧处理链路
 */
public final class FilterManager {
    /**
     * Process-wide registry of extra presets keyed by feature number; setFeature() passes this
     * manager to the matching entry for any number it does not build itself.
     */
    public static final Map<Integer, FilterCallback<FilterManager>> factories = new ConcurrentHashMap<>();

    public static boolean isSupported() {
        return false;
    }

    public final LinkedList<Filter> primaryChain = new LinkedList<>();

    public final LinkedList<Filter> secondaryChain = new LinkedList<>();

    // 1为音频链路，其它为视频链路
    private LinkedList<Filter> chainFor(int type) {
        return type == 1 ? primaryChain : secondaryChain;
    }

    public static int getCameraRecordFeature() {
        // Default 201 selects the CameraViewInput/SenderFilter/CameraRecorder preset in
        // setFeature(); the other getters default likewise to 101, 200 and 100.
        return AppSdk.getPrefs().getInt("cameraRecordFeature", 201);
    }

    public static void setCameraRecordFeature(int f) {
        Log.info("FilterManager", "cameraRecordFeature=" + f);
        SharedPreferences.Editor editor = AppSdk.getPrefs().edit();
        editor.putInt("cameraRecordFeature", f).commit();
    }

    public static void setVideoPlayFeature(int f) {
        Log.info("FilterManager", "videoPlayFeature=" + f);
        SharedPreferences.Editor editor = AppSdk.getPrefs().edit();
        editor.putInt("videoPlayFeature", f).commit();
    }

    public static void setAudioPlayFeature(int f) {
        Log.info("FilterManager", "audioPlayFeature=" + f);
        SharedPreferences.Editor editor = AppSdk.getPrefs().edit();
        editor.putInt("audioPlayFeature", f).commit();
    }

    public static void setAudioRecordFeature(int f) {
        Log.info("FilterManager", "audioRecordFeature=" + f);
        SharedPreferences.Editor editor = AppSdk.getPrefs().edit();
        editor.putInt("audioRecordFeature", f).commit();
    }

    public static int getVideoPlayFeature() {
        return AppSdk.getPrefs().getInt("videoPlayFeature", 101);
    }

    public static int getAudioRecordFeature() {
        return AppSdk.getPrefs().getInt("audioRecordFeature", 200);
    }

    public static int getAudioPlayFeature() {
        return AppSdk.getPrefs().getInt("audioPlayFeature", 100);
    }

    public synchronized void start(int type) {
        for (Filter t : chainFor(type)) {
            t.start();
        }
    }

    public synchronized void init(int type, Bundle config) {
        // describeChain() casts each stage to BaseFilter, so init fails with ClassCastException if
        // the chain holds any other Filter implementation.
        Log.info("FilterManager", describeChain(type) + "\t" + config);
        final LinkedList<Filter> chain = chainFor(type);
        for (Filter t : chain) {
            t.init(config);
        }
    }

    public synchronized void setPaused(int type, boolean paused) {
        for (Filter t : chainFor(type)) {
            t.setPaused(paused);
        }
    }

    /**
     * Not synchronized; only the head receives the sample, and passing it on is up to that filter.
     * An empty chain returns false. Example: after setFeature(100) the audio chain is
     * [AudioDecoder, AudioTrackPlayer], so process(1, o) calls AudioDecoder.process(o).
     */
    public boolean process(int type, Object o) {
        final Filter head = chainFor(type).peek();
        if (head != null) {
            return head.process(o);
        } else {
            return false;
        }
    }

    public void requestIframe() {
        final String event = "reqIframe";
        // Only CameraRecorder stages and their subclasses on the video chain get the event; the
        // payload is a new empty Object rather than null.
        invoke(2, CameraRecorder.class, event, new Object());
    }

    public synchronized void stop(int type) {
        final LinkedList<Filter> chain = chainFor(type);
        for (Filter t : chain) {
            t.stop();
        }
    }

    public synchronized void release(int type) {
        final LinkedList<Filter> chain = chainFor(type);
        for (Filter t : chain) {
            t.release();
        }
    }

    public synchronized void addFilter(int type, Filter filter) {
        if (type == 1) {
            // addFirst makes the newest filter the head, so presets add a downstream stage before
            // the stage that is constructed with it.
            primaryChain.addFirst(filter);
        } else {
            secondaryChain.addFirst(filter);
        }
    }

    public synchronized void clear(int type) {
        final LinkedList<Filter> chain = chainFor(type);
        // Only empties the list; stop() and release() are not called on the removed filters.
        chain.clear();
    }

    /**
     * Sends the event to every stage when klass is null, otherwise only to stages for which
     * klass.isInstance is true, which includes subclasses. Runs under the lock, so callbacks
     * execute on the caller's thread while addFilter and clear wait.
     */
    public synchronized void invoke(int type, Class<?> klass, String event, Object payload) {
        final LinkedList<Filter> chain = chainFor(type);
        final Iterator<Filter> iterator = chain.iterator();
        if (klass == null) {
            while (iterator.hasNext())
                iterator.next().invoke(event, payload);
        } else {
            while (iterator.hasNext()) {
                Filter next = iterator.next();
                if (klass.isInstance(next)) {
                    next.invoke(event, payload);
                }
            }
        }
    }

    /**
     * Sends null as the payload; the cast only names the parameter type.
     */
    public void clearPlayCallback(int type) {
        setPlayCallback(type, (PlayCallback) null);
    }

    public void setPlayCallback(int type, PlayCallback cb) {
        // Only the video chain is targeted; other types are ignored.
        if (type == 2)
            invoke(type, BaseVideoDecoder.class, "setPlayCallback", cb);
    }

    public void clearRecordCallback(int type) {
        setRecordCallback(type, (CameraCallback) null);
    }

    public void setRecordCallback(int type, CameraCallback cb) {
        // Type 1 goes to MicrophoneRecorder stages, type 2 to CameraRecorder stages; any other
        // type does nothing.
        if (type == 1)
            invoke(type, MicrophoneRecorder.class, "setRecordCallback", cb);
        if (type == 2)
            invoke(type, CameraRecorder.class, "setRecordCallback", cb);
    }

    public void clearUICallback(int type) {
        setUICallback(type, (InputListener) null);
    }

    public void setUICallback(int type, InputListener z) {
        // Sent to all three view-input classes so whichever one the current preset installed
        // receives it; the others match nothing.
        if (type == 2) {
            invoke(type, SurfaceViewInput.class, "setUICallback", z);
            invoke(type, TextureViewInput.class, "setUICallback", z);
            invoke(type, CameraViewInput.class, "setUICallback", z);
        }
    }



    public void bindVideoView(View view) {
        // klass is null, so every stage on the video chain receives the view; stages with no
        // bindVideoView callback ignore it.
        invoke(2, null, "bindVideoView", view);
    }

    public void bindCameraView(View view) {
        invoke(2, null, "bindCameraView", view);
    }

    public void onKey(View view, KeyEvent event) {
        invoke(2, CameraRecorder.class, "onKey", event);
    }

    public void onTouch(View view, MotionEvent event) {
        // Touch handling needs both the view and the event, so they travel together in one
        // TouchEventHolder payload.
        invoke(2, CameraRecorder.class, "onTouch", new TouchEventHolder(view, event));
    }

    public void changeOrientation(int wide, int high) {
        invoke(2, null, "changeOrientation", new Point(wide, high));

    }

    // 按功能编号组装音频(1)和视频(2)链路，其它编号交给已注册的工厂
    public void setFeature(int feature) {
        // Each branch constructs a stage with the one added just before it, and addFilter pushes
        // to the front, so the list ends up in reverse add order. Example 201: adds
        // CameraViewInput, SenderFilter, then CameraRecorder(sender), giving the video chain
        // [CameraRecorder, SenderFilter, CameraViewInput]. Filters accumulate across calls, so
        // clear(type) is needed to rebuild a chain.
        if (feature == 100) {
            AudioTrackPlayer fi = new AudioTrackPlayer();
            addFilter(1, fi);
            addFilter(1, new AudioDecoder(fi));
        } else if (feature == 101) {
            SurfaceViewInput fi = new SurfaceViewInput();
            addFilter(2, fi);
            addFilter(2, new SurfaceViewPlayer(fi));
        } else if (feature == 102) {
            TextureViewInput fi = new TextureViewInput();
            addFilter(2, fi);
            addFilter(2, new TextureViewPlayer(fi));
        } else if (feature == 105) {
            AudioTrackPlayer fi = new AudioTrackPlayer();
            addFilter(1, fi);
            addFilter(1, new JniDecoder(1, fi));
        } else if (feature == 106) {
            SurfaceViewInput fi = new SurfaceViewInput();
            addFilter(2, fi);
            addFilter(2, new GlSurfaceViewPlayer(fi));
        } else if (feature == 107) {
            TextureViewInput fi = new TextureViewInput();
            addFilter(2, fi);
            addFilter(2, new GlTextureViewPlayer(fi));
        } else if (feature == 108) {
            addFilter(1, new AudioTrackPlayer());
        } else if (feature == 200) {
            SenderFilter fi = new SenderFilter();
            addFilter(1, fi);
            addFilter(1, new MicrophoneRecorder(fi));
        } else if (feature == 201) {
            // CameraViewInput is added first and passed to no constructor, so it ends up at the
            // tail.
            addFilter(2, new CameraViewInput());
            SenderFilter fi = new SenderFilter();
            addFilter(2, fi);
            addFilter(2, new CameraRecorder(fi));
        } else if (feature == 203) {
            SenderFilter fi = new SenderFilter();
            addFilter(1, fi);
            addFilter(1, new LegacyMicrophoneRecorder(fi));
        } else if (feature == 204) {
            addFilter(2, new CameraViewInput());
            RtsaSenderFilter fi = new RtsaSenderFilter();
            addFilter(2, fi);
            addFilter(2, new CameraRecorder(fi));
        } else if (feature == 205) {
            SenderFilter fi = new SenderFilter();
            addFilter(1, fi);
            JniEncoder fi2 = new JniEncoder(1, fi);
            addFilter(1, fi2);
            addFilter(1, new LegacyMicrophoneRecorder(fi2));
        } else if (feature == 300) {
            SenderFilter fi = new SenderFilter();
            addFilter(2, fi);
            addFilter(2, new VideoEncoder(fi));
        } else if (feature == 301) {
            RtmpPublishFilter fi = new RtmpPublishFilter(2, null);
            addFilter(2, fi);
            addFilter(2, new VideoEncoder(fi));
        } else if (feature == 901) {
            AudioTrackPlayer fi = new AudioTrackPlayer();
            addFilter(1, fi);
            addFilter(1, new AudioDecoder(fi));
            // FakeFilter(2) sits at the video tail and returns false from process().
            FakeFilter fi2 = new FakeFilter(2);
            addFilter(2, fi2);
            addFilter(2, new SurfaceViewPlayer(fi2));
        } else if (feature == 902) {
            FakeFilter fi = new FakeFilter(1);
            addFilter(1, fi);
            addFilter(1, new AudioDecoder(fi));
            FakeFilter fi2 = new FakeFilter(2);
            addFilter(2, fi2);
            addFilter(2, new SurfaceViewPlayer(fi2));
        } else if (feature == 900) {
            RtmpPublishFilter fi = new RtmpPublishFilter(1, null);
            addFilter(1, fi);
            MicrophoneRecorder c2 = new MicrophoneRecorder(fi);
            addFilter(1, c2);
            // The video chain's only stage is built around the audio chain's MicrophoneRecorder,
            // so both chains reference that one object.
            addFilter(2, new CameraRecorder(c2));
        } else {
            try {
                // A number with no registered factory does nothing, and an exception thrown by a
                // factory is swallowed, leaving whatever filters it had already added.
                FilterCallback<FilterManager> callback = factories.get(feature);
                if (callback != null) {
                    callback.call(this);
                }
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * codecId is boxed to Integer as the event payload; track types other than 1 and 2 are
     * ignored.
     */
    public void changeCodecId(int trackType, int codecId) {
        if (trackType == 1)
            invoke(trackType, AudioDecoder.class, "changeCodecId", codecId);
        if (trackType == 2)
            invoke(trackType, BaseVideoDecoder.class, "changeCodecId", codecId);
    }

    public void notifyBuffering(int trackId) {
        if (trackId == 1) {
            invoke(trackId, AudioDecoder.class, "buffering", null);
        } else if (trackId == 2) {
            invoke(trackId, BaseVideoDecoder.class, "buffering", null);
        }
    }

    /**
     * Produces "->name1->name2" from head to tail, or an empty string for an empty chain; each
     * element must be a BaseFilter.
     */
    public String describeChain(int type) {
        StringBuilder sb = new StringBuilder();
        LinkedList<Filter> chain = chainFor(type);
        for (Filter t : chain) {
            BaseFilter u = (BaseFilter) t;
            sb.append("->").append(u.name);
        }
        return sb.toString();
    }


}
