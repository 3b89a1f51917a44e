/*
 * Static helpers that read and write named settings through the shared object returned by
 * StreamSdkU(), each tied to one fixed key. StreamSdkQ(Bundle) applies a launch options bundle:
 * codec and trace fields, the perf flags from the SDK's PerfConfig, and a deviceId saved to shared
 * preferences. Getters cast the stored Object, so the key must already hold a value of the
 * matching type.
 */
package com.cylara.acsdk.adapter;

import android.os.Bundle;

import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.MediaInfo;

import org.json.JSONObject;

public abstract class StreamSdkE extends StreamSdkW {

    public static String StreamSdkF() {
        return (String) StreamSdkU().StreamSdkQ("boxid");
    }

    public static void StreamSdkE(String boxId) {
        StreamSdkU().StreamSdkQ("boxid", boxId);
    }

    public static void StreamSdkR(String devType) {
        StreamSdkU().StreamSdkQ("devType", devType);
    }

    public static void StreamSdkT(String traceId) {
        StreamSdkU().StreamSdkQ("traceId", traceId);
    }

    public static void StreamSdkY(String userPhoneId) {
        StreamSdkU().StreamSdkQ("userPhoneId", userPhoneId);
    }

    public static void StreamSdkS(int inputIdle) {
        StreamSdkU().StreamSdkQ("inputIdle", inputIdle);
    }

    public static void StreamSdkU(int dpg) {
        StreamSdkU().StreamSdkQ("defaultProfileGroup", dpg);
    }

    public static void StreamSdkQ(Bundle opts) {
        // Missing bundle keys fall back to -1 for vencType, false for useHEVC and null for the two
        // strings, and all four are written regardless.
        StreamSdkF(opts.getInt("vencType", -1));
        StreamSdkE(opts.getBoolean("useHEVC"));
        StreamSdkT(opts.getString("traceId"));
        StreamSdkY(opts.getString("userPhoneId"));

        final com.cylara.acsdk.SdkState.PerfConfig perfConfig = com.cylara.acsdk.AppSdk.getSdkState().getPerfConfig();
        int iVal = perfConfig.ctrlPerf;

        // A negative perf value leaves the stored setting untouched, so -1 in PerfConfig means no
        // change.
        if (iVal >= 0) {
            StreamSdkO(iVal);
        }

        iVal = perfConfig.audioPerf;

        if (iVal >= 0) {
            StreamSdkI(iVal);
        }

        iVal = perfConfig.videoPerf;

        if (iVal >= 0) {
            StreamSdkP(iVal);
        }

        String deviceId = opts.getString("deviceId", "");

        // commit writes synchronously; a missing deviceId stores the empty string, overwriting any
        // earlier value.
        com.cylara.acsdk.AppSdk.getPrefs().edit()
                .putString("deviceId", deviceId)
                .commit();
    }


    public static void StreamSdkE(boolean useHEVC) {
        StreamSdkU().StreamSdkQ("useHEVC", useHEVC);
    }

    public static void StreamSdkF(int vencType) {
        StreamSdkU().StreamSdkQ("vencType", vencType);
    }

    /**
     * Unboxing an unset key throws NullPointerException, and a value of another type throws
     * ClassCastException; the other int getters share this rule.
     */
    public static int StreamSdkX() {
        return (Integer) StreamSdkU().StreamSdkQ("vencType");
    }


    /**
     * Only one key is written: if bType passes hasBitOne, the audio key is set even when hasBitTwo
     * would also hold; if neither holds, nothing is stored.
     */
    public static void StreamSdkW(int bType, int sockType) {
        if (AcsCore.hasBitOne(bType)) {
            StreamSdkU().StreamSdkQ("audioSockType", sockType);
        }
        else if (AcsCore.hasBitTwo(bType)) {
            StreamSdkU().StreamSdkQ("videoSockType", sockType);
        }
    }


    public static void StreamSdkA(int frameAspect) {
        StreamSdkU().StreamSdkQ("frameAspect", frameAspect);
    }

    public static int StreamSdkJ() {
        return ((Integer) StreamSdkU().StreamSdkQ("frameAspect")).intValue();
    }

    public static void StreamSdkD(int networkType) {
        StreamSdkU().StreamSdkQ("networkType", networkType);
    }

    public static int StreamSdkK() {
        return ((Integer) StreamSdkU().StreamSdkQ("networkType")).intValue();
    }

    public static int StreamSdkL() {
        return ((Integer) StreamSdkU().StreamSdkQ("peerDisplayRotation")).intValue();
    }

    public static void StreamSdkO(int val) {
        StreamSdkU().StreamSdkQ("enableCtrlPerf", val);
    }

    public static void StreamSdkI(int val) {
        StreamSdkU().StreamSdkQ("enableAudioPerf", val);
    }

    public static void StreamSdkP(int val) {
        StreamSdkU().StreamSdkQ("enableVideoPerf", val);
    }

    public static int StreamSdkG() {
        return (Integer) StreamSdkU().StreamSdkQ("enableVideoPerf");
    }


    public static int StreamSdkZ() {
        return ((Integer) StreamSdkU().StreamSdkQ("playTracks")).intValue();
    }


    public static void StreamSdkW(JSONObject extras) {
        StreamSdkU().StreamSdkQ("extraUserAgent", extras);
    }

    public static String StreamSdkH() {
        return (String) StreamSdkU().StreamSdkQ("extraUserAgent");
    }

    // packs the orientation into the low byte and the peer display rotation into the second byte
    public static int StreamSdkW(MediaInfo oinfo) {
        int rotation = StreamSdkL();

        // Example: orientation 90 (0x5A) with rotation 3 gives 0x300 | 0x5A = 0x35A, i.e. 858;
        // each part is masked to 8 bits, and the packed value is also left in oinfo.qmax.
        oinfo.qmax = oinfo.orientation & 0xff;
        oinfo.qmax = ((rotation << 8) & 0xff00) | oinfo.qmax;

        return oinfo.qmax;
    }
}
