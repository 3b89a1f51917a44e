package com.cylara.utils;

import java.nio.ByteBuffer;

/** Reads rendered frames back: asked before each read whether it wants one, then handed the pixels. */
public interface StreamSdkR {

    /** Whether a frame should be read back now. */
    boolean StreamSdkW();

    /** The pixels of the frame just drawn. */
    void StreamSdkQ(ByteBuffer pixels);
}
