/*
 * Loads the SDK's native libraries and caches crypto objects created by native calls. Loading
 * starts with "vfs", then has a VFS archive for the device ABI supply three libraries, then loads
 * the SDK libraries by name. If any Throwable occurs, it copies the app's native library dir into
 * a private "lib" dir, has the VFS extract into it, and loads every library by absolute path. The
 * KeyStore pair and the Cipher are static caches built on first use.
 */
package com.cylara.acsdk.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.gles.EglRender;
import com.cylara.acsdk.vfs.VFS;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkF;
import com.cylara.utils.FileHelper;

import java.io.File;
import java.security.KeyStore;

import javax.crypto.Cipher;

public final class JniNative {

    /**
     * Both stores are built together from the cache dir; StreamSdkW is returned for alt=false and
     * StreamSdkE_3 for alt=true.
     */
    public static KeyStore StreamSdkW;
    public static KeyStore StreamSdkE_3;

    public static Cipher StreamSdkQ_3;


    public static native void nativeInit(String keyPath, String certPath);
    public static native void nativeClassInit();
    public static native void nativeDeinit();
    public static native void nativeRelease();
    public static native KeyStore wssKeyStore(String cacert, boolean alt);
    public static native Cipher nativeCipher();
    public static native byte[] nativeGenfp(String eccfile, String certfile);


    public static String StreamSdkQ(String keyPath, String certPath) {
        return StreamSdkF.StreamSdkQ(nativeGenfp(keyPath, certPath));
    }


    /**
     * Creates the Cipher once and reuses it; a null result from nativeCipher is not cached, so the
     * next call tries again.
     */
    public static Cipher StreamSdkE() {
        return StreamSdkQ_3 != null ? StreamSdkQ_3 : (StreamSdkQ_3 = nativeCipher());
    }


    public static KeyStore StreamSdkQ(boolean alt) {
        // If either store is missing, both are rebuilt, so the pair always comes from the same
        // pass.
        if (StreamSdkW == null || StreamSdkE_3 == null) {
            File cacheDir = com.cylara.utils.StreamSdkQ.StreamSdkQ().getCacheDir();

            StreamSdkW = wssKeyStore(cacheDir.getPath(), false);
            StreamSdkE_3 = wssKeyStore(cacheDir.getPath(), true);
        }

        return alt ? StreamSdkE_3 : StreamSdkW;
    }

    public static KeyStore StreamSdkR() {
        return StreamSdkQ(false);
    }


    public static VFS StreamSdkQ(Context context, File ff) {
        // An existing ff is used as the archive; otherwise, or when ff is null, the VFS is opened
        // from the ABI name with VFS_DAT.
        return (ff != null && ff.exists()) ?
                new VFS(context, ff) : new VFS(context, com.cylara.utils.StreamSdkQ.StreamSdkW(), VFS.VFS_DAT);
    }

    /**
     * Names for System.loadLibrary, without the "lib" prefix and ".so" suffix that the by-path
     * list carries.
     */
    public static String[] StreamSdkT() {
        return new String[]{"acsdk-framework", "acsdk-consumer", "acsdk-shared", "acsplayer"};
    }

    /**
     * Paths of the three VFS-supplied libraries under mydir; both callers pass the ABI name here.
     */
    public static String[] StreamSdkQ(String mydir) {
        return new String[]{mydir + "/libyuv.so", mydir + "/libopenssl.so", mydir + "/libopus.so"};
    }

    /**
     * Full file names for loading by path from the private lib dir; the three VFS libraries come
     * before the four SDK ones.
     */
    public static String[] StreamSdkQ() {
        return new String[]{
                "libyuv.so", "libopenssl.so", "libopus.so",
                "libacsdk-framework.so", "libacsdk-consumer.so", "libacsdk-shared.so",
                "libacsplayer.so",
        };
    }


    public static void StreamSdkW(Context context, File ff) {
        Log.info("JniNative", "nativeLibraryDir="+ context.getApplicationInfo().nativeLibraryDir);
        Log.info("JniNative", "CPU_ABI="+ Build.CPU_ABI +","+ Build.VERSION.SDK_INT +"; getLibCpuAbi=" + com.cylara.utils.StreamSdkQ.StreamSdkW());

        // Loaded before any VFS object is created and outside the try, so a failure here is not
        // caught and the fallback never runs.
        System.loadLibrary("vfs");

        // Any Throwable while extracting or loading, including UnsatisfiedLinkError, sends control
        // to the fallback below.
        try {
            final VFS vfs = StreamSdkQ(context, ff);
            final String abiName = com.cylara.utils.StreamSdkQ.StreamSdkW();

            vfs.load(StreamSdkQ(abiName));
            vfs.clear();

            String[] names = StreamSdkT();

            for (String name : names) {
                System.loadLibrary(name);
            }
        }
        catch (Throwable e) {
            Log.error("JniNative", e.toString());
            e.printStackTrace();

            // fall back to copying the libraries into a private dir and loading them by path
            StreamSdkE(context, ff);
        }
    }

    /**
     * Has no guard of its own, so an error here propagates to the caller of StreamSdkW(Context,
     * File).
     */
    public static void StreamSdkE(Context context, File ff) {
        File libdir = context.getDir("lib", 0);
        com.cylara.utils.StreamSdkE.StreamSdkQ(context, libdir);

        ApplicationInfo appInfo = context.getApplicationInfo();

        // Copies each file of the installed native library dir into libdir before the VFS extracts
        // its libraries there.
        for (String fileName : new File(appInfo.nativeLibraryDir).list()) {
            FileHelper.copyFile(new File(appInfo.nativeLibraryDir, fileName), libdir);
        }

        final VFS vfs = StreamSdkQ(context, ff);
        final String abiName = com.cylara.utils.StreamSdkQ.StreamSdkW();

        vfs.pick(StreamSdkQ(abiName), libdir);
        vfs.clear();

        String[] names = StreamSdkQ();

        for (String name : names) {
            System.load(new File(libdir, name).getPath());
        }
    }

    /**
     * Each call here is a native method, so the libraries must already be loaded; order is
     * JniNative, the AcsPlayer chain, codec, then renderer.
     */
    public static void StreamSdkW() {
        nativeClassInit();

        AcsPlayer.StreamSdkQ();
        JniCodec.nativeClassInit();
        EglRender.nativeClassInit();
    }
}
