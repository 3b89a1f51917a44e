package com.ixdevia.client.playerextra.utils;

import java.util.ArrayList;
import java.util.List;

public final class StreamSdkQ {

    private StreamSdkQ() {
    }

    /** Splits text into parts of at most size characters, in order. */
    public static List<String> StreamSdkQ(String text, int size) {
        List<String> parts = new ArrayList<>();
        if (text == null || size <= 0) return parts;
        for (int i = 0; i < text.length(); i += size) {
            parts.add(text.substring(i, Math.min(text.length(), i + size)));
        }
        return parts;
    }
}
