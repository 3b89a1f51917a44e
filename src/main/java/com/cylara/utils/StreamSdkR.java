package com.cylara.utils;

import java.nio.ByteBuffer;

/** Reads rendered frames back (e.g. for a screenshot): the renderer asks whether one is wanted, then hands its pixels. */
public interface StreamSdkR {
    boolean StreamSdkW();

    void StreamSdkQ(ByteBuffer pixels);
}
