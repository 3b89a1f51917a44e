/*
 * Holds mutable camera, microphone and performance settings in three nested config objects,
 * reached in practice through the single instance held by AppSdk. Performance levels use -1 for
 * unset, both in the constructors and when a bundle lacks a key. applyPerfBundle is static and
 * writes into that shared instance rather than into any receiver.
 */
package com.cylara.acsdk;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;

/**
 * The three config references are final, but their fields are public and can be changed by any
 * caller.
 */
public final class SdkState {
    public final MicConfig micConfig = new MicConfig();
    public final CameraConfig cameraConfig = new CameraConfig();
    public final PerfConfig perfConfig = new PerfConfig();

    public CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    public MicConfig getMicConfig() {
        return micConfig;
    }

    public PerfConfig getPerfConfig() {
        return perfConfig;
    }

    public boolean isAutoExposure() {
        return cameraConfig.autoExposure;
    }

    public boolean isAutoFocus() {
        return cameraConfig.autoFocus;
    }

    /**
     * Missing keys yield -1, so a bundle without a key resets that field instead of keeping its
     * old value; for example a bundle with only enableAudioPerf=1 sets audioPerf to 1 and
     * ctrlPerf, videoPerf, cameraPerf and micPerf to -1. sensorPerf and displayPerf are never
     * touched here.
     */
    static public void applyPerfBundle(Bundle bundle) {
        int ctrlPerf = bundle.getInt("enableCtrlPerf", -1);
        AppSdk.getSdkState().getPerfConfig().ctrlPerf = ctrlPerf;

        int audioPerf = bundle.getInt("enableAudioPerf", -1);
        AppSdk.getSdkState().getPerfConfig().audioPerf = audioPerf;

        int videoPerf = bundle.getInt("enableVideoPerf", -1);
        AppSdk.getSdkState().getPerfConfig().videoPerf = videoPerf;

        int cameraPerf = bundle.getInt("enableCameraPerf", -1);
        AppSdk.getSdkState().getCameraConfig().cameraPerf = cameraPerf;

        int micPerf = bundle.getInt("enableMicrophonePerf", -1);
        AppSdk.getSdkState().getMicConfig().micPerf = micPerf;
    }

    public void setTimestamp(long timestamp) {
        perfConfig.timestamp = timestamp;
    }

    /**
     * Fields other than cameraPerf start at Java defaults: zero points, zero numbers and false
     * flags.
     */
    public static class CameraConfig {
        public final Point previewSize = new Point();
        public final Point pictureSize = new Point();
        public int orientation;
        public boolean flashOn;
        public boolean frontFacing;
        public boolean autoFocus;
        public boolean autoExposure;
        public int zoom;
        public int exposure;

        /**
         * -1 marks the level as unset, the same value applyPerfBundle writes when its key is
         * absent.
         */
        public int cameraPerf;

        public CameraConfig() {
            cameraPerf = -1;
        }
    }

    public static class MicConfig {
        public int sampleRate;
        public int bitDepth;
        public int channels;

        /**
         * -1 marks the level as unset, matching applyPerfBundle's default.
         */
        public int micPerf;

        public MicConfig() {
            micPerf = -1;
        }
    }

    public static class PerfConfig {
        public boolean preLollipop;
        public boolean preMarshmallow;
        public boolean optimized;

        public int ctrlPerf;
        public int audioPerf;
        public int videoPerf;
        public int sensorPerf;
        public int displayPerf;

        public long timestamp;

        /**
         * Version flags are fixed at construction; on API 22, for example, preLollipop is false
         * and preMarshmallow is true.
         */
        public PerfConfig() {
            preLollipop = Build.VERSION.SDK_INT < 21;
            preMarshmallow = Build.VERSION.SDK_INT < 23;

            ctrlPerf = -1;
            audioPerf = -1;
            videoPerf = -1;
            sensorPerf = -1;
            displayPerf = -1;

            timestamp = 0;
        }
    }
}
