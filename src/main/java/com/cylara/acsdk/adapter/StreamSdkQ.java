/*
 * Implements the streaming interface of StreamSdkW by forwarding each call to the native layer.
 * Session control and capture go to AcsPlayer statics, input goes to AcsInputEx, settings and
 * profiles go to AcsConfigEx, and perf stamps go to AcsStatistic. It owns one AcsPlayer, allocated
 * with the object, which receives nativeInit, nativeDeinit and the three callback registrations.
 * Camera and microphone opens take their extra argument from the SDK state's camera and mic
 * configs.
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

import org.json.JSONObject;

public final class StreamSdkQ extends StreamSdkW {

    /**
     * Created with this adapter, so the native handle exists before init; init, deinit and every
     * callback setter act on this one player.
     */
    public final AcsPlayer StreamSdkE_3 = new AcsPlayer();

    @Override
    public int StreamSdkQ(int bType, FrameSample frame) {
        return 0;
    }

    @Override
    public int StreamSdkQ(int bType, StreamSample stream) {
        return AcsPlayer.nativeSendStream(bType, stream);
    }

    @Override
    public String StreamSdkO() {
        return "ACSDK";
    }

    @Override
    public Slot StreamSdkD() {
        return AcsPlayer.nativeSlotinfo();
    }

    @Override
    public int StreamSdkQ(int cameraId, MediaInfo oinfo) {
        // cameraPerf from the camera config is passed as the maxFps argument.
        return AcsPlayer.nativeCameraOpen(cameraId, oinfo, com.cylara.acsdk.AppSdk.getSdkState().getCameraConfig().cameraPerf);
    }

    @Override
    public int StreamSdkQ(MediaInfo oinfo) {
        // micPerf from the mic config is passed as the sampleRate argument.
        return AcsPlayer.nativeMicrophoneOpen(oinfo, com.cylara.acsdk.AppSdk.getSdkState().getMicConfig().micPerf);
    }

    @Override
    public void StreamSdkQ(AcsInput.KeySample keyEvent) {
        AcsInputEx.nativeHandleKeyEvent(keyEvent);
    }

    @Override
    public void StreamSdkQ(AcsInput.TouchSample touchEvent) {
        AcsInputEx.nativeHandleTouchEvent(touchEvent);
    }

    @Override
    public void StreamSdkQ(AcsInput.SensorSample sensorEvent) {
        AcsInputEx.nativeHandleSensorEvent(sensorEvent);
    }

    @Override
    public void StreamSdkA() {
        AcsPlayer.nativeRequestIframe();
    }


    @Override
    public void StreamSdkP() {
        // Static native quit, separate from StreamSdkQ(), which deinitialises the owned player.
        AcsPlayer.nativeQuit();
    }


    @Override
    public void StreamSdkQ() {
        StreamSdkE_3.nativeDeinit();
    }

    @Override
    public void StreamSdkR() {
        StreamSdkE_3.nativeInit();
    }

    @Override
    public void StreamSdkT(int mask) {
        AcsPlayer.nativeSetPlayTracks(mask);
    }

    @Override
    public void StreamSdkE(int profile) {
        AcsPlayer.nativeReqProfile(profile);
    }

    @Override
    public void StreamSdkQ(int width, int height) {
        AcsPlayer.nativeSetWndsize(width, height);
    }

    @Override
    public void StreamSdkS() {
        AcsPlayer.nativeRoomAcquireCtrl();
    }

    @Override
    public void StreamSdkW(boolean accepted) {
        AcsPlayer.nativeRoomTransferAdmin(accepted);
    }

    @Override
    public void StreamSdkQ(int task, String accessToken) {
        AcsPlayer.nativeStop(task, accessToken);
    }

    @Override
    public int StreamSdkQ(int task, String url, String token, int imp) {
        return AcsPlayer.nativeSubmitFile(task, url, token, imp);
    }

    @Override
    public void StreamSdkW(int[] users) {
        AcsPlayer.nativeRoomKickOut(users);
    }

    @Override
    public void StreamSdkQ(int[] ctrls) {
        AcsPlayer.nativeRoomGrantCtrl(ctrls);
    }

    @Override
    public void StreamSdkQ(JSONObject extra) {
        // AcsPlayer.StreamSdkQ(String) drops only empty text, and even an empty JSONObject
        // serialises to "{}", so every non-null extra reaches nativeExtend2; a null extra throws
        // here.
        AcsPlayer.StreamSdkQ(extra.toString());
    }

    @Override
    public void StreamSdkW(int cIndex, AcsStatistic.AcsPerf perf, int limit) {
        AcsStatistic.begin(cIndex, perf, limit);
    }

    @Override
    public boolean StreamSdkQ(Bundle conn, Handler l) {
        // Steps run in order: reset input and allow control, store the sock types, verify them,
        // then launch, so the verify step sees the values written just before it.
        AcsInputEx.nativeReset(0, 0);
        AcsInputEx.setControllable(true);

        com.cylara.acsdk.SdkState.PerfConfig perfConfig = com.cylara.acsdk.AppSdk.getSdkState().getPerfConfig();
        int iVal = perfConfig.sensorPerf;

        // Unlike the bundle path in StreamSdkE, only positive perf values are applied here;
        // sensorPerf goes in with bType 1 and displayPerf with bType 2.
        if (iVal > 0) {
            com.cylara.acsdk.adapter.StreamSdkE.StreamSdkW(1, iVal);
        }

        iVal = perfConfig.displayPerf;

        if (iVal > 0) {
            com.cylara.acsdk.adapter.StreamSdkE.StreamSdkW(2, iVal);
        }

        AcsConfigEx.nativeVerifySockType();
        return AcsPlayer.nativeLaunch(conn);
    }

    @Override
    public void StreamSdkY() {
        AcsPlayer.nativeNotifyFirstFrame();
    }

    @Override
    public boolean StreamSdkQ(boolean paused) {
        return AcsPlayer.nativePause(paused);
    }

    @Override
    public void StreamSdkQ(AcsStatistic.AcsPerf perf, int limit) {
        AcsStatistic.stampTick(perf, limit);
    }

    @Override
    public void StreamSdkQ(int task, AcsStatistic.AcsPerf perf, int limit) {
        AcsStatistic.end(task, perf, limit);
    }

    @Override
    public void StreamSdkQ(AcsPlayer.CtrlCallback callback) {
        StreamSdkE_3.StreamSdkQ(callback);
    }

    @Override
    public void StreamSdkQ(AcsPlayer.PlayCallback callback) {
        StreamSdkE_3.StreamSdkQ(callback);
    }

    @Override
    public void StreamSdkQ(AcsPlayer.RecordCallback callback) {
        StreamSdkE_3.StreamSdkQ(callback);
    }


    @Override
    public void StreamSdkQ(String key, Object val) {
        // "inputIdle" goes straight to the native setter instead of AcsConfigEx, and its value
        // must be an Integer or the cast fails; every other key is stored through
        // AcsConfigEx.setConfig.
        switch (key) {
            case "inputIdle":
                AcsPlayer.nativeSetInputIdle((Integer) val);
                break;

            default:
                AcsConfigEx.setConfig(key, val);
        }
    }

    @Override
    public Object StreamSdkQ(String key) {
        return AcsConfigEx.getConfig(key);
    }

    @Override
    public MediaInfo StreamSdkQ(int index) {
        return AcsConfigEx.nativeReadProfile(index);
    }

    @Override
    public boolean StreamSdkY(int group) {
        return AcsConfigEx.nativeSetProfileGroup(group);
    }

    @Override
    public void StreamSdkQ(byte[] data, int count) {
        AcsInputEx.nativeHandleInputEvent(data, count);
    }

    @Override
    public void StreamSdkW(String message) {
        // Text longer than 512 chars is cut to its first 512, so 600 chars become 512; a null
        // message throws before the native call.
        if (message.length() > 512)
            message = message.substring(0, 512);

        AcsInputEx.nativeHandleTextInput(message);
    }
}
