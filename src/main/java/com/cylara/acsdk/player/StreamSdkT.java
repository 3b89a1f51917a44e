package com.cylara.acsdk.player;

/**
 * Hears the capture pipes (microphone 1, camera 2) start and stop, and their values (status 27); the
 * session hands it to the capture chains as their record callback (camera bound and closed, microphone frames).
 */
public interface StreamSdkT extends CameraCallback {

    void StreamSdkW(int pipe);

    void StreamSdkQ(int pipe);

    void StreamSdkQ(int pipe, int value);
}
