package com.cylara.acsdk.player;

/** Hears the capture pipes (microphone 1, camera 2) start and stop, and their values (status 27). */
public interface StreamSdkT {

    void StreamSdkW(int pipe);

    void StreamSdkQ(int pipe);

    void StreamSdkQ(int pipe, int value);
}
