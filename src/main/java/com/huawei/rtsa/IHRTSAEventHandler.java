/*
 * Defines a callback base for the native engine's events, with one empty method per event. A
 * subclass overrides only the events it needs and ignores the rest. The engine receives an
 * instance through the IHRTSAEngine constructor, and RTSABase extends this class.
 */
package com.huawei.rtsa;

import java.nio.ByteBuffer;

/**
 * The class is abstract even though no method is, so it cannot be created directly, only
 * subclassed.
 */
public abstract class IHRTSAEventHandler {
    public void onJoinRoomSuccess(String channel, String uid, int elapsed_ms) {
    }

    public void onLeaveRoom(int reason_code) {
    }

    public void onError(int err, String msg) {
    }

    public void onWarning(int warn, String msg) {
    }

    public void onAuthorizationExpired() {
    }

    public void onLocalVideoBitrateUpdate(int bitrate_kbps, int maxbitrate_kbps) {
    }

    public void onLocalVideoStatsNotify(HRTSAEngineParam.UpNetworkVideoStatics up, HRTSAEngineParam.VideoSendStaticsInfo send) {
    }

    public void onLocalAudioStatsNotify(HRTSAEngineParam.AudioSendStaticsInfo send) {
    }

    public void onLocalVideoBandwidthDistribution(long sequenceId, HRTSAEngineParam.HRTSABandwidthDistribution bandwidthDistribution) {
    }

    public void onRemoteAudioStateChangedNotify(String uid, int reason, int state) {
    }

    public void onRemoteAudioStatsNotify(String uid, HRTSAEngineParam.AudioRecvStaticsInfo recv) {
    }

    public void onRemoteUserOnline(String uid) {
    }

    public void onRemoteUserOffline(String uid, int reason_code) {
    }

    public void onRemoteVideoStateChangedNotify(String uid, int reason, int stremType, int state) {
    }

    public void onRemoteVideoStatsNotify(HRTSAEngineParam.DownNetworkVideoStatics down, HRTSAEngineParam.VideoRecvStaticsInfo recv) {
    }

    public void onRequestKeyFrame(String destUserId, int streamType) {
    }

    /**
     * Audio frame payloads come in as a ByteBuffer plus a separate option object, alongside a raw
     * packet variant below that has no option.
     */
    public void onRemoteAudioFrameData(String domain, ByteBuffer data, HRTSAEngineParam.HRTSAFrameAudioOption option) {
    }

    public void onRemoteAudioPacketData(String domain, ByteBuffer data) {
    }

    /**
     * The video callbacks also carry a stream type, matching the streamType arguments of the
     * engine's start and stop calls.
     */
    public void onRemoteVideoFrameData(String domain, int streamType, ByteBuffer data, HRTSAEngineParam.HRTSAFrameVideoOption option) {
    }

    public void onRemoteVideoPacketData(String domain, int streamType, ByteBuffer data) {
    }

    public void onRemoteCommandPacket(String domain, ByteBuffer data) {
    }

    public void onUserVolumeStatsNotify(int count, int totalVolume, HRTSAEngineParam.HRTSAAudioMaxSpeakerInfo maxSpeaker) {
    }

    public void onApiCalled(int apiCode, String method, String err) {
    }

    public void onConnectionChangedNotify(int state, int reason) {
    }

    public void onTransportClosed() {
    }

    public void onTransportReady() {
    }

    public void onMediaSocketFd(int pktLossRate) {
    }

    /**
     * Called from RTSABase.classInit, between the parameter class setup and RTSABase's own class
     * setup.
     */
    public static native void nativeClassInit();
}
