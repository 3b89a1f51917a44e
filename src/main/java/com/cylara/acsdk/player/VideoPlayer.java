package com.cylara.acsdk.player;

/** Told by the video decoder whether the first frame of the stream has been rendered. */
public interface VideoPlayer {
    void setFirstFrameRendered(boolean rendered);
}
