/*
 * Bridges a native streaming player and Java code. It holds a native handle allocated when the
 * object is built, plus static native calls for launch, pause, capture, track, profile and room
 * control. Its instance methods relay events into three callback interfaces: PlayCallback takes
 * inbound media init, sample, deinit and status events; RecordCallback takes outbound media
 * lifecycle events; and CtrlCallback takes key and touch samples. The static StreamSdkQ() runs the
 * class-init hooks of this class and its companion classes in one fixed order.
 */
package com.cylara.acsdk.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.helper.TraceLogger;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.utils.Log;

import org.json.JSONObject;

public final class AcsPlayer {

    /**
     * Set once from nativeAlloc in the constructor and final, so one handle stays bound to this
     * instance for its lifetime.
     */
    public final long mNativeHandle;

    /**
     * The media and status relays below call this without a null check, so an unset callback
     * raises a NullPointerException that their catch blocks log and swallow.
     */
    public PlayCallback StreamSdkW_3;
    public CtrlCallback StreamSdkQ;
    public RecordCallback StreamSdkE;

    public interface PlayCallback {
        void StreamSdkQ(int i, MediaInfo inf);
        void StreamSdkQ(int i, StreamSample stream);
        void StreamSdkE(int i);
        void StreamSdkQ(int i, int c, AcsArgs args);
    }

    public interface CtrlCallback {
        void StreamSdkQ(AcsInput.KeySample keySample);
        void StreamSdkQ(AcsInput.TouchSample touchSample);
    }

    public interface RecordCallback {
        void StreamSdkQ(int i, JSONObject codecParams);
        void StreamSdkR(int i);
        void StreamSdkW(int i);
    }

    /**
     * Track labels indexed by the track argument of statusCallback: 0 gives an empty label, 1
     * gives "a" and 2 gives "v".
     */
    public static final String[] StreamSdkR = {"", "a", "v"};

    public static native void nativeClassInit();
    /**
     * Runs this class's nativeClassInit first, then the class-init hook of each related class in
     * the order listed.
     */
    public static void StreamSdkQ() {
        nativeClassInit();
        AcsArgs.nativeClassInit();
        AcsConfigEx.initNativeClasses();
        AcsInput.initNativeClasses();
        AcsStatistic.classInit();
        MediaInfo.nativeClassInit();
        MediaHelper.nativeClassInit();
        Slot.nativeClassInit();
        FrameSample.nativeClassInit();
        StreamSample.nativeClassInit();
    }


    private native long nativeAlloc();
    private native void nativeFree();
    public native void nativeInit();
    public native void nativeDeinit();

    public AcsPlayer() {
        mNativeHandle = nativeAlloc();
    }


    public static native Slot nativeSlotinfo();
    public static native int nativeMicrophoneOpen(MediaInfo inf, int sampleRate);
    public static native int nativeMicrophoneClose();
    public static native int nativeCameraOpen(int bType, MediaInfo inf, int maxFps);
    public static native int nativeCameraClose();
    public static native int nativeSeqTaskSelfCheck(int type);
    public static native void nativeQuit();
    public static native void nativeStop(int row, String text);
    public static native void nativeRequestIframe();
    public static native StreamSample nativeMakeFakeStream();


    public static native void nativeReqProfile(int profile);
    public static native void nativeSetWndsize(int cx, int cy);
    public static native void nativeSetInputIdle(int idle);

    public static native boolean nativeIs32bit();
    public static native boolean nativeLaunch(Bundle conn);
    public static native void nativeNotifyFirstFrame();
    public static native boolean nativePause(boolean sync);

    public static native void nativeSetPlayTracks(int mask);
    public static native int nativeSubmitFile(int task, String url, String token, int imp);
    public static native int nativeSendStream(int type, StreamSample sample);


    public static native void nativeRoomGrantCtrl(int[] ctrls);
    public static native void nativeRoomAcquireCtrl();
    public static native void nativeRoomTransferAdmin(boolean accepted);
    public static native void nativeRoomKickOut(int[] users);
    public static native void nativeRoomChatText(String message);


    /**
     * TextUtils.isEmpty treats both null and "" as empty, so both are dropped; anything else, even
     * "{}", reaches nativeExtend2.
     */
    public static void StreamSdkQ(String extras) {
        if (!TextUtils.isEmpty(extras))
            nativeExtend2(extras);
    }

    public static native void nativeExtend2(String extras);

    /**
     * Values of 28 or less are ignored, so the native side only gets an MTU with room beyond the
     * headers; for example 1500 is forwarded and 28 is not.
     */
    public static void StreamSdkQ(int mtu) {
        if (mtu > 28) // 20=IP-HEAD,8=UDP-HEAD
            nativeSetmtu(mtu);
    }

