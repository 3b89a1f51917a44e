package com.cylara.utils;

/** Text helpers: hex strings, the SDK's obfuscated string constants, empty checks. */
public final class StreamSdkF {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private StreamSdkF() {
    }

    /** Lower-case hex of the bytes. */
    public static String StreamSdkQ(byte[] bytes) {
        if (bytes == null) return null;
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /** Decodes a string constant stored shifted (as VFS.decode: +0x18 at even, +0x20 at odd index). */
    public static String StreamSdkW(byte[] v) {
        byte[] copy = v.clone();
        for (int i = 0; i < copy.length; i++) {
            copy[i] += ((i & 0x01) == 1) ? 0x20 : 0x18;
        }
        return new String(copy);
    }

    /** True when the text is null or empty. */
    public static boolean StreamSdkW(String s) {
        return s == null || s.length() == 0;
    }
}
