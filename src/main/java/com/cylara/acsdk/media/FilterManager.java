package com.cylara.acsdk.media;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.SdkConfig;
import com.cylara.acsdk.media.codec.AudioDecodeFilter;
import com.cylara.acsdk.media.codec.TrackDecodeFilter;
import com.cylara.acsdk.media.codec.TrackEncodeFilter;
import com.cylara.acsdk.media.codec.VideoDecodeFilter;
import com.cylara.acsdk.media.codec.VideoEncodeFilter;
import com.cylara.acsdk.media.endpoint.BufferEndpoint;
import com.cylara.acsdk.media.endpoint.StreamEndpoint;
import com.cylara.acsdk.media.play.AudioPlayFilter;
import com.cylara.acsdk.media.play.PlayDecodeFilter;
import com.cylara.acsdk.media.play.StreamPlayDecodeFilter;
import com.cylara.acsdk.media.play.TextureDecodeFilter;
import com.cylara.acsdk.media.play.TexturePlayFilter;
import com.cylara.acsdk.media.play.TextureStreamDecodeFilter;
import com.cylara.acsdk.media.play.VideoPlayFilter;
import com.cylara.acsdk.media.record.AudioCaptureFilter;
import com.cylara.acsdk.media.record.AudioRecordFilter;
import com.cylara.acsdk.media.record.RecordPreviewFilter;
import com.cylara.acsdk.media.record.VideoRecordFilter;
import com.cylara.acsdk.media.rtmp.RtmpFilter;
import com.cylara.acsdk.player.PlayCallback;
import com.cylara.acsdk.player.RecordCallback;
import com.cylara.acsdk.player.UICallback;
import com.cylara.utils.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理音视频的帧处理链路
 */
