/*
 * Wraps a second native object and receives its events by extending the event handler. The
 * constructor allocates the native object, and classInit runs three static native initializers in
 * a fixed order. Overloads without a stream type pass DEFAULT_STREAM_TYPE. joinRoom(Bundle) builds
 * the init and join parameters from a Bundle, uses IHRTSAEngine.rootDir as the GRS path, and
 * reduces the native result to success or failure. The onRemote* methods here only log, so
 * subclasses override them to consume media and commands.
 */
package com.huawei.rtsa;

import android.os.Bundle;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;

public abstract class RTSABase extends IHRTSAEventHandler {

    public static final int DEFAULT_STREAM_TYPE = 1;
    /**
     * Comes from nativeAlloc during construction, so the native library has to be loaded before
     * any instance is created.
     */
    public final long mNativeHandle;
    /**
     * TAG is set per instance, so each subclass instance logs under the tag it was constructed
     * with.
     */
    public final String TAG;

    public RTSABase(String tag) {
        TAG = tag;
        mNativeHandle = nativeAlloc();
    }

    private native long nativeAlloc();

    public native void nativeFree();

    public static native void nativeClassInit();

    public static void classInit() {
        // The parameter classes are set up first, then the handler class, then this class.
        HRTSAEngineParam.initNativeClasses();
        IHRTSAEventHandler.nativeClassInit();
        nativeClassInit();
    }

    public native void setCommandLimited(int limitKb);

    public native boolean canStartLocalStream();

    /**
     * transportMode is queried natively on every call. The values 0, 1 and 2 select the default,
     * P2P and unitrans predicates, and any other value makes all three return false.
     */
    public boolean isDefaultMode() {
        return transportMode() == 0;
    }

    public boolean isP2PMode() {
        return transportMode() == 1;
    }

    public boolean isUnitransMode() {
        return transportMode() == 2;
    }

    public native boolean isLocalAudioStreamStarted();

    public native boolean isTransportReady();

    public native boolean isOnline();

    /**
     * Like every overload here without a stream type, this forwards DEFAULT_STREAM_TYPE, which is
     * 1.
     */
    public boolean isLocalVideoStreamStarted() {
        return isLocalVideoStreamStarted(DEFAULT_STREAM_TYPE);
    }

    public native boolean isLocalVideoStreamStarted(int streamType);

    public native boolean canStartRemoteAudioStream(String uid);

    public native boolean isRemoteAudioStreamStarted(String uid);

    public boolean canStartRemoteVideoStream(String uid) {
        return canStartRemoteVideoStream(uid, DEFAULT_STREAM_TYPE);
    }


    public native boolean canStartRemoteVideoStream(String uid, int videoStreamType);

    public boolean isRemoteVideoStreamStarted(String uid) {
        return isRemoteVideoStreamStarted(uid, DEFAULT_STREAM_TYPE);
    }

    public native boolean isRemoteVideoStreamStarted(String uid, int videoStreamType);

    public native int transportMode();

    public native void syncTime(long delta);

    public native int startLocalAudioStream();

    public native int stopLocalAudioStream();

    public native int startRemoteAudioStream(String uid);

    public native int stopRemoteAudioStream(String sendId);

    public int startLocalVideoStream() {
        return startLocalVideoStream(DEFAULT_STREAM_TYPE);
    }

    public native int startLocalVideoStream(int streamType);

    public int stopLocalVideoStream() {
        return stopLocalVideoStream(DEFAULT_STREAM_TYPE);
    }

    public native int stopLocalVideoStream(int streamType);

    public int startRemoteVideoStream(String uid) {
        return startRemoteVideoStream(uid, DEFAULT_STREAM_TYPE);
    }

    public native int startRemoteVideoStream(String uid, int streamType);

    public int stopRemoteVideoStream(String sendId) {
        return stopRemoteVideoStream(sendId, DEFAULT_STREAM_TYPE);
    }

    public native int stopRemoteVideoStream(String sendId, int streamType);

    public native int sendAudioFrame(FrameSample frame);

    public native int sendVideoStream(StreamSample stream, int videoHight, int videoWeidth, int videoFps);

    public int requestKeyFrame(String domain) {
        return requestKeyFrame(domain, DEFAULT_STREAM_TYPE);
    }

    public native int requestKeyFrame(String domain, int streamType);

    public native void leaveRoom();

    public boolean joinRoom(Bundle params) {
        HRTSAEngineParam.HRTSAInitParam initParam = new HRTSAEngineParam.HRTSAInitParam().from(params);
        // grsPath is assigned after from(params), so the value passed is rootDir whatever the
        // Bundle contains.
        initParam.grsPath = IHRTSAEngine.rootDir;
        HRTSAEngineParam.HRTSAJoinParam joinParam = new HRTSAEngineParam.HRTSAJoinParam().from(params);
        // Only a native result of 0 counts as success. Any other code becomes false, and the code
        // itself is not kept.
        return joinRoom(initParam, joinParam) == 0;
    }

    public native int joinRoom(HRTSAEngineParam.HRTSAInitParam init, HRTSAEngineParam.HRTSAJoinParam param);

    public native int sendAudioStream(StreamSample stream);

    public native int sendCommandText(String targetId, String content);

    public native int sendCommandData(String targetId, ByteBuffer data);

    /**
     * The default remote-data handlers only log the user ID and the toString of the payload.
     */
    public void onRemoteAudioFrame(String userId, FrameSample frame) {
        Log.info(TAG, userId + "," + frame);
    }

    public void onRemoteAudioStream(String userId, StreamSample stream) {
        Log.info(TAG, userId + "," + stream);
    }

    public void onRemoteVideoStream(String userId, int streamType, StreamSample stream) {
        Log.info(TAG, userId + "," + streamType + stream);
    }

    public void onRemoteCommandText(String userId, String content) {
        Log.info(TAG, userId + "," + content);
    }


    public int sendVideoStream(StreamSample stream) {
        // Passes 1280 as videoHight, 720 as videoWeidth and 1 as videoFps, following the parameter
        // order of the native overload.
        return sendVideoStream(stream, 1280, 720, 1);
    }

}
