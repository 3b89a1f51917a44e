package com.cylara.acsdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;

import org.json.JSONObject;

/**
 * The streaming backend that the session controller, input and helpers talk to. Feature 0, the
 * ACSDK engine ({@link StreamSdkQ}), is the one in use: nothing selects another.
 */
public abstract class StreamSdkW {
    public static int featureId;
    public static StreamSdkW backend;

    /** The backend in use. */
    public static StreamSdkW StreamSdkU() {
        if (backend == null) {
            backend = new StreamSdkQ();
        }
        return backend;
    }

    /** The id of the backend in use (0: ACSDK). */
    public static int StreamSdkE() {
        return featureId;
    }

    /** Initialises the engine of the backend in use. */
    public static synchronized void StreamSdkT() {
        StreamSdkU().StreamSdkR();
    }

    /** Releases the engine of the backend in use. */
    public static synchronized void StreamSdkW() {
        StreamSdkU().StreamSdkQ();
    }

    /** Sets the capture features (microphone, camera) that the backend in use streams from. */
    public static void StreamSdkI() {
        if (featureId == 1) {
            com.cylara.acsdk.media.FilterManager.setAudioRecordFeature(203);
            com.cylara.acsdk.media.FilterManager.setCameraRecordFeature(204);
        } else if (featureId == 2) {
            com.cylara.acsdk.media.FilterManager.setAudioRecordFeature(205);
            com.cylara.acsdk.media.FilterManager.setCameraRecordFeature(204);
        } else {
            com.cylara.acsdk.media.FilterManager.setAudioRecordFeature(200);
            com.cylara.acsdk.media.FilterManager.setCameraRecordFeature(201);
        }
    }

    /** Sets the audio play feature for the profile (or codec) in use. */
    public static void StreamSdkW(int profile) {
        if (featureId == 1) {
            com.cylara.acsdk.media.FilterManager.setAudioPlayFeature(108);
        } else if (featureId == 2) {
            com.cylara.acsdk.media.FilterManager.setAudioPlayFeature(105);
        } else {
            com.cylara.acsdk.media.FilterManager.setAudioPlayFeature(profile != 101 ? 100 : 108);
        }
    }

    public abstract int StreamSdkQ(int bType, FrameSample frame);
    public abstract int StreamSdkQ(int bType, StreamSample stream);
    public abstract String StreamSdkO();
    public abstract Slot StreamSdkD();
    public abstract int StreamSdkQ(int cameraId, MediaInfo oinfo);
    public abstract int StreamSdkQ(MediaInfo oinfo);
    public abstract void StreamSdkQ(AcsInput.KeySample keyEvent);
    public abstract void StreamSdkQ(AcsInput.TouchSample touchEvent);
    public abstract void StreamSdkQ(AcsInput.SensorSample sensorEvent);
    public abstract void StreamSdkA();
    public abstract void StreamSdkP();
    public abstract void StreamSdkQ();
    public abstract void StreamSdkR();
    public abstract void StreamSdkT(int mask);
    public abstract void StreamSdkE(int profile);
    public abstract void StreamSdkQ(int width, int height);
    public abstract void StreamSdkS();
    public abstract void StreamSdkW(boolean accepted);
    public abstract void StreamSdkQ(int task, String accessToken);
    public abstract int StreamSdkQ(int task, String url, String token, int imp);
    public abstract void StreamSdkW(int[] users);
    public abstract void StreamSdkQ(int[] ctrls);
    public abstract void StreamSdkQ(JSONObject extra);
    public abstract void StreamSdkW(int cIndex, AcsStatistic.AcsPerf perf, int limit);
    public abstract boolean StreamSdkQ(Bundle conn, Handler l);
    public abstract void StreamSdkY();
    public abstract boolean StreamSdkQ(boolean paused);
    public abstract void StreamSdkQ(AcsStatistic.AcsPerf perf, int limit);
    public abstract void StreamSdkQ(int task, AcsStatistic.AcsPerf perf, int limit);
    public abstract void StreamSdkQ(AcsPlayer.CtrlCallback callback);
    public abstract void StreamSdkQ(AcsPlayer.PlayCallback callback);
    public abstract void StreamSdkQ(AcsPlayer.RecordCallback callback);
    public abstract void StreamSdkQ(String key, Object val);
    public abstract Object StreamSdkQ(String key);
    public abstract MediaInfo StreamSdkQ(int index);
    public abstract boolean StreamSdkY(int group);
    public abstract void StreamSdkQ(byte[] data, int count);
    public abstract void StreamSdkW(String message);
}
