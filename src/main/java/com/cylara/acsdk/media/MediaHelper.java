/*
 * Static helpers that connect display geometry with media settings. They pack display sizes into
 * longs and force the display size to fit a video aspect through WindowManagerUtils. They also
 * build a view matrix from a MediaInfo's frame and target orientations, copy JSON values into a
 * Bundle, and name rotation and orientation codes for logs. Orientation code 1 means portrait and
 * 2 means landscape throughout, through isPortrait and isLandscape.
 */
package com.cylara.acsdk.media;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;
import android.view.WindowManager;

import com.cylara.acsdk.core.MediaInfo;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;
import java.util.Iterator;

import org.json.JSONObject;

public class MediaHelper {
    public static native void nativeClassInit();

    /**
     * Packs x into bits 16 and up and y into the low 16 bits; for example, 1080x1920 gives
     * (1080<<16)|1920 = 70780800, and a y of 65536 or more would run into x's bits.
     */
    public static long getInitialDisplaySize() {
        Point p = com.cylara.utils.WindowManagerUtils.initialSize();

        // The mask keeps only the low 32 bits, which also drops the sign extension of a negative y
        // widened to long.
        return (((long)p.x) << 16 | p.y) & 0xFFFFFFFFL;
    }

    public static long getBaseDisplaySize() {
        Point p = com.cylara.utils.WindowManagerUtils.baseSize();

        Resources res = com.cylara.utils.StreamSdkQ.StreamSdkQ().getResources();
        Configuration cr = res.getConfiguration();
        WindowManager wm = (WindowManager) com.cylara.utils.StreamSdkQ.StreamSdkQ().getSystemService(Context.WINDOW_SERVICE);
        // The configuration orientation starts at bit 32 and the default display's rotation at bit
        // 40, both above the two size fields.
        long size = (((long)cr.orientation) << 32) | (((long) wm.getDefaultDisplay().getRotation()) << 40);

        // Unlike getInitialDisplaySize there is no 32-bit mask here; orientation 1, rotation 0 and
        // 1080x1920 give (1L<<32)|70780800 = 4365748096.
        return size | ((((long) p.x) << 16) | p.y);
    }

    /**
     * Returns true after forcing the display to the size matchFrameAspect0 derives for the video
     * aspect, or false without forcing anything when that size already equals the current base
     * size.
     */
    public static boolean changeDisplayAspect0(int videoAspect, Point physSize, int dir) {
        boolean changed = false;
        Point stdpysize = com.cylara.utils.WindowManagerUtils.baseSize();

        try
        {
            // A given physical size is used only when both sides are positive; otherwise the
            // initial display size is the reference.
            Point phys = ((physSize != null) && (physSize.x > 0) && (physSize.y > 0)) ? physSize : com.cylara.utils.WindowManagerUtils.initialSize();
            Point stdsize = MediaInfo.matchFrameAspect0(videoAspect, phys.x, phys.y, dir);

            // This early return still runs the finally block, so every call is logged, including
            // one where setForcedSize throws.
            if (stdsize.equals(stdpysize))
                return false;

            changed = true;
            com.cylara.utils.WindowManagerUtils.setForcedSize(stdsize.x, stdsize.y);
        }
        finally
        {
            // The base size is read again so the log shows the size actually in effect after the
            // call.
            Point stdnewsize = com.cylara.utils.WindowManagerUtils.baseSize();

            Log.info("MediaHelper", "changeDisplayAspect0:" + stdpysize.x + "x" + stdpysize.y + "->" + stdnewsize.x + "x" + stdnewsize.y
                    + ", frameAspect:" + videoAspect + ", physize:" + physSize + ", align:" + dir);
        }

        return changed;
    }

