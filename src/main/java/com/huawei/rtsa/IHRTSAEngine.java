/*
 * Forms the Java side of a native real-time streaming engine. Static helpers unpack resources into
 * a root directory and load two shared libraries, and each instance wraps a native handle built
 * from fixed creation parameters. rootDir is shared static state: genResources sets it, and the
 * constructor, setInitConfig, clearResources and RTSABase.joinRoom all build paths from it, so
 * genResources should run first. The native methods can only be bound once their libraries are
 * loaded, for example by loadLibraries. The Java helpers pass native int results back unchanged.
 */
package com.huawei.rtsa;

import android.content.Context;
import android.os.Build;

import com.cylara.utils.FileHelper;
import com.cylara.utils.Shell;

import java.io.File;
import java.nio.ByteBuffer;

public final class IHRTSAEngine {

    public static final String LIB_RTSA_CONTROL = "librtsaControl.so";
    public static final String LIB_RTSA_P2P = "librtsap2p.so";
    /**
     * The handle is set once in the constructor from the value createHRTSAEngine returns, and
     * every later native instance call runs against it.
     */
    public final long mNativeHandle;
    /**
     * Stays empty until genResources runs, and then always ends with a path separator.
     */
    public static String rootDir = "";


    /**
     * Everything except appId, logPath and the callback is fixed here, and the log path is
     * resolved under rootDir.
     */
    public IHRTSAEngine(String appId, String logPath, IHRTSAEventHandler callback) {
        HRTSAEngineParam.HRTSACreateParam param = new HRTSAEngineParam.HRTSACreateParam();
        param.appId = appId;
        param.countryCode = "CN";
        param.logPath = new File(rootDir, logPath).getAbsolutePath();
        param.logFilter = 3;
        param.logSize = 100;
        param.enableEventTracking = true;
        param.relayMode = 0;

        mNativeHandle = createHRTSAEngine(param, callback);
    }

    public IHRTSAEngine(String appId, IHRTSAEventHandler callback) {
        // Defaults the log subdirectory to "log", which is the directory clearResources deletes.
        this(appId, "log", callback);
    }

    public static boolean available() {
        // Requires API 25 or later and a primary ABI of 32-bit or 64-bit ARM. Every other
        // combination returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            String abi = Build.CPU_ABI;
            return "armeabi-v7a".equals(abi) || "arm64-v8a".equals(abi);
        }

        return false;
    }

    public static void clearResources() {
        // Does nothing while rootDir is empty. Otherwise it removes rootDir/log through a shell
        // command.
        if (!rootDir.isEmpty()) {
            File logDir = new File(rootDir, "log");
            Shell.create().exec("rm -rf " + logDir.getAbsolutePath());
        }
    }

    public static void genResources(Context context, String path) {
        // Adds a trailing separator when one is missing. For example, "/data/x" becomes
        // "/data/x/", so joining paths and the grsPath later passed by RTSABase both see a
        // directory ending in a separator.
        if (!path.endsWith("/") && !path.endsWith("\\")) {
            path = path + "/";
        }
        // rootDir is updated even when context is null, so later paths point here even though
        // nothing was extracted.
        rootDir = path;

        if (context != null && !rootDir.isEmpty()) {
            File to = new File(rootDir, "rtsa.tar");
            // This local variable hides the static field, which is why the lines below name
            // IHRTSAEngine.rootDir explicitly when they need the string.
            File rootDir = new File(IHRTSAEngine.rootDir);
            FileHelper.copyAsset(context, "rtsa.tar", rootDir);
            // Unpacks the copied archive into rootDir, and the archive is deleted right after so
            // only the extracted files remain.
            Shell.create().exec("tar -xvf " + to.getAbsolutePath() + " -C " + IHRTSAEngine.rootDir);
            to.delete();
        }
    }

    public static boolean loadLibraries(String libDir) {
        File librtsaControl = new File(libDir, LIB_RTSA_CONTROL);
        File librtsap2p = new File(libDir, LIB_RTSA_P2P);

        // If either library file is missing, neither is loaded and the method returns false. When
        // both exist, the control library is loaded before the p2p library.
        if (librtsaControl.exists() && librtsap2p.exists()) {
            System.load(librtsaControl.getAbsolutePath());
            System.load(librtsap2p.getAbsolutePath());
            return true;
        }

        return false;
    }

    public int setInitConfig() {
        HRTSAEngineParam.HRTSAInitConfig init = new HRTSAEngineParam.HRTSAInitConfig();
        // Both configuration paths are built under rootDir, so they only exist after genResources
        // has extracted the archive there.
        init.grsRootPath = new File(rootDir, "nk-grs").getAbsolutePath();
        init.caFilePath = new File(rootDir, "012-DigiCert-Global-Root-CA.cer").getAbsolutePath();
        return setInitConfig(init);
    }

    public int setEncryption() {
        HRTSAEngineParam.HRTSAEncryptionConfig encryption = new HRTSAEngineParam.HRTSAEncryptionConfig();
        encryption.cryptionMode = 3;
        return setEncryption(encryption);
    }

    public static native long createHRTSAEngine(HRTSAEngineParam.HRTSACreateParam param, IHRTSAEventHandler callback);

    public static native void nativeClassInit();


    public native int setInitConfig(HRTSAEngineParam.HRTSAInitConfig init);

    public native int setEncryption(HRTSAEngineParam.HRTSAEncryptionConfig encryption);

    public native int destory();

    public native int joinRoom(HRTSAEngineParam.HRTSAJoinParam param);

    public native int leaveRoom();

    public native int requestKeyFrame(String domain, int streamType);

    public native int startLocalAudioStream();

    public native int stopLocalAudioStream();

    public native int startLocalVideoStream(int streamType);

    public native int stopLocalVideoStream(int streamType);

    public native int startRemoteAudioStream(String domain);

    public native int stopRemoteAudioStream(String domain);

    public native int startRemoteVideoStream(String domain, int streamType);

    public native int stopRemoteVideoStream(String domain, int streamType);

    public native int sendAudioFrameData(ByteBuffer data, HRTSAEngineParam.HRTSAFrameAudioOption option);

    public native int sendVideoFrameData(int input, ByteBuffer data, HRTSAEngineParam.HRTSAFrameVideoOption option);
}
