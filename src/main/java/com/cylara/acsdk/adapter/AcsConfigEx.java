/*
 * Bridges SDK configuration between Java and the native layer. setConfig and getConfig map a
 * public setting name to a numeric group and key, sometimes under a different key, and call the
 * read and write methods inherited from AcsConfig. The readNetwork and readPerformance helpers
 * create a fresh holder object with default values, let native code fill it, then return it.
 * getProducerVersion parses the producer JSON string and joins its version with the SDK version.
 */
package com.cylara.acsdk.adapter;

import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.MediaInfo;

import org.json.JSONObject;

/**
 * The {@code AcsConfigEx} class implements the exchange between c++ and java via JNI.
 */
public final class AcsConfigEx extends AcsConfig {
    public static native int nativeGetProfileLevels();

    public static native int nativeGetProfileInfo(int index, MediaInfo outInfo);

    public static native MediaInfo nativeReadProfile(int index);

    public static native void nativeReloadProfileJson(String json);

    public static native String nativeGetPushProducer();

    public static native String nativeMakeConsumer();

    public static native void nativeSetEncodeType(int profileGroup, String profileContent);

    public static native void nativeSetRecordType(int profileGroup, String profileContent);

    public static native void nativeSetDecodeType(int profileGroup, String profileContent);

    public static native void nativeSetRenderType(int profileGroup, String profileContent);

    public static native void nativeSetFixedProfile(int index, int width, int height, int frameRate);

    public static native boolean nativeSetProfileGroup(int group);

    public static native void nativeSetProxyGroup(short[] first, short[] second);

    public static native void nativeClassInit();

    public static native void nativeVerifySockType();

    public static native String nativeIsockType(int sockType);

    public static native String nativeTranslate(int streamState);

    public static native void nativeReadNetwork(AcsCfgNetwork network);

    public static native void nativeWriteNetwork(AcsCfgNetwork network);

    public static native void nativeReadPerformance(AcsCfgPerformance performance);

    /**
     * Runs nativeClassInit for this class and for both nested holder classes.
     */
    public static void initNativeClasses() {
        AcsConfigEx.nativeClassInit();
        AcsCfgNetwork.nativeClassInit();
        AcsCfgPerformance.nativeClassInit();
    }

    /**
     * Unknown names are ignored without error. The (int) casts unbox an Integer, so any other type
     * throws ClassCastException and a null value throws NullPointerException.
     */
    public static void setConfig(String cfgName, Object cfgValue) {
        switch (cfgName) {
            // These keep their own names, and a null value is passed through as null instead of
            // the text "null".
            case "traceId":
            case "userPhoneId":
                AcsConfigEx.nativePutInfo(cfgName, cfgValue != null ? cfgValue.toString() : null);
                break;
            // The three perf settings are written in group 5 under longer keys ending in
            // "Performance".
            case "enableAudioPerf":
                AcsConfigEx.nativeWriteInt(5, "enableAudioPerformance", (int)cfgValue);
                break;
            case "enableVideoPerf":
                AcsConfigEx.nativeWriteInt(5, "enableVideoPerformance", (int)cfgValue);
                break;
            // Stored under the key "userAgent"; getConfig reads the same key back.
            case "extraUserAgent":
                AcsConfigEx.nativePutInfo("userAgent", cfgValue != null ? cfgValue.toString() : null);
                break;
            // Requires a String; any other type throws ClassCastException.
            case "boxid":
            case "devType":
                AcsConfigEx.nativeWriteString(0, cfgName, (String)cfgValue);
                break;
            case "networkType":
                AcsConfigEx.nativeWriteInt(6, cfgName, (int)cfgValue);
                break;
            case "frameAspect":
                AcsConfigEx.nativeWriteInt(4, cfgName, (int)cfgValue);
                break;
            case "audioSockType":
            case "connTimeout":
            case "videoSockType":
                AcsConfigEx.nativeWriteInt(3, cfgName, (int)cfgValue);
                break;
            case "enableCtrlPerf":
                AcsConfigEx.nativeWriteInt(5, "enableCtrlPerformance", (int)cfgValue);
                break;
            case "defaultProfileGroup":
                AcsConfigEx.nativeWriteInt(5, cfgName, (int)cfgValue);
                break;
            // The Boolean is stored as 1 for true and 0 for false.
            case "vBuffering":
                AcsConfigEx.nativeWriteInt(4, cfgName, ((Boolean) cfgValue) ? 1 : 0);
                break;
            case "playTracks":
            case "vencType":
                AcsConfigEx.nativeWriteInt(11, cfgName, (int)cfgValue);
                break;
            // true writes 32 and false writes 31 to "vcodec" in group 1.
            case "useHEVC":
                AcsConfigEx.nativeWriteInt(1, "vcodec", ((Boolean) cfgValue) ? 32: 31);
                break;
        }
    }

