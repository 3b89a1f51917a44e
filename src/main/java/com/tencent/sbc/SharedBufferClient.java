/*
 * Java side of a native connection to virtual camera and microphone devices. It offers connect,
 * disconnect, device info and status queries, and pushFrame, which hands a FrameSample to native
 * code after converting certain pixel layouts to NV21. onNotifyCallback routes device-state
 * notifications to hook methods, which are empty here so a subclass can override them.
 */
package com.tencent.sbc;

import android.content.Context;
import android.os.Build;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.libyuv.LibYUV;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class SharedBufferClient {
    public final long mNativeHandle;

    public static final int kVirCamera = 0;
    public static final int kVirMicrophone = 1;

    public SharedBufferClient() {
        mNativeHandle = 0L;
    }

    /**
     * Adds a library path built from Build.CPU_ABI to libs only when available reports false.
     */
    public static void addDummyLibIf(Context context, List<String> libs) {
        if (!available(context)) {
            libs.add(Build.CPU_ABI + "/libsharedbufferclient.sbc" +
                    ".so");
        }
    }

    /**
     * Availability is judged only by whether the library file exists under /system/lib64.
     */
    public static boolean available(Context context) {
        File file = new File("/system/lib64/libsharedbufferclient.sbc" +
                ".so");
        boolean isExist = file.exists();
        return isExist;
    }

    public boolean connect(int virDeviceType) {
        return nativeConnect(virDeviceType);
    }

    /**
     * nb is dropped before the native disconnect, so the next pushFrame allocates a fresh
     * conversion buffer.
     */
    public void disconnect() {
        nb = null;
        nativeDisconnect();
    }

    /**
     * For the camera, state 0 closes it, 1 opens it with facing 0, and 2 opens it with facing 1.
     * For the microphone, state 0 closes it and 1 opens it, with width passed as channels and
     * height as samplingRate. Any other device type or state is ignored.
     */
    public void onNotifyCallback(int virDeviceType, int state,
                                 int width, int height, int fps) {
        if (virDeviceType == kVirCamera) {
            switch (state) {
                case 0:
                    cameraOnClosed();
                    break;
                case 1:
                    cameraOnOpened(0, width, height, fps);
                    break;
                case 2:
                    cameraOnOpened(1, width, height, fps);
                    break;
            }
        } else if (virDeviceType == kVirMicrophone) {
            switch (state) {
                case 0:
                    microphoneOnClosed();
                    break;
                case 1:
                    microphoneOnOpened(width, height);
                    break;
            }
        }
    }

    public void cameraOnClosed() {

    }

    public void cameraOnOpened(int facing, int width, int height, int fps) {

    }

    public void microphoneOnClosed() {

    }

    public void microphoneOnOpened(int channels, int samplingRate) {

    }

    static public native void nativeClassInit();

    private native boolean nativeConnect(int virDeviceType);

    private native void nativeDisconnect();

    public native int nativeGetVirDeviceInfo(MediaInfo info);

    public native int nativeGetVirDeviceStatus();

    private native int nativePushFrame(FrameSample frame);

    /**
     * Scratch direct buffer reused across calls and replaced only when it is too small.
     */
    public ByteBuffer nb;

    public int pushFrame(FrameSample frame) {
        // I420 frames are converted to NV21 in a separate buffer before pushing
        if (frame.type == 106) {
            // Example: capacities of 1000 and then 1500 reallocate nb at 1500, and a later frame
            // of 1200 reuses that same buffer.
            if (nb == null || nb.capacity() < frame.data.capacity()) {
                nb =
                        ByteBuffer.allocateDirect(frame.data.capacity());
            }
            LibYUV.I420ToNV21(frame.data, frame.planeWidth, nb, 0,
                    frame.width, frame.height);
            // frame.data is swapped to nb only for the native call and restored in finally, so the
            // caller's frame keeps its own buffer even if the push throws.
            ByteBuffer originData = frame.data;
            try {
                frame.data = nb;
                return nativePushFrame(frame);
            } finally {
                frame.data = originData;
            }
        } else if (frame.type == 107) {
            // NV12 frames are converted to NV21 in place
            LibYUV.NV12ToNV21(frame.data, frame.planeWidth, frame.width,
                    frame.height);
        }

        // Frames converted in place, and frames of any other type, reach here with frame.data
        // still holding the caller's buffer.
        return nativePushFrame(frame);
    }
}
