package com.cylara.acsdk.media;

import android.os.Bundle;
import android.view.View;

import com.cylara.acsdk.player.InputListener;
import com.cylara.acsdk.player.StreamSdkR;
import com.cylara.acsdk.player.StreamSdkT;

import java.util.ArrayList;
import java.util.List;

/**
 * The media pipes the session controller drives, one chain per track (1 audio, 2 video): the
 * features (numbered chains) set on each track, their configuration and run state, the callbacks
 * and views handed to them. The chains' filters themselves are the media pipeline's
 * (FilterManager); this holds what the controller sets and asks.
 */
public final class StreamSdkW {
    public static int videoPlayFeature = 101;
    public static int audioPlayFeature = 100;
    public static int audioRecordFeature = 200;
    public static int cameraRecordFeature = 201;

    public final List<List<Integer>> features = new ArrayList<>();
    public final Bundle[] configs = new Bundle[3];
    public final boolean[] started = new boolean[3];
    public final boolean[] paused = new boolean[3];
    public final long[] processed = new long[3];
    public final InputListener[] uiCallbacks = new InputListener[3];
    public final StreamSdkT[] recordCallbacks = new StreamSdkT[3];
    public final StreamSdkR[] playCallbacks = new StreamSdkR[3];
    public View videoView;
    public View cameraView;
    public int frameOrientation;
    public int rotation;

    public StreamSdkW() {
        for (int i = 0; i < 3; i++) features.add(new ArrayList<>());
    }

    /** The feature numbers of the video and audio play chains, the microphone and the camera. */
    public static int StreamSdkW() { return videoPlayFeature; }
    public static int StreamSdkY() { return audioPlayFeature; }
    public static int StreamSdkE() { return audioRecordFeature; }
    public static int StreamSdkR() { return cameraRecordFeature; }

    /** Adds a feature's chains: audio (track 1), video (track 2) or both (9xx). */
    public synchronized void StreamSdkI(int feature) {
        boolean audio = feature == 100 || feature == 105 || feature == 108 || feature == 200 || feature == 203
                || feature == 205 || feature >= 900;
        boolean video = !audio || feature >= 900;
        if (audio) features.get(1).add(feature);
        if (video) features.get(2).add(feature);
    }

    /** Removes the chains of a track. */
    public synchronized void StreamSdkT(int track) {
        features.get(track).clear();
        configs[track] = null;
        started[track] = false;
    }

    /** Removes the chains of both tracks. */
    public synchronized void StreamSdkT() {
        StreamSdkT(1);
        StreamSdkT(2);
    }

    public synchronized void StreamSdkQ(int track, Bundle config) {
        configs[track] = new Bundle(config);
    }

    public synchronized void StreamSdkA(int track) {
        started[track] = true;
    }

    /** Stops a capture track. */
    public synchronized void StreamSdkD(int track) {
        started[track] = false;
    }

    /** Stops a play track. */
    public synchronized void StreamSdkS(int track) {
        started[track] = false;
    }

    /** Releases a track's configuration. */
    public synchronized void StreamSdkP(int track) {
        configs[track] = null;
        started[track] = false;
    }

    /** Hands a sample to a track's chain; false when the track has no chain. */
    public synchronized boolean StreamSdkQ(int track, Object sample) {
        if (features.get(track).isEmpty()) return false;
        processed[track]++;
        return true;
    }

    public synchronized void StreamSdkQ(int track, boolean pause) {
        paused[track] = pause;
    }

    public void StreamSdkW(View view) { videoView = view; }

    public void StreamSdkE(View view) { cameraView = view; }

    public void StreamSdkW(int frameOrientation, int rotation) {
        this.frameOrientation = frameOrientation;
        this.rotation = rotation;
    }

    /** The video decoder reports buffering: nothing to do without a chain. */
    public void StreamSdkE(int track) {
    }

    public void StreamSdkQ(int track, InputListener callback) { uiCallbacks[track] = callback; }

    public void StreamSdkF(int track) { uiCallbacks[track] = null; }

    public void StreamSdkQ(int track, StreamSdkT callback) { recordCallbacks[track] = callback; }

    public void StreamSdkO(int track) {
        recordCallbacks[track] = null;
        playCallbacks[track] = null;
    }

    public void StreamSdkQ(int track, StreamSdkR callback) { playCallbacks[track] = callback; }
}
