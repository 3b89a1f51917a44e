/*
 * Describes the encoding of an audio or video stream and moves it to and from Bundles, CSV text
 * and a decoder-capabilities JSON string. Type 1 selects the audio fields and type 2 the video
 * fields in copyFrom, differs, toCsv, readBundle and writeBundle. Frame sizes come from native
 * routines that return a width and height packed into one int. fitToDisplay, fitToDisplayAlt and
 * limitToDecoder pass those routines the screen's base size and write the result back into width
 * and height. Opus codec-specific data and aspect-ratio text are also built natively.
 */
package com.cylara.acsdk.core;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cylara.utils.Log;
import com.cylara.utils.WindowManagerUtils;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public final class MediaInfo {
    // Common INFO
    public int codec = 0;
    public int bitrate = 0;
    /**
     * -1 marks profile unset; reset restores -1, and writeBundle omits any value not above 0.
     */
    public int profile = -1;
    // Audio ONLY
    public int channels = 0; // 1: mono, 2: stereo, 6: 5.1-channel
    public int bitsPerSample = 0;
    public int samples = 0;
    public int sampleRate = 0;
    // Video ONLY
    public int fps = 0;
    public int iframeInterval = 0;
    public int width = 0;
    public int height = 0;
    public int planeWidth = 0;
    public int planeHeight = 0;
    public int planeSize = 0;
    /**
     * -1 marks these unset. writeBundle writes them only when they are 0 or more, and
     * normalizeOrientation reads frameOrientation 1 and 2.
     */
    public int orientation = -1;
    public int frameOrientation = -1;
    /**
     * qmax and preset are set only by reset here; they are not copied, compared or bundled.
     */
    public int qmax = -1;
    public int preset = -1;

    // Native results pack the point as (x << 16) | y.
    public static Point matchFrameAspect0(int dispW, int dispH, int frameW, int frameH) {
        final int point = nativeMatchFrameAspect0(dispW, dispH, frameW, frameH);
        // Masking with 0xffff keeps 16 bits per side; for example, 0x050002D0 unpacks to (1280,
        // 720).
        return new Point((point >> 16) & 0xffff, point & 0xffff);
    }

    public static Point acquireFrameByPhysical0(int dispW, int dispH, int frameW, int frameH) {
        final int point = nativeAcquireFrameByPhysical0(dispW, dispH, frameW, frameH);
        return new Point((point >> 16) & 0xffff, point & 0xffff);
    }

    public static Point matchFrameAspect1(int dispW, int dispH, int expectW, int expectH) {
        final int point = nativeMatchFrameAspect1(dispW, dispH, expectW, expectH);
        return new Point((point >> 16) & 0xffff, point & 0xffff);
    }

    public static Point acquireFrameByPhysical1(int dispW, int dispH, int expectW, int expectH) {
        final int point = nativeAcquireFrameByPhysical1(dispW, dispH, expectW, expectH);
        return new Point((point >> 16) & 0xffff, point & 0xffff);
    }

    public static native void nativeClassInit();

    public static native int nativeMatchFrameAspect0(int dispW, int dispH, int frameW, int frameH);

    public static native int nativeAcquireFrameByPhysical0(int dispW, int dispH, int frameW, int frameH);

    public static native int nativeMatchFrameAspect1(int dispW, int dispH, int frameW, int frameH);

    public static native int nativeAcquireFrameByPhysical1(int dispW, int dispH, int frameW, int frameH);

    public static native String nativeTranslateFrameAspect2(int aspect);

    public static native int nativeTranslateFrameAspect1(String aspectRatio);

    public static String aspectToString(int aspectRatio) {
        // Only 1 to 4 go to native translation; any other value comes back as decimal text, so 7
        // gives "7".
        if (aspectRatio >= 1 && aspectRatio <= 4)
            return nativeTranslateFrameAspect2(aspectRatio);
        return String.valueOf(aspectRatio);
    }

    public static native int nativeTranslateFrameAspect(int width, int height);

    public static int translateFrameAspect(String aspectRatio) {
        // A string with a colon is parsed natively; otherwise it is read as a decimal, so "3"
        // gives 3 and "wide" throws NumberFormatException.
        return aspectRatio.contains(":") ? nativeTranslateFrameAspect1(aspectRatio) : Integer.valueOf(aspectRatio).intValue();
    }

    public static int translateFrameAspect(int width, int height) {
        return nativeTranslateFrameAspect(width, height);
    }

    public static native int nativeOpusCsd0(ByteBuffer buffer, int sampleRate, int channels);

    public static native int nativeOpusCsd1(ByteBuffer buffer);

    public static ByteBuffer createOpusCsd0(int sampleRate, int channels) {
        // The buffer is direct and holds 64 bytes. The int from nativeOpusCsd0 is discarded, so
        // position and limit are whatever the native call leaves.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(64);
        nativeOpusCsd0(buffer, sampleRate, channels);
        return buffer;
    }

    public static ByteBuffer createOpusCsd1() {
        final ByteBuffer buffer = ByteBuffer.allocateDirect(64);
        nativeOpusCsd1(buffer);
        return buffer;
    }

    public static native boolean nativeFindStreamType(int androidType, ByteBuffer data, int size);

    public static MediaInfo fitToDisplay(@NonNull MediaInfo mediaInfo) { // video ONLY
        // fitToDisplay uses sizing variant 1 and fitToDisplayAlt variant 0; both overwrite the
        // passed object and return it.
        final Point screen = WindowManagerUtils.baseSize();
        final Point area = MediaInfo.acquireFrameByPhysical1(screen.x, screen.y, mediaInfo.width, mediaInfo.height);
        mediaInfo.width = area.x;
        mediaInfo.height = area.y;
        return mediaInfo;
    }

    public static MediaInfo fitToDisplayAlt(@NonNull MediaInfo mediaInfo) { // video ONLY
        final Point screen = WindowManagerUtils.baseSize();
        final Point area = MediaInfo.acquireFrameByPhysical0(screen.x, screen.y, mediaInfo.width, mediaInfo.height);
        mediaInfo.width = area.x;
        mediaInfo.height = area.y;
        return mediaInfo;
    }

    public static MediaInfo limitToDecoder(MediaInfo info, String decoderCapabilities, boolean alt) { // video ONLY
        try {
            // decoderCapabilities must be a JSON object keyed by codec string, each entry holding
            // "max-size" such as "1920x1080". A missing key throws JSONException, which the catch
            // below rethrows.
            final JSONObject json = new JSONObject(decoderCapabilities);

            final String codecString = AcsCore.nativeCodecString(info.codec);
            final JSONObject codec = json.getJSONObject(codecString);
            final String maxSize = codec.getString("max-size");
            // An empty max-size, or one without 'x', returns info unchanged.
            if (!TextUtils.isEmpty(maxSize) && maxSize.contains("x")) {
                final String[] sizes = maxSize.split("x");
                final int maxWidth = Integer.valueOf(sizes[0]), maxHeight = Integer.valueOf(sizes[1]);
                // Codec 32 with either limit under 360 is switched to codec 31 with profile 2, and
                // the call repeats against codec 31's entry. The repeat cannot loop, because the
                // codec is no longer 32.
                if (info.codec == 32) {
                    if (maxWidth < 360 || maxHeight < 360) {
                        Log.info("MediaInfo", "decoderCapabilitiesLimited: " + "max-size=" + maxSize + ", " + "use H264 instead!");
                        info.codec = 31;
                        info.profile = 2;
                        return limitToDecoder(info, decoderCapabilities, alt);
                    }
                }
                final Point screen = WindowManagerUtils.baseSize();
                final Point limitA = alt
                        ? MediaInfo.acquireFrameByPhysical0(screen.x, screen.y, info.width, info.height)
                        : MediaInfo.acquireFrameByPhysical1(screen.x, screen.y, info.width, info.height);
                // Long side is checked against long side and short against short, so orientation
                // doesn't matter. limitA 1080x1920 fits max 1920x1080 because 1920 <= 1920 and
                // 1080 <= 1080.
                if (Math.max(limitA.x, limitA.y) <= Math.max(maxWidth, maxHeight) &&
                        Math.min(limitA.x, limitA.y) <= Math.min(maxWidth, maxHeight)) {
                    info.width = limitA.x;
                    info.height = limitA.y;
                } else {
                    // When the display-fitted size exceeds the decoder, the decoder maximum
                    // becomes the expected size. Variant 1 is used here whatever alt says.
                    final Point limitB = MediaInfo.acquireFrameByPhysical1(screen.x, screen.y, maxWidth, maxHeight);
                    final Point old = new Point(info.width, info.height);
                    info.width = limitB.x;
                    info.height = limitB.y;
                    Log.info("MediaInfo", "decoderCapabilitiesLimited: " +
                            "(%d:%d,%d), (%s:%d,%d), display:%dx%d, (%d,%d) --> (%d,%d)",
                            info.codec, old.x, old.y,
                            codecString, maxWidth, maxHeight,
                            screen.x, screen.y,
                            limitA.x, limitA.y,
                            info.width, info.height);
                }
            }
        } catch (Exception ex) {
            Log.info("MediaInfo", ex.toString());
            // Every exception, including JSONException and NumberFormatException from the size
            // split, is logged and rethrown as the same object, not wrapped.
            throw sneakyThrow(ex);
        }
        return info;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(ex) so the
        // compiler sees the path end.
        throw (T) thrown;
    }

    @SuppressLint("DefaultLocale")
    public String toCsv(int type) {
        // Type 1 gives seven audio columns, type 2 nine video columns, and any other type gives
        // Object's toString.
        if (type == 1) {
            return String.format("%d,%d,%d,%d,%d,%d,%d",
                    codec, profile, bitrate, sampleRate, channels, samples, bitsPerSample);
        } else if (type == 2) {
            return String.format("%d,%d,%d,%d,%d,%d,%d,%d,%d",
                    codec, profile, bitrate, fps, width, height, iframeInterval, orientation, frameOrientation);
        } else {
            return toString();
        }
    }

    /**
     * codec, profile and bitrate are copied for every type, and plane fields, qmax and preset for
     * none; this is returned for chaining.
     */
    public MediaInfo copyFrom(int type, @NonNull MediaInfo mediaInfo) {
        this.codec = mediaInfo.codec;
        this.profile = mediaInfo.profile;
        this.bitrate = mediaInfo.bitrate;

        if (type == 1) {
            this.sampleRate = mediaInfo.sampleRate;
            this.channels = mediaInfo.channels;
            this.samples = mediaInfo.samples;
            this.bitsPerSample = mediaInfo.bitsPerSample;
        } else if (type == 2) {
            this.width = mediaInfo.width;
            this.height = mediaInfo.height;
            this.fps = mediaInfo.fps;
            this.iframeInterval = mediaInfo.iframeInterval;
            this.orientation = mediaInfo.orientation;
            this.frameOrientation = mediaInfo.frameOrientation;
        }
        return this;
    }

    /**
     * Only fields that define the format are compared, so a change in bitrate, profile or fps
     * alone reports no difference; an unknown type always reports one.
     */
    public boolean differs(int type, @NonNull MediaInfo mediaInfo) {
        if (type == 1) {
            return mediaInfo.codec != this.codec ||
                    mediaInfo.sampleRate != this.sampleRate ||
                    mediaInfo.channels != this.channels;
        } else if (type == 2) {
            return mediaInfo.codec != this.codec ||
                    mediaInfo.width != this.width ||
                    mediaInfo.height != this.height ||
                    mediaInfo.orientation != this.orientation ||
                    mediaInfo.frameOrientation != this.frameOrientation;
        } else {
            return true;
        }
    }

    public MediaInfo reset() {
        // These are the same values the field initializers give: zero for sizes and rates, -1 for
        // profile, both orientations, preset and qmax.
        codec = bitrate = 0;
        profile = -1;
        sampleRate = channels = samples = bitsPerSample = iframeInterval = fps = height = width = planeSize = planeHeight = planeWidth = 0;
        frameOrientation = orientation = preset = qmax = -1;
        return this;
    }

    public MediaInfo normalizeOrientation(int mediaType) {
        int width = this.width, height = this.height;
        // frameOrientation takes precedence over mediaType. With frameOrientation 1, 1920x1080
        // becomes 1080x1920; if neither value is 1 or 2, the size is left as is.
        if (this.frameOrientation == 1) {
            this.width = Math.min(width, height);
            this.height = Math.max(width, height);
        } else if (this.frameOrientation == 2) {
            this.width = Math.max(width, height);
            this.height = Math.min(width, height);
        } else if (mediaType == 1) {
            this.width = Math.min(width, height);
            this.height = Math.max(width, height);
        } else if (mediaType == 2) {
            this.width = Math.max(width, height);
            this.height = Math.min(width, height);
        }
        return this;
    }

    public MediaInfo readBundle(int type, @NonNull Bundle bundle) {
        // Each current value is passed as the default, so keys missing from the Bundle leave the
        // fields unchanged and a partial Bundle overlays this object.
        this.codec = bundle.getInt("codec", this.codec);
        this.profile = bundle.getInt("profile", this.profile);
        this.bitrate = bundle.getInt("bitrate", this.bitrate);
        if (type == 1) {
            this.sampleRate = bundle.getInt("sampleRate", this.sampleRate);
            this.channels = bundle.getInt("channels", this.channels);
            this.samples = bundle.getInt("samples", this.samples);
            this.bitsPerSample = bundle.getInt("bitsPerSample", this.bitsPerSample);
        } else if (type == 2) {
            this.width = bundle.getInt("width", this.width);
            this.height = bundle.getInt("height", this.height);
            this.fps = bundle.getInt("fps", this.fps);
            this.iframeInterval = bundle.getInt("iframeInterval", this.iframeInterval);
            this.orientation = bundle.getInt("orientation", this.orientation);
            this.frameOrientation = bundle.getInt("frameOrientation", this.frameOrientation);
        }
        return this;
    }

    public Bundle writeBundle(int type, @NonNull Bundle bundle) {
        // Unset values are left out of the Bundle rather than written, so readBundle keeps its
        // existing value for them; a profile of 0 is left out too.
        if (this.codec > 0)
            bundle.putInt("codec", this.codec);
        if (this.profile > 0)
            bundle.putInt("profile", this.profile);
        if (this.bitrate > 0)
            bundle.putInt("bitrate", this.bitrate);
        if (type == 1) {
            if (this.sampleRate > 0)
                bundle.putInt("sampleRate", this.sampleRate);
            if (this.channels > 0)
                bundle.putInt("channels", this.channels);
            if (this.samples > 0)
                bundle.putInt("samples", this.samples);
            if (this.bitsPerSample > 0)
                bundle.putInt("bitsPerSample", this.bitsPerSample);
        } else if (type == 2) {
            if (this.fps > 0)
                bundle.putInt("fps", this.fps);
            if (this.width > 0)
                bundle.putInt("width", this.width);
            if (this.height > 0)
                bundle.putInt("height", this.height);
            if (this.iframeInterval > 0)
                bundle.putInt("iframeInterval", this.iframeInterval);
            if (this.orientation >= 0)
                bundle.putInt("orientation", this.orientation);
            if (this.frameOrientation >= 0)
                bundle.putInt("frameOrientation", this.frameOrientation);
        }
        return bundle;
    }

    public native boolean nativeParse(int type, ByteBuffer data);
}