public final class FilterManager {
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
        return SdkConfig.getPreferences().getInt("cameraRecordFeature", 201);
    }

    public static void setCameraRecordFeature(int f) {
        Log.info("FilterManager", "cameraRecordFeature=" + f);
        SharedPreferences.Editor editor = SdkConfig.getPreferences().edit();
        editor.putInt("cameraRecordFeature", f).commit();
    }

    public static void setVideoPlayFeature(int f) {
        Log.info("FilterManager", "videoPlayFeature=" + f);
        SharedPreferences.Editor editor = SdkConfig.getPreferences().edit();
        editor.putInt("videoPlayFeature", f).commit();
    }

    public static void setAudioPlayFeature(int f) {
        Log.info("FilterManager", "audioPlayFeature=" + f);
        SharedPreferences.Editor editor = SdkConfig.getPreferences().edit();
        editor.putInt("audioPlayFeature", f).commit();
    }

    public static void setAudioRecordFeature(int f) {
        Log.info("FilterManager", "audioRecordFeature=" + f);
        SharedPreferences.Editor editor = SdkConfig.getPreferences().edit();
        editor.putInt("audioRecordFeature", f).commit();
    }

    public static int getVideoPlayFeature() {
        return SdkConfig.getPreferences().getInt("videoPlayFeature", 101);
    }

    public static int getAudioRecordFeature() {
        return SdkConfig.getPreferences().getInt("audioRecordFeature", 200);
    }

    public static int getAudioPlayFeature() {
        return SdkConfig.getPreferences().getInt("audioPlayFeature", 100);
    }

    public synchronized void start(int type) {
        for (Filter t : chainFor(type)) {
            t.start();
        }
    }

    public synchronized void init(int type, Bundle config) {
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
        invoke(2, VideoRecordFilter.class, event, new Object());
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
            primaryChain.addFirst(filter);
        } else {
            secondaryChain.addFirst(filter);
        }
    }

    public synchronized void clear(int type) {
        final LinkedList<Filter> chain = chainFor(type);
        chain.clear();
    }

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

    public void clearPlayCallback(int type) {
        setPlayCallback(type, (PlayCallback) null);
    }

    public void setPlayCallback(int type, PlayCallback cb) {
        if (type == 2)
            invoke(type, VideoDecodeFilter.class, "setPlayCallback", cb);
    }

    public void clearRecordCallback(int type) {
        setRecordCallback(type, (RecordCallback) null);
    }

    public void setRecordCallback(int type, RecordCallback cb) {
        if (type == 1)
            invoke(type, AudioRecordFilter.class, "setRecordCallback", cb);
        if (type == 2)
            invoke(type, VideoRecordFilter.class, "setRecordCallback", cb);
    }

    public void clearUICallback(int type) {
        setUICallback(type, (UICallback) null);
    }

    public void setUICallback(int type, UICallback z) {
        if (type == 2) {
            invoke(type, VideoPlayFilter.class, "setUICallback", z);
            invoke(type, TexturePlayFilter.class, "setUICallback", z);
            invoke(type, RecordPreviewFilter.class, "setUICallback", z);
        }
    }



    public void bindVideoView(View view) {
        invoke(2, null, "bindVideoView", view);
    }

    public void bindCameraView(View view) {
        invoke(2, null, "bindCameraView", view);
    }

    public void onKey(View view, KeyEvent event) {
        invoke(2, VideoRecordFilter.class, "onKey", event);
    }

    public void onTouch(View view, MotionEvent event) {
        invoke(2, VideoRecordFilter.class, "onTouch", new ViewMotionEvent(view, event));
    }

    public void changeOrientation(int wide, int high) {
        invoke(2, null, "changeOrientation", new Point(wide, high));

    }

    // 按功能编号组装音频(1)和视频(2)链路，其它编号交给已注册的工厂
    public void setFeature(int feature) {
        if (feature == 100) {
            AudioPlayFilter fi = new AudioPlayFilter();
            addFilter(1, fi);
            addFilter(1, new AudioDecodeFilter(fi));
        } else if (feature == 101) {
            VideoPlayFilter fi = new VideoPlayFilter();
            addFilter(2, fi);
            addFilter(2, new PlayDecodeFilter(fi));
        } else if (feature == 102) {
            TexturePlayFilter fi = new TexturePlayFilter();
            addFilter(2, fi);
            addFilter(2, new TextureDecodeFilter(fi));
        } else if (feature == 105) {
            AudioPlayFilter fi = new AudioPlayFilter();
            addFilter(1, fi);
            addFilter(1, new TrackDecodeFilter(1, fi));
        } else if (feature == 106) {
            VideoPlayFilter fi = new VideoPlayFilter();
            addFilter(2, fi);
            addFilter(2, new StreamPlayDecodeFilter(fi));
        } else if (feature == 107) {
            TexturePlayFilter fi = new TexturePlayFilter();
            addFilter(2, fi);
            addFilter(2, new TextureStreamDecodeFilter(fi));
        } else if (feature == 108) {
            addFilter(1, new AudioPlayFilter());
        } else if (feature == 200) {
            StreamEndpoint fi = new StreamEndpoint();
            addFilter(1, fi);
            addFilter(1, new AudioRecordFilter(fi));
        } else if (feature == 201) {
            addFilter(2, new RecordPreviewFilter());
            StreamEndpoint fi = new StreamEndpoint();
            addFilter(2, fi);
            addFilter(2, new VideoRecordFilter(fi));
        } else if (feature == 203) {
            StreamEndpoint fi = new StreamEndpoint();
            addFilter(1, fi);
            addFilter(1, new AudioCaptureFilter(fi));
        } else if (feature == 204) {
            addFilter(2, new RecordPreviewFilter());
            BufferEndpoint fi = new BufferEndpoint();
            addFilter(2, fi);
            addFilter(2, new VideoRecordFilter(fi));
        } else if (feature == 205) {
            StreamEndpoint fi = new StreamEndpoint();
            addFilter(1, fi);
            TrackEncodeFilter fi2 = new TrackEncodeFilter(1, fi);
            addFilter(1, fi2);
            addFilter(1, new AudioCaptureFilter(fi2));
        } else if (feature == 300) {
            StreamEndpoint fi = new StreamEndpoint();
            addFilter(2, fi);
            addFilter(2, new VideoEncodeFilter(fi));
        } else if (feature == 301) {
            RtmpFilter fi = new RtmpFilter(2, null);
            addFilter(2, fi);
            addFilter(2, new VideoEncodeFilter(fi));
        } else if (feature == 901) {
            AudioPlayFilter fi = new AudioPlayFilter();
            addFilter(1, fi);
            addFilter(1, new AudioDecodeFilter(fi));
            FakeFilter fi2 = new FakeFilter(2);
            addFilter(2, fi2);
            addFilter(2, new PlayDecodeFilter(fi2));
        } else if (feature == 902) {
            FakeFilter fi = new FakeFilter(1);
            addFilter(1, fi);
            addFilter(1, new AudioDecodeFilter(fi));
            FakeFilter fi2 = new FakeFilter(2);
            addFilter(2, fi2);
            addFilter(2, new PlayDecodeFilter(fi2));
        } else if (feature == 900) {
            RtmpFilter fi = new RtmpFilter(1, null);
            addFilter(1, fi);
            AudioRecordFilter c2 = new AudioRecordFilter(fi);
            addFilter(1, c2);
            addFilter(2, new VideoRecordFilter(c2));
        } else {
            try {
                FilterCallback<FilterManager> callback = factories.get(feature);
                if (callback != null) {
                    callback.call(this);
                }
            } catch (Exception ignore) {

            }
        }
    }

    public void changeCodecId(int trackType, int codecId) {
        if (trackType == 1)
            invoke(trackType, AudioDecodeFilter.class, "changeCodecId", codecId);
        if (trackType == 2)
            invoke(trackType, VideoDecodeFilter.class, "changeCodecId", codecId);
    }

    public void notifyBuffering(int trackId) {
        if (trackId == 1) {
            invoke(trackId, AudioDecodeFilter.class, "buffering", null);
        } else if (trackId == 2) {
            invoke(trackId, VideoDecodeFilter.class, "buffering", null);
        }
    }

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