    public static native void nativeSetmtu(int mtu);


    public void inmediaInit(int i, MediaInfo inf) {
        try {
            StreamSdkW_3.StreamSdkQ(i, inf);
        }
        catch (Exception e) {
            Log.info("AcsPlayer", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * If the callback throws, the sample's perf record goes to the three-argument StreamSdkQ of
     * the StreamSdkU() instance with limit 5. That call sits inside the catch, so a null stream
     * makes it throw to the caller.
     */
    public void inmediaProcess(int i, StreamSample stream) {
        try {
            StreamSdkW_3.StreamSdkQ(i, stream);
        }
        catch (Exception e) {
            Log.info("AcsPlayer", e.toString());
            e.printStackTrace();
            StreamSdkW.StreamSdkU().StreamSdkQ(i, stream.perf, 5);
        }
    }

    public void inmediaDeinit(int i) {
        try {
            StreamSdkW_3.StreamSdkE(i);
        }
        catch (Exception e) {
            Log.info("AcsPlayer", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Logs the status and then forwards it to PlayCallback. Any exception, such as a null args or
     * a bad track index in the log line, is logged and the forward is skipped.
     */
    public void statusCallback(int task, int track, AcsArgs args) {
        try {
            if (args.code == 33) {
                TraceLogger.getInstance().log(args.msg);

                // the top bit flags an acceleration result carried in the lower bits
                if ((args.value & 0x80000000) != 0) {
                    // Example: value 0x80000005 leaves 5 in the low 31 bits, so 32 is sent;
                    // 0x80000000 leaves 0, so 1000 is sent. Without the top bit, nothing is sent.
                    TraceLogger.getInstance().notifyListener((args.value & 0x7fffffff) > 0 ? 32 : 1000);
                }
            }
            else {
                // A track outside 0..2 throws from this array lookup, which also skips the
                // callback below.
                Log.info("AcsPlayer", "[%s], id:%d, args:%s", StreamSdkR[track], task, args.toString());
            }

            StreamSdkW_3.StreamSdkQ(task, track, args);
        }
        catch (Exception e) {
            Log.info("AcsPlayer", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The params string is parsed as JSON before the callback; malformed text throws
     * JSONException, which is logged and skips the callback. With no RecordCallback set, the event
     * is dropped silently.
     */
    public void outmediaInit(int task, String params) {
        try {
            if (StreamSdkE != null)
                StreamSdkE.StreamSdkQ(task, new JSONObject(params));
        }
        catch (Exception e) {
            Log.info("AcsPlayer", e.toString());
            e.printStackTrace();
        }
    }

    public void outmediaStart(int task) {
        try {
            if (StreamSdkE != null)
                StreamSdkE.StreamSdkW(task);
        }
        catch (Exception e) {
            Log.info("AcsPlayer", e.toString());
            e.printStackTrace();
        }
    }

    public void outmediaDeinit(int task) {
        try {
            if (StreamSdkE != null)
                StreamSdkE.StreamSdkR(task);
        }
        catch (Exception e) {
            Log.info("AcsPlayer", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Unlike the media relays, the control relays have no try block, so an exception from
     * CtrlCallback reaches the caller.
     */
    public void onTouchEvent(AcsInput.TouchSample touch) {
        if (StreamSdkQ != null)
            StreamSdkQ.StreamSdkQ(touch);
    }

    public void onKeyEvent(AcsInput.KeySample key) {
        if (StreamSdkQ != null)
            StreamSdkQ.StreamSdkQ(key);
    }

    /**
     * Each overload replaces its field, so registering again discards the previous callback. Null
     * turns the record and control relays off and turns the play relays into logged
     * NullPointerExceptions.
     */
    public void StreamSdkQ(PlayCallback inCallback) {
        StreamSdkW_3 = inCallback;
    }

    public void StreamSdkQ(CtrlCallback outCallback) {
        StreamSdkQ = outCallback;
    }

    public void StreamSdkQ(RecordCallback outCallback) {
        StreamSdkE = outCallback;
    }


    /**
     * Status payload handed to statusCallback; for code 33, msg goes to TraceLogger and the top
     * bit of value flags a result.
     */
    public static class AcsArgs {
        public int code;
        public int value;
        public Object data;
        public String msg;

        public native static void nativeClassInit();

        @Override
        public AcsArgs clone() {
            AcsArgs args = new AcsArgs();

            args.code = code;
            args.value = value;
            args.data = data;
            args.msg = msg;

            return args;
        }

        @Override
        public String toString() {
            return code + "," + value + "," + data + "," + msg;
        }
    }
}