    /**
     * Same flow as changeDisplayAspect0, except that the target size comes from matchFrameAspect1.
     */
    public static boolean changeDisplayAspect1(int videoAspect, Point physSize, int dir) {
        boolean changed = false;

        Point stdpysize = com.cylara.utils.WindowManagerUtils.baseSize();

        try
        {
            Point pysize = ((physSize != null) && (physSize.x > 0) && (physSize.y > 0)) ? physSize : com.cylara.utils.WindowManagerUtils.initialSize();
            Point stdsize = MediaInfo.matchFrameAspect1(videoAspect, pysize.x, pysize.y, dir);

            if (stdsize.equals(stdpysize))
                return false;

            changed = true;
            com.cylara.utils.WindowManagerUtils.setForcedSize(stdsize.x, stdsize.y);
        }
        finally
        {
            Point stdnewsize = com.cylara.utils.WindowManagerUtils.baseSize();

            Log.info("MediaHelper", "changeDisplayAspect1:" + stdpysize.x + "x" + stdpysize.y + "->" + stdnewsize.x + "x" + stdnewsize.y
                    + ", frameAspect:" + videoAspect + ", physize:" + physSize + ", align:" + dir);
        }

        return changed;
    }

    /**
     * Builds a matrix for a vw x vh view. When the frame orientation is portrait or landscape, a
     * rotation is picked from it and the target orientation. Otherwise the frame sides are
     * reordered to match the target.
     */
    public static Matrix computeDisplayMatrix(MediaInfo tinfo, boolean fill, int vw, int vh) {
        int rot = 0;
        int frame_width = tinfo.width;
        int frame_height = tinfo.height;
        Matrix m = new Matrix();

        // Fill mode: a portrait frame turns 270 unless the target is portrait, and a landscape
        // frame turns 90 unless the target is landscape.
        if (fill) {
            if (isPortrait(tinfo.frameOrientation)) {
                switch (tinfo.orientation) {
                    case 1: // portrait
                        rot = 0;
                        break;

                    default:
                        rot = 270;
                        break;
                }
            }

            else if (isLandscape(tinfo.frameOrientation)) {
                switch (tinfo.orientation) {
                    case 2: // landscape
                        rot = 0;
                        break;

                    default:
                        rot = 90;
                        break;
                }
            }

            else {
                // With an unknown frame orientation, a landscape target puts the longer side
                // across and any other target puts it down, and fill mode adds no rotation.
                if (isLandscape(tinfo.orientation)) {
                    frame_width = Math.max(tinfo.width, tinfo.height);
                    frame_height = Math.min(tinfo.width, tinfo.height);
                } else {
                    frame_width = Math.min(tinfo.width, tinfo.height);
                    frame_height = Math.max(tinfo.width, tinfo.height);
                }
            }
        }

        else {
            // Without fill, the rotation follows the frame alone: 0 for portrait and 90 for
            // landscape.
            if (isPortrait(tinfo.frameOrientation)) {
                rot = 0;
            }

            else if (isLandscape(tinfo.frameOrientation)) {
                rot = 90;
            }

            else {
                // For example, a 1920x1080 frame with a portrait target becomes 1080x1920.
                if (isLandscape(tinfo.orientation)) {
                    frame_width = Math.max(tinfo.width, tinfo.height);
                    frame_height = Math.min(tinfo.width, tinfo.height);
                } else {
                    frame_width = Math.min(tinfo.width, tinfo.height);
                    frame_height = Math.max(tinfo.width, tinfo.height);
                }

                // Here only a landscape target rotates, by 90 degrees.
                switch (tinfo.orientation) {
                    case 2: // landscape
                        rot = 90;
                        break;

                    default:
                        rot = 0;
                        break;
                }
            }
        }

        Log.info("MediaHelper", "view=%d,%d, frame=%d,%d,%d,%d, rotationDegree=%d", vw, vh, frame_width, frame_height, tinfo.frameOrientation, tinfo.orientation, rot);

        RectF frect = new RectF(0, 0, frame_width, frame_height);
        RectF vrect = new RectF(0, 0, vw, vh);
        RectF orig_vrect = new RectF(vrect);

        // Rotating the view about its centre (halved with >>, so odd sizes round down) and mapping
        // it gives the rotated bounds; 1080x1920 at 90 degrees gives (-420,420)-(1500,1500).
        m.postRotate(rot, vw >> 1, vh >> 1);
        m.mapRect(vrect);
        // FILL stretches the frame rect exactly onto those bounds, so after mapRect, frect holds
        // that same rectangle.
        m.setRectToRect(frect, vrect, Matrix.ScaleToFit.FILL);
        m.mapRect(frect);
        // The result stretches the original view onto those bounds (x by 1920/1080 and y by
        // 1080/1920 in the example), then turns it about the centre, so it covers the view again
        // rotated by rot; with rot 0 it is the identity.
        m.setRectToRect(orig_vrect, frect, Matrix.ScaleToFit.FILL);
        m.postRotate(rot, vw >> 1, vh >> 1);

        return m;
    }

