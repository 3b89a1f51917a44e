/*
 * Callback contract reporting camera open, close, frames, the bound camera reference and errors,
 * each tagged with an int identifier.
 */
package com.cylara.acsdk.player;

import android.hardware.Camera;

import com.cylara.acsdk.core.FrameSample;

import java.lang.ref.WeakReference;

public interface CameraCallback
{
    void onOpen(int i);
    void onClose(int i);
    void onFrame(int i, FrameSample sample);
    void onCameraBound(int i, WeakReference<Camera> weakReference);
    void onError(int i);
}
