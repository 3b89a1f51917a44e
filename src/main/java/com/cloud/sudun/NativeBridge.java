/*
 * Loads the native library named nativebridge when the class is first used, then exposes static
 * native methods that take strings or a length and return strings, or nothing for doHook.
 */
package com.cloud.sudun;

public class NativeBridge {
    static {
        System.loadLibrary("nativebridge");
    }

    public native static void doHook();
    public native static String getDrmID();
    public native static String readFile(String filename, int max_len);
    public native static String readFile2(String filename);
    public native static String getprop(String key);
    public native static String getprop2(String key);
    public native static String getprop3(String key);
    public native static String tp();
    public native static String execShellCmd(String args);
    public native static String getKernelVersion();
}