    /**
     * Returns a String or a boxed int, or null for an unknown name. The two name sets differ:
     * address, appName, sdkVersion and peerDisplayRotation can only be read here, while traceId,
     * userPhoneId, devType, vBuffering, defaultProfileGroup and useHEVC can only be set.
     */
    public static Object getConfig(String cfgName) {
        switch (cfgName) {
            case "address":
                return AcsConfigEx.nativeReadString(3, cfgName);
            case "extraUserAgent":
                return AcsConfigEx.nativeGetInfo("userAgent");
            case "boxid":
            case "appName":
            case "sdkVersion":
                return AcsConfigEx.nativeReadString(0, cfgName);
            case "networkType":
                return AcsConfigEx.nativeReadInt(6, cfgName);
            case "frameAspect":
                return AcsConfigEx.nativeReadInt(4, cfgName);
            case "audioSockType":
            case "connTimeout":
            case "videoSockType":
                return AcsConfigEx.nativeReadInt(3, cfgName);
            case "enableCtrlPerf":
                return AcsConfigEx.nativeReadInt(5, "enableCtrlPerformance");
            case "enableAudioPerf":
                return AcsConfigEx.nativeReadInt(5, "enableAudioPerformance");
            case "enableVideoPerf":
                return AcsConfigEx.nativeReadInt(5, "enableVideoPerformance");
            // Read from group 7 under the key "displayRotation".
            case "peerDisplayRotation":
                return AcsConfigEx.nativeReadInt(7, "displayRotation");
            case "playTracks":
            case "vencType":
                return AcsConfigEx.nativeReadInt(11, cfgName);
        }
        return null;
    }

    /**
     * Needs at least two entries, or it throws ArrayIndexOutOfBoundsException; entry 0 is written
     * as the internal address and entry 1 as the external one.
     */
    public static void setAddresses(String[] addrList) {
        nativeWriteString(3, "internalAddr", addrList[0]);
        nativeWriteString(3, "externalAddr", addrList[1]);
    }


    public static void setVdecOptimize(int config) {
        nativeWriteInt(11, "vdecOptimize", config);
    }

    /**
     * Filled by nativeReadNetwork; the two string sock types are filled afterwards by readNetwork
     * from the numeric ones.
     */
    public static class AcsCfgNetwork {
        public String address;

        public String aSockType = "";
        public int audioSockType;
        public int audioPort ;
        public int audioExternalPort;


        public String vSockType = "";
        public int videoSockType;
        public int videoPort;
        public int videoExternalPort;
        public int mtu;

        public static native void nativeClassInit();

        public AcsCfgNetwork() {
            address = "";
            audioSockType = 0;
            audioPort = 0;
            audioExternalPort = 0;
            videoSockType = 0;
            videoPort = 0;
            videoExternalPort = 0;
            mtu = 0;
        }
    }

    /**
     * The -1 defaults remain for any field the native read leaves untouched.
     */
    public static class AcsCfgPerformance {
        public int maxCacheFrameCount;
        public int maxCacheCtrlCount;
        public int aDirectDropThreshold;
        public int aPeriodicDropInterval;
        public int aPeriodicDropThreshold;
        public int vDirectDropThreshold;

        public static native void nativeClassInit();

        public AcsCfgPerformance() {
            maxCacheFrameCount = -1;
            maxCacheCtrlCount = -1;
            aDirectDropThreshold = -1;
            aPeriodicDropInterval = -1;
            aPeriodicDropThreshold = -1;
            vDirectDropThreshold = -1;
        }
    }

    /**
     * Builds a new object on each call, so changing the result does not write anything back.
     */
    public static AcsCfgNetwork readNetwork() {
        AcsCfgNetwork network = new AcsCfgNetwork();
        nativeReadNetwork(network);

        network.aSockType = AcsConfigEx.nativeIsockType(network.audioSockType);
        network.vSockType = AcsConfigEx.nativeIsockType(network.videoSockType);

        return network;
    }

    public static AcsCfgPerformance readPerformance() {
        AcsCfgPerformance perf = new AcsCfgPerformance();
        nativeReadPerformance(perf);
        return perf;
    }

    /**
     * Expects JSON shaped like {"producer":{"general":{"version":"2.1"}}}, which yields "2.1, "
     * followed by AcsConfig.getSdkVersion(). Malformed JSON, a null string or a missing key is
     * caught and gives null.
     */
    public static String getProducerVersion() {
        String producer;
        try {
            producer = nativeGetPushProducer();
            JSONObject jo = new JSONObject(producer);
            JSONObject genjo = jo.getJSONObject("producer")
                    .getJSONObject("general");
            String version = genjo.getString("version");
            return version + ", " + AcsConfig.getSdkVersion();
        } catch (Exception e) {
            return null;
        }
    }
}
