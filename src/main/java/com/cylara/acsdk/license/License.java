/*
 * Declares only static native methods, so all behaviour of et, dt and cs lives in native code and
 * the class keeps no state.
 */
package com.cylara.acsdk.license;

public abstract class License {
    public static native byte[] et(byte[] bytes);
    public static native byte[] dt(byte[] bytes);
    public static native boolean cs(String pkgName, String sha1_cert, String sn, long expired_at);
}