    /**
     * Copies the key only when its value is a Boolean, Integer, Long or String; a missing key and
     * values of any other type are skipped without error, and the same bundle is returned for
     * chaining.
     */
    public static Bundle putJsonValue(JSONObject js, Bundle bundle, String key) {
        Object v = js.opt(key);

        if (v instanceof Boolean) {
            bundle.putBoolean(key, (Boolean)v);
        } else if (v instanceof Integer) {
            bundle.putInt(key, (Integer)v);
        } else if (v instanceof Long) {
            bundle.putLong(key, (Long)v);
        } else if (v instanceof String) {
            bundle.putString(key, (String)v);
        }

        return bundle;
    }

    /**
     * Visits every key, so entries already in the bundle under the same key are overwritten and
     * unsupported values are dropped.
     */
    public static Bundle jsonToBundle(JSONObject js, Bundle bundle) {
        Iterator<String> it = js.keys();

        while (it.hasNext()) {
            putJsonValue(js, bundle, it.next());
        }

        return bundle;
    }

    public static native int nativeGetCodecRotation(MediaInfo tinfo, int rotation, boolean remote_packet);

    public static native int nativeGetTexRotation(MediaInfo tinfo, int displayRotation, int displayOrientation);

    public static native int nativeGetTexRotation2(int rotation, int mode, int extRotation);

    public static native int nativeGetActivityOrientation(int rotation, int deviceRotation);

    /**
     * Names quarter-turn codes 0 to 3, and every other value gives ROTATION_UNKNOWN.
     */
    public static String rotationName(int mediaRotation) {
        switch (mediaRotation) {
            case 0:
                return "ROTATION_0";

            case 1:
                return "ROTATION_90";

            case 2:
                return "ROTATION_180";

            case 3:
                return "ROTATION_270";

            default:
                break;
        }

        return "ROTATION_UNKNOWN";
    }

    /**
     * Here 270 degrees is code 4, so 3 has no name; unmatched codes return ROTATION_UNKNOWN
     * without the GLPROG prefix.
     */
    public static String glRotationName(int rotation) {
        switch (rotation) {
            case 0:
                return "GLPROG_ROTATION_0";

            case 1:
                return "GLPROG_ROTATION_90";

            case 2:
                return "GLPROG_ROTATION_180";

            case 4:
                return "GLPROG_ROTATION_270";

            default:
                break;
        }

        return "ROTATION_UNKNOWN";
    }

    /**
     * Codes 1 and 2 match isPortrait and isLandscape below, and 0 is the normal orientation.
     */
    public static String orientationName(int Orientation) {
        switch (Orientation) {
            case 0:
                return "ORIENTATION_NORMAL";

            case 2:
                return "ORIENTATION_LANDSCAPE";

            case 1:
                return "ORIENTATION_PORTRAIT";

            default:
                break;
        }

        return "ORIENTATION_UNKNOWN";
    }

    public static boolean isLandscape(int mediaOrientation) {
        return mediaOrientation == 2;
    }

    public static boolean isPortrait(int mediaOrientation) {
        return mediaOrientation == 1;
    }

    /**
     * Only the four fixed ActivityInfo orientations have names; sensor, unspecified and all other
     * modes give SCREEN_UNKNOWN.
     */
    public static String screenOrientationName(int screenOrientation) {
        switch (screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return "SCREEN_LANDSCAPE";

            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return "SCREEN_PORTRAIT";

            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                return "SCREEN_REVERSE_LANDSCAPE";

            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                return "SCREEN_REVERSE_PORTRAIT";

            default:
                break;
        }

        return "SCREEN_UNKNOWN";
    }

    public static native int nativeStereoToMono(ByteBuffer frame);

    public static native void nativeConfigVideoDecoder(MediaCodec vdecoder, MediaFormat vdecodeFormat, Surface vdecoderSurface, int rotateDegrees);
}
