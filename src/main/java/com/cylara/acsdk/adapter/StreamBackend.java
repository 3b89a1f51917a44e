/*
 * Keeps one process-wide choice among three concrete backends and declares the abstract contract
 * each of them implements. setFeature stores an integer id and points the static backend field at
 * the matching holder's instance, so getBackend returns null until a valid id has been set.
 * initMedia and updateMedia pick profile numbers from the same stored id, so they depend on
 * setFeature having run first. The JVM initializes each holder class the first time its field is
 * read, so a backend is built only when it is selected or when initAll or releaseAll touches it.
 */
package com.cylara.acsdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.MediaProfiles;

import org.json.JSONObject;

public abstract class StreamBackend {
    /**
     * Both fields are public and mutable; setFeature is the only path here that assigns the two
     * together.
     */
    public static int featureId;
    public static StreamBackend backend;

    public static final int getFeature() {
        return featureId;
    }

    public static final StreamBackend getBackend() {
        return backend;
    }

    public static final void setFeature(int feature) {
        // The id is stored before the switch, so an invalid id stays in featureId even though
        // backend is cleared and an exception is thrown; initMedia would then take its fallback
        // branch.
        featureId = feature;
        switch (feature) {
            case 1:
                backend = RtsaHolder.backend;
                break;
            case 2:
                backend = RtsaV3Holder.backend;
                break;
            case 0:
                backend = AdapterHolder.backend;
                break;
            default:
                backend = null;
                throw new RuntimeException("Invalid Feature");
        }
    }

    /**
     * Starts all three backends whatever the current feature, building any that do not exist yet.
     * It is synchronized on the class, as releaseAll is, so the two sequences never interleave.
     */
    public static final synchronized void initAll() {
        AdapterHolder.backend.start();
        RtsaHolder.backend.start();
        RtsaV3Holder.backend.start();
    }

    public static final synchronized void releaseAll() {
        AdapterHolder.backend.release();
        RtsaHolder.backend.release();
        RtsaV3Holder.backend.release();
    }

    /**
     * Feature 1 gives media profile 203 and decode profile 204, feature 2 gives 205 and 204, and
     * any other id, including 0, gives 200 and 201.
     */
    public static void initMedia(){
        if(featureId == 1){
            MediaProfiles.setMediaProfile(203);
            MediaProfiles.setDecodeProfile(204);
        }else if(featureId == 2){
            MediaProfiles.setMediaProfile(205);
            MediaProfiles.setDecodeProfile(204);
        }else{
            MediaProfiles.setMediaProfile(200);
            MediaProfiles.setDecodeProfile(201);
        }
    }

    /**
     * The argument matters only for ids other than 1 and 2: with feature 0, profile 101 maps to
     * update profile 108 and any other value maps to 100.
     */
    public static void updateMedia(int profile){
        if(featureId == 1){
            MediaProfiles.setUpdateProfile(108);
        }else if(featureId == 2){
            MediaProfiles.setUpdateProfile(105);
        }else{
            MediaProfiles.setUpdateProfile(profile != 101 ? 100 : 108);
        }
    }

    public static class RtsaHolder {
        public static final StreamBackend backend = new com.cylara.acsdk.rtsa.RtsaBackend();
    }

    public static class RtsaV3Holder {
        public static final StreamBackend backend = new com.cylara.acsdk.rtsa_v3.RtsaV3Backend();
    }

    public static class AdapterHolder {
        public static final StreamBackend backend = new com.cylara.acsdk.adapter.AdapterBackend();
    }

    /**
     * This is the contract the selected backend fulfils; callers reach it through getBackend after
     * setFeature.
     */
    public abstract boolean init(Bundle opt, Handler handler);

    public abstract boolean enable(boolean bEnable);

    public abstract void release();

    public abstract void setState(int channel);

    public abstract void start();

    public abstract void stop();

    public abstract void pause();

    public abstract void resume();

    public abstract boolean isReady(int channel);

    public abstract void setTarget(int target);

    public abstract void report(int channel, AcsStatistic.AcsPerf code, int value);
    public abstract MediaInfo getMediaInfo(int inout);
    public abstract int connect(int inout, String path, String host, int port);
    public abstract int configure(MediaInfo info);
    public abstract int setMediaInfo(int inout, MediaInfo info);
    public abstract Object getProperty(String key);

    public abstract int sendStream(int inout, StreamSample strm);
    public abstract int sendFrame(int inout, FrameSample frm);

    public abstract void setArray(int[] p);
    public abstract void setBuffer(int[] p);
    public abstract void setMuted(boolean muted);
    public abstract void setUrl(String url);
    public abstract void setParam(int key, int val);
    public abstract void putParam(String key, Object val);
    public abstract void sendBytes(byte[] array, int index);
    public abstract void sendJson(JSONObject obj);
    public abstract void flush();

    public abstract void setCtrlCallback(AcsPlayer.CtrlCallback callback);
    public abstract void setRecordCallback(AcsPlayer.RecordCallback callback);
    public abstract void setPlayCallback(AcsPlayer.PlayCallback callback);
    public abstract void updatePerf(int index, AcsStatistic.AcsPerf code, int value);
    public abstract void recordPerf(AcsStatistic.AcsPerf code, int value);

    public abstract void sendKey(AcsInput.KeySample sample);
    public abstract void sendTouch(AcsInput.TouchSample sample);
    public abstract void sendSensor(AcsInput.SensorSample sample);
    public abstract Slot getSlot();
    public abstract void setText(int index, String text);

    public abstract String getName();
}
