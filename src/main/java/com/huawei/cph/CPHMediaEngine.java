/*
 * Wraps a native media engine whose handle the constructor allocates for a given number of
 * displays. openAudio, initVideo and openVideo each fill a caller-supplied JSONObject with encoder
 * settings, keep it, and pass its text to native code, while closeVideo stops and then destroys
 * video. Static helpers build a clamped MediaInfo from a Bundle and the device configuration, and
 * gate features on the native version. The nested Holder reads version and feature data from
 * native code once, when first used, and the gates and clamps all read it. The public static
 * fields act as process-wide settings that are read whenever parameters are built.
 */
package com.huawei.cph;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;

import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.utils.WindowManagerUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public abstract class CPHMediaEngine {
    public final long mNativeHandle;
    /**
     * The video and audio params are assigned just before their native call, so they hold the JSON
     * even when that call returns false; they stay null until the matching open or init runs.
     */
    public JSONObject videoParams;
    public JSONObject audioParams;

    public static int codec = -1; //调试h264,265, -1:默认，31:h264 32:h265
    /**
     * Copied into the rcmode key by both initVideo and openVideo.
     */
    public static int rcMode = 3;
    public static int encode_type = -1; //使用默认硬件编码器，不切换
    /**
     * Sent as thread_cnt by initVideo only; openVideo does not send it.
     */
    public static int threadCnt = 6; //软编码线程数
    /**
     * While this is true, cph5_0() returns false whatever the version.
     */
    public static boolean disableCph5_0 = true; //默认关闭才5.0能力
    /**
     * Passed to nativeInitVideo and nativeOpenVideo, and decides whether clampRepeatFps uses the
     * real fps or 5.
     */
    public static boolean fixedFrameRate = false; //变帧率（动态帧率）

    public CPHMediaEngine(int numberOfDisplays) {
        mNativeHandle = nativeAlloc(numberOfDisplays);
    }

    public abstract void onFrame(Object object);

    public static void classInit() {
        nativeClassInit();
        VmiDevice.nativeClassInit();
        VmiDevice.InputTouch.nativeClassInit();
    }

    private boolean hasRemoteEncoder(JSONObject params) {
        // Either key marks a remote encoder, which skips the local encode_type choices; a
        // non-negative static encode_type still applies.
        return params.has("remote_encoder_ip") || params.has("remote_scheduling_elb_ip");
    }

    public boolean openAudio(MediaInfo mediaInfo, JSONObject json){
        try {
            // Codec 101 gives audioType 1 and any other codec gives 0; bitrate is scaled by 1000,
            // so 64 becomes 64000.
            json.put("audioType", mediaInfo.codec == 101 ? 1 : 0);
            json.put("sampleRate", mediaInfo.sampleRate);
            json.put("channels", mediaInfo.channels);
            json.put("interval", 10);
            json.put("bitrate", 1000 * mediaInfo.bitrate);
            audioParams = json;
            return nativeOpenAudio(json.toString());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public boolean initVideo(MediaInfo mediaInfo, JSONObject json) {
        try {
            // encode_type may be written up to three times and the last write wins: 2 for H.265 on
            // a supported version, then 5 when independent hardware encode is reported, then the
            // static value if it is 0 or more.
            boolean hasRemoteEncoder = hasRemoteEncoder(json);
            // Codecs other than 31 and 32 get neither frame_type nor profile.
            if (mediaInfo.codec == 31) {
                json.put("frame_type", "h264");
                json.put("profile", profileLimited(mediaInfo.profile));
            } else if (mediaInfo.codec == 32) {
                json.put("frame_type", "h265");
                if (!hasRemoteEncoder && supportEncodeType())
                    json.put("encode_type", 2);
            }
            if (!hasRemoteEncoder && Holder.instance.independentHwEncode) {
                json.put("encode_type", 5);
            }
            if (encode_type >= 0)
                json.put("encode_type", encode_type);
            json.put("fps", mediaInfo.fps);
            json.put("bitrate", 1000 * mediaInfo.bitrate);
            // gop takes qmax, which preferVideoParams fills from computeBitrate.
            json.put("gop", mediaInfo.qmax);
            json.put("virtual_width", mediaInfo.width);
            json.put("virtual_height", mediaInfo.height);
            json.put("nodrop", false);
            json.put("repeat_fps", clampRepeatFps(mediaInfo.fps));
            json.put("thread_type", "slice");
            json.put("thread_cnt", threadCnt);
            json.put("rcmode", rcMode);
            if (forcePortraitFrame())
                json.put("capture_type", 2);
            videoParams = json;
            return nativeInitVideo(json.toString(), fixedFrameRate);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Same as initVideo, except that it sends stream_width and stream_height instead of virtual
     * sizes and omits nodrop, thread_type and thread_cnt.
     */
    public boolean openVideo(MediaInfo mediaInfo, JSONObject json) {
        try {
            boolean hasRemoteEncoder = hasRemoteEncoder(json);
            if (mediaInfo.codec == 31) {
                json.put("frame_type", "h264");
                json.put("profile", profileLimited(mediaInfo.profile));
            } else if (mediaInfo.codec == 32) {
                json.put("frame_type", "h265");
                if (!hasRemoteEncoder && supportEncodeType())
                    json.put("encode_type", 2);
            }
            if (!hasRemoteEncoder && Holder.instance.independentHwEncode) {
                json.put("encode_type", 5);
            }
            if (encode_type >= 0)
                json.put("encode_type", encode_type);
            json.put("fps", mediaInfo.fps);
            json.put("bitrate", 1000 * mediaInfo.bitrate);
            json.put("gop", mediaInfo.qmax);
            json.put("stream_width", mediaInfo.width);
            json.put("stream_height", mediaInfo.height);
            json.put("repeat_fps", clampRepeatFps(mediaInfo.fps));
            json.put("rcmode", rcMode);
            if (forcePortraitFrame())
                json.put("capture_type", 2);
            videoParams = json;
            return nativeOpenVideo(json.toString(), fixedFrameRate);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean supportEncodeType() {
        return Holder.version >= 22011000;
    }

    public void closeVideo() {
        // The stop result is not checked, so destroy runs even when stop returns false.
        nativeStopVideo();
        nativeDestroyVideo();
    }

    public JSONObject getParams(int codecId) {
        // Either field may still be null if its open or init method has not run.
        return AcsCore.hasBitOne(codecId) ? audioParams : videoParams;
    }

    public static MediaInfo preferVideoParams(Context context, Bundle changes) {
        MediaInfo mediaInfo = new MediaInfo();
        // The object returned by readBundle replaces the fresh instance and is the one that gets
        // adjusted.
        mediaInfo = mediaInfo.readBundle(2, changes);
        if (forcePortraitFrame()) {
            Point screen = WindowManagerUtils.size();
            // A screen narrower than it is tall gives 1; a wider or square screen gives 2.
            mediaInfo.frameOrientation = (screen.x < screen.y) ? 1 : 2;
        }
        mediaInfo.normalizeOrientation(
                //0 default, 1 port, 2 land
                mediaInfo.orientation = context.getResources().getConfiguration().orientation
        );
        // fps is clamped before computeBitrate so that qmax uses the final frame rate.
        mediaInfo.fps = clampFrameRate(mediaInfo.fps);
        mediaInfo.qmax = computeBitrate(mediaInfo.fps, mediaInfo.iframeInterval);
        mediaInfo.bitrate = clampBitrate(mediaInfo.bitrate);
        return mediaInfo;
    }

    // Rounds to a multiple of 5 or 10, kept between 10 and the device maximum (60 if unknown)
    public static int clampFrameRate(int in) {
        boolean fps5frate = fps5times();
        // With 5-steps, 47 becomes 45; with 10-steps, 47 becomes 50 and 3 becomes 0, which is
        // later raised to 10.
        int fps = fps5frate ? Math.round(in / 5f) * 5 : Math.round(in / 10f) * 10;
        int fpsMax = Holder.instance.fpsMax;
        if (fpsMax <= 0) fpsMax = 60;
        // With fpsMax 57, max is 55 or 50; an fpsMax below the step size gives 0, and that 0 wins
        // the min.
        int max = fps5frate ? (fpsMax / 5) * 5: (fpsMax / 10) * 10;
        return Math.min(max, Math.max(10, fps));
    }

    public static int computeBitrate(int fps, int iframeInterval){
        // For example, 30 fps at interval 2 gives 60, and 60 fps at interval 100 gives 6000, which
        // is capped at 5000, or at 1024 under independent hardware encode.
        int qmax = Math.max(30, fps * iframeInterval);
        int qmaxMax = Holder.instance.independentHwEncode ? 1024 : 5000;
        return Math.min(qmaxMax, qmax);
    }

    public static int clampBitrate(int in){
        // Keeps the value within 100 to 10000; openVideo and initVideo later multiply it by 1000.
        return Math.min(10000, Math.max(100, in));
    }

    public static boolean canHwH264() {
        return Holder.instance.hasH264HardEncode;
    }

    public static boolean canHwH265() {
        return Holder.instance.hasH265HardEncode;
    }

    public static boolean cph5_0() {
        return !disableCph5_0 && Holder.version >= 23006000; //23.006.
    }

    public static int clampRepeatFps(int fps) {
        // Without a fixed frame rate the input is replaced by 5; with a fixed frame rate, 60 fps
        // and an unknown fpsMax give min(60, 30) = 30.
        fps = fixedFrameRate ? fps : 5;
        int fpsMax = Holder.instance.fpsMax;
        if (fpsMax <= 0) fpsMax = 30;
        return Math.min(fps, fpsMax);
    }

    public static boolean fps5times() {
        return Holder.version >= 23009002;
    }

    public static boolean forcePortraitFrame(){
        return Holder.version >= 23003000;
    }

    public static boolean hasVmiDevice() {
        return Holder.version >= 21004000;
    }

    public static boolean allInOne() {
        return Holder.version >= 21008000;
    }

    public static boolean available(Context context) {
        // Only checks for the file on disk; context is not used.
        return new File("/system/lib64/libCPHMediaEngine.so").exists();
    }

    public static void addDummyLibIf(Context context, List<String> out) {
        if (!available(context)) {
            // The ABI-prefixed name is added only when the system file is absent, for example
            // "arm64-v8a/libCPHMediaEngine.so".
            out.add(Build.CPU_ABI + "/libCPHMediaEngine.so");
        }
    }

    /**
     * A nested static class, so instance and version are built on the first access to Holder,
     * instance first by declaration order.
     */
    public static class Holder {
        public static final Holder instance = new Holder();
        public static final int version = parseVersion();

        public boolean hasH264HardEncode;
        public boolean hasH265HardEncode;
        public int fpsMax;
        public boolean independentHwEncode;

        public Holder() {
            try {
                // Any failure to fetch or parse the features leaves the fields at false or 0, and
                // fpsMax 0 is treated as unknown by the clamps.
                JSONObject features = new JSONObject(nativeGetCPHMediaFeatures());
                hasH264HardEncode = readH264HardEncode(features);
                hasH265HardEncode = readH265HardEncode(features);
                fpsMax = readFpsMax(features);
                independentHwEncode = readIndependentHwEncode(features);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static boolean readH264HardEncode(JSONObject feature) {
            try {
                return feature.getBoolean("H264") && feature.getBoolean("HardEncode");
            } catch (Exception e) {
                return false;
            }
        }

        public static boolean readH265HardEncode(JSONObject feature) {
            try {
                return feature.getBoolean("H265") && feature.getBoolean("HardEncode");
            } catch (Exception e) {
                return false;
            }
        }


        public static int readFpsMax(JSONObject feature) {
            try {
                return feature.getInt("FPS_MAX");
            } catch (Exception e) {
                return -1;
            }
        }

        public static boolean readIndependentHwEncode(JSONObject feature) {
            try {
                // Requires an exact string match; any other value or a missing key gives false.
                return "IHE408".equals(feature.getString("IndependentHardwareEncode"));
            } catch (Exception e) {
                return false;
            }
        }

        // "major.minor[.patch]" -> major * 1000000 + minor * 1000 + patch
        public static int parseVersion() {
            try {
                String[] v = nativeGetVersion().split("\\.");
                // For example, "23.9.2" gives 23009002 and "22.11" gives 22011000; a fourth part
                // is ignored, and fewer than two parts or a non-numeric part gives 0, which fails
                // every version gate.
                return (Integer.valueOf(v[0]) * 1000000) + (Integer.valueOf(v[1]) * 1000) + (v.length == 3 ? Integer.valueOf(v[2]) : 0);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    public static int profileLimited(int profile) {
        // Only H.264 (codec 31) uses this; any unlisted profile, including 0, maps to 77.
        switch (profile) {
            case 1:
                return 66;
            case 4:
                return 88;
            case 8:
                return 100;
            default:
                return 77;
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged; the method never
        // returns, and the RuntimeException type exists only so callers can write throw.
        throw (T) thrown;
    }

    /**
     * The result is stored in mNativeHandle, and the argument is the display count passed to the
     * constructor.
     */
    public static native long nativeAlloc(int i);

    public static native void nativeClassInit();

    /**
     * Receives the JSON text and the fixedFrameRate flag, as passed by openVideo.
     */
    public native boolean nativeOpenVideo(String str, boolean z);

    public native boolean nativeOpenAudio(String str);

    public native boolean nativeInitVideo(String str, boolean z);

    public native boolean nativeSetVideoBitrate(int i);

    public native boolean nativeSetParams(MediaInfo mediaInfo);

    public native boolean nativeSetVideoParams(MediaInfo mediaInfo);

    public native boolean nativeGenerateKeyFrame();

    public native void nativeCloseVideo();

    public native void nativeCloseAudio();

    public native boolean nativeStartVideo();

    public native boolean nativeStopVideo();

    public native void nativeDestroyVideo();

    public static native boolean nativeSetPhysicalResolution(int width, int height);

    public static native String nativeGetVersion();

    public static native String nativeGetCPHMediaFeatures();
}
