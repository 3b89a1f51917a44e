/*
 * Keeps a copy of a packaged data archive in a folder under the app cache directory and passes its
 * path to native methods that load libraries, unpack, look up entries or clear. The constructors
 * copy the archive in, either from assets (optionally under an ABI subfolder) or from a file.
 * archive is set only if the copied file exists, and the native calls are skipped while it is
 * null. logEnabled is passed to each native call.
 */
package com.cylara.acsdk.vfs;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/**
 * Simple archive file system backed by native code.
 */
public final class VFS {
    /**
     * Static and mutable; changing them affects only instances created afterwards.
     */
    public static String cacheDirName = "vfs";
    public static String VFS_DAT = "acsdk.dat";

    public final File rootDir;
    public File archive;
    public boolean logEnabled;

    public static VFS obtain(Context context) {
        // Uses Build.CPU_ABI as the asset subfolder, e.g. "arm64-v8a/acsdk.dat".
        return new VFS(context, Build.CPU_ABI, VFS_DAT);
    }

    public VFS(Context context) {
        this.rootDir = new File(context.getCacheDir(), cacheDirName);
        // The mkdirs result is ignored; the copy helpers create the directory again if it is
        // missing.
        rootDir.mkdirs();
    }

    public VFS(Context context, String abiPrefix, String datName) {
        this(context);
        if (TextUtils.isEmpty(abiPrefix)) {
            copyAsset(context, datName, rootDir);
        } else {
            copyAsset(context, abiPrefix + "/" + datName, rootDir);
        }
        // copyAsset names its output by the last path segment, so this finds the copy whichever
        // prefix was used.
        File file = new File(rootDir, datName);
        archive = file.exists() ? file : null;
    }

    public VFS(Context context, File dat) {
        this(context);
        copyFile(dat, rootDir);
        File file = new File(rootDir, dat.getName());
        archive = file.exists() ? file : null;
    }

    public void clear() {
        if (archive != null) {
            nativeClear(archive.getPath(), logEnabled);
            archive = null;
        }
        // Removes the cache folder itself after the native clear.
        rootDir.delete();
    }

    /**
     * Enables more verbose logging in the native calls.
     * @param enabled  use true for debug information logging
     */
    public void enableLog(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Loads the given library entries from the archive.
     * @param entries  list of entries
     */
    public void load(String[] entries) {
        if (archive != null) {
            nativeLoadLibs(archive.getPath(), entries, logEnabled);
        }
    }

    /**
     * Unpacks the archive and copies the given entries into the specified directory.
     * @param tempDir  Temporary directory path
     */
    public void pick(String[] entries, File tempDir) {
        if (archive != null) {
            // Unpacks the whole archive, then copies each named entry from rootDir; copyFile keeps
            // only the file name, so nested entries land flat in tempDir.
            nativeUnpack(archive.getPath(), logEnabled);
            for (String entry: entries) {
                copyFile(new File(rootDir, entry), tempDir);
            }
        }
    }

    /**
     * Returns the unpacked file for the given entry, or null.
     * @param entry  entry name
     */
    public File pick(String entry) {
        String releasePath = null;
        if (archive != null) {
            releasePath = nativePick(archive.getPath(), entry, logEnabled);
        }
        // A null or empty native result becomes null.
        return TextUtils.isEmpty(releasePath) ? null : new File(releasePath);
    }

    public static boolean copyFile(File fromFile, File toDir) {
        FileChannel inChannel = null, outChannel = null;
        // Directories and missing sources return false without touching toDir.
        if (fromFile.isDirectory() || !fromFile.exists()) return false;
        try {
            if (toDir.exists() || toDir.mkdirs()) {
                File toFile = new File(toDir, fromFile.getName());
                inChannel = new FileInputStream(fromFile).getChannel();
                // An existing target file is truncated and overwritten.
                outChannel = new FileOutputStream(toFile).getChannel();
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inChannel);
            closeQuietly(outChannel);
        }
        return false;
    }

    public static boolean copyAsset(Context context, String fromFile, File toDir) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(fromFile);
            if (toDir.exists() || toDir.mkdirs()) {
                File toFile = new File(toDir, new File(fromFile).getName());
                fos = new FileOutputStream(toFile);
                int data;
                byte[] buffer = new byte[256 * 1024];
                // Copies in 256 KB chunks until read returns -1 at end of stream.
                while ((data = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, data);
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
        }
        return false;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes the given array in place, adding 0x20 to bytes at odd indexes and 0x18 at even ones,
     * then builds a String with the platform default charset.
     */
    public static String decode(byte[] v) {
        for (int i=0; i < v.length; i++) {
            v[i] += ((i & 0x01) == 1) ? 0x20 : 0x18;
        }
        return new String(v);
    }

    /**
     * arch is the path of the copied archive file in each native call.
     */
    public static native boolean nativeLoadLibs(String arch, String[] entries, boolean logEnabled);
    public static native boolean nativeClear(String arch, boolean logEnabled);
    public static native boolean nativeUnpack(String arch, boolean logEnabled);
    public static native String nativePick(String arch, String entry, boolean logEnabled);
}
