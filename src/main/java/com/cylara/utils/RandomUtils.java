package com.cylara.utils;

import java.security.SecureRandom;

/** Random identifiers. */
public final class RandomUtils {

    private static final char[] CHARS = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    public static String randomString(int length) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) out[i] = CHARS[RANDOM.nextInt(CHARS.length)];
        return new String(out);
    }
}
