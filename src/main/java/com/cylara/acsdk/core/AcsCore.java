/*
 * Tests bit 0 and bit 1 of a flag word; the status and codec text comes from native lookups.
 */
package com.cylara.acsdk.core;

public final class AcsCore {
    public static native String nativeStatusDesc(int code);
    public static native String nativeCodecString(int codec);

    public static boolean hasBitOne(int bits){
        return (bits & 1) == 1;
    }
    public static boolean hasBitTwo(int bits){
        return (bits & 2) == 2;
    }
}
