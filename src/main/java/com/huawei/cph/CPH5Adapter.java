/*
 * Static switch that routes display-aspect, frame-aspect, screenshot-size and video-parameter
 * calls to one of two helper variants, chosen by the shared useCph5_0 flag. The flag starts from
 * CPHMediaEngine.cph5_0() when the class loads, and enableCph5_0 can overwrite it later; the new
 * value then applies to every following call. Each overload without a trailing int passes 8 to the
 * full form.
 */
package com.huawei.cph;

import android.graphics.Point;

import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.utils.WindowManagerUtils;

/**
 * cph5.1 和 5.0的适配器
 */
public final class CPH5Adapter {
    /**
     * Read once at class initialization, so it reflects disableCph5_0 and the native version as
     * they were then; changing disableCph5_0 afterwards does not update it.
     */
    public static boolean useCph5_0 = CPHMediaEngine.cph5_0();
    public static boolean changeDisplayAspect(int display, Point maxsize, int frameOrientation) {
        if (useCph5_0)
            return MediaHelper.changeDisplayAspect0(display, maxsize, frameOrientation);
        else
            return MediaHelper.changeDisplayAspect1(display, maxsize, frameOrientation);
    }

    public static boolean changeDisplayAspect(int display, Point maxsize) {
        return changeDisplayAspect(display, maxsize, 8);
    }

    public static Point matchFrameAspect(final int width, final int height,
                                         final int maxlength, int frameOrientation) {
        if (useCph5_0)
            return MediaInfo.matchFrameAspect0(width, height, maxlength, frameOrientation);
        else
            return MediaInfo.matchFrameAspect1(width, height, maxlength, frameOrientation);
    }

    public static Point matchFrameAspect(final int width, final int height,
                                         final int maxlength) {
        return matchFrameAspect(width, height, maxlength, 8);
    }

    public static boolean screenshotWmsize(float scale, int width, int height, int format) {
        // The 5.0 branch fits by width and the other branch fits by height, with the same
        // arguments passed to both.
        if (useCph5_0)
            return WindowManagerUtils.fitWidthToAspect(scale, width, height, format);
        else
            return WindowManagerUtils.fitHeightToAspect(scale, width, height, format);
    }

    public static boolean screenshotWmsize(float scale, int width, int height) {
        return screenshotWmsize(scale, width, height, 8);
    }

    public static void preferVideoParams(MediaInfo media) {
        if (useCph5_0)
            MediaInfo.fitToDisplayAlt(media);
        else
            MediaInfo.fitToDisplay(media);
    }

    public static void preferVideoParams(MediaInfo media, String encoderParams) {
        // Only the boolean differs between the two paths, false for 5.0 and true otherwise.
        try {
            if (useCph5_0) {
                MediaInfo.limitToDecoder(media, encoderParams, false);
            } else
                MediaInfo.limitToDecoder(media, encoderParams, true);
        } catch (Exception e) {
            // If limitToDecoder throws any Exception, this falls back to the one-argument form,
            // which ignores encoderParams.
            preferVideoParams(media);
        }
    }

    /**
     * Overrides the value computed at class load; calls that have already branched keep the path
     * they took.
     */
    public static void enableCph5_0(boolean enabled) {
        useCph5_0 = enabled;
    }
}
