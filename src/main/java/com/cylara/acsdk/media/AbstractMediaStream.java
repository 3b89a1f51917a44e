/*
 * Holds per-stream state for a media filter and a set of static helpers around Android's camera,
 * AudioRecord, MediaCodec and Surface lifecycle calls. Most helpers log the call and its elapsed
 * milliseconds, catch any exception, and report failure as false or null instead of throwing, so
 * callers must check the result. Other helpers map the numeric codec ids 61, 62, 31 and 32 to MIME
 * types, collect the device's decoder limits into JSON, and copy MediaFormat values into
 * FrameSample fields. Instances keep a codec, a running flag, a fixed direct buffer and a
 * StreamStats logger whose name depends on the stream index.
 */
package com.cylara.acsdk.media;

import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Range;
import android.view.Surface;

import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * Subclasses supply the actual capture or coding logic; the base only adds shared fields and the
 * stats logger on top of HandlerFilter.
 */
public abstract class AbstractMediaStream extends HandlerFilter {
    public final StreamStats streamLog;
    public int streamKind;
    public MediaCodec codec;
    /**
     * Allocated once per instance with a fixed 4096-byte capacity; it is direct, so its storage
     * lies outside the Java heap.
     */
    public final ByteBuffer directBuffer = ByteBuffer.allocateDirect(4096);
    public boolean running;

    public AbstractMediaStream(String filterName, int index, Filter streamConfig) {
        super(filterName, index, streamConfig);

        // The stats name is "a" plus name when index is 1, otherwise "v" plus name, so index 1 and
        // name "mic" give "amic". Index 1 matches the audio track id set in fillAudioSample.
        streamLog = new StreamStats((index == 1 ? "a" : "v") + name, index);
    }

    /**
     * Times the call with elapsedRealtime, which is monotonic and unaffected by wall-clock
     * changes. Any exception, including one from a null audioRecord, is logged and turned into
     * false.
     */
    public static boolean stopAudioRecord(String tag, AudioRecord audioRecord) {
        try {
            long time = SystemClock.elapsedRealtime();

            Log.info(tag, "audioRecord.stop()");
            audioRecord.stop();

            Log.info(tag, "audioRecord.stop(), t=" + (SystemClock.elapsedRealtime() - time));

            return true;
        } catch (Exception e) {
            Log.error(tag, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    public static boolean releaseAudioRecord(String tag, AudioRecord audioRecord) {
        try {
            long time = SystemClock.elapsedRealtime();

            Log.info(tag, "audioRecord.release()");
            audioRecord.release();

            Log.info(tag, "audioRecord.release(), t=" + (SystemClock.elapsedRealtime() - time));

            return true;
        } catch (Exception e) {
            Log.error(tag, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    public static boolean stopCodec(String tag, MediaCodec codec) {
        try {
            long time = SystemClock.elapsedRealtime();

            Log.info(tag, "codec.stop()");
            codec.stop();

            Log.info(tag, "codec.stop(), t=" + (SystemClock.elapsedRealtime() - time));

            return true;
        } catch (Exception e) {
            Log.error(tag, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Produces one entry per codec id that has a matching decoder, keyed by the native codec
     * string. Codecs with no decoder are left out. If reading a codec's details fails, its object
     * stays in the result, empty or partly filled.
     */
    public static JSONObject buildCodecCapabilities() {
        JSONObject extra = new JSONObject();

        try {
            // audio codec ids: 61 = AAC, 62 = Opus
            for (int codec : new int[] {61, 62}) {
                // Passing false searches decoders, not encoders. All four ids used here map to a
                // MIME type, so the lookup never gets null.
                MediaCodecInfo.CodecCapabilities capabilities = findCodecCapabilities(mimeTypeFor(codec), false);
                if (capabilities == null) continue;

                JSONObject o = new JSONObject();
                extra.put(AcsCore.nativeCodecString(codec), o);

                try {
                    MediaCodecInfo.AudioCapabilities audioCapabilities = capabilities.getAudioCapabilities();
                    o.put("max-channel-count", audioCapabilities.getMaxInputChannelCount());
                    // getSupportedSampleRates returns null when the codec describes its rates as
                    // ranges rather than a discrete list. The loop then throws, which the inner
                    // catch absorbs, leaving only max-channel-count in this entry.
                    int[] sampleRates = audioCapabilities.getSupportedSampleRates();
                    StringBuilder ranges = new StringBuilder();
                    // Joins the rates with commas and no trailing separator, so [8000, 44100,
                    // 48000] becomes "8000,44100,48000".
                    for (int i = 0; i < sampleRates.length; ++i) {
                        ranges.append(sampleRates[i]);
                        if (i < sampleRates.length - 1) {
                            ranges.append(",");
                        }
                    }
                    o.put("sample-rate-ranges", ranges.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // video codec ids: 31 = H.264, 32 = H.265
            for (int codec : new int[] {31, 32}) {
                MediaCodecInfo.CodecCapabilities capabilities = findCodecCapabilities(mimeTypeFor(codec), false);
                if (capabilities == null) continue;

                JSONObject o = new JSONObject();
                extra.put(AcsCore.nativeCodecString(codec), o);

                try {
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    Range<Integer> widthRanges = videoCapabilities.getSupportedWidths();
                    // Heights are queried for the widest supported width, so max-size pairs the
                    // largest width with the tallest height allowed at that width. For example,
                    // widths up to 4096 and heights up to 2304 at that width give "4096x2304".
                    Range<Integer> heightRanges = videoCapabilities.getSupportedHeightsFor(widthRanges.getUpper());
                    o.put("max-size", widthRanges.getUpper() + "x" + heightRanges.getUpper());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extra;
    }

    public static boolean startAudioRecord(String tag, AudioRecord audioRecord) {
        try {
            long time = SystemClock.elapsedRealtime();

            Log.info(tag, "audioRecord.startRecording()");
            audioRecord.startRecording();

            Log.info(tag, "audioRecord.startRecording(), t=" + (SystemClock.elapsedRealtime() - time));

            return true;
        } catch (Exception e) {
            Log.error(tag, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    public String getMimeType() {
        // An unknown id in the "codec" config entry yields null here.
        return mimeTypeFor(config.getInt("codec"));
    }

    /**
     * Same log, time and catch pattern as the AudioRecord helpers, applied to the camera preview.
     */
    public static boolean stopCamera(String tag, Camera camera) {
        try {
            long time = SystemClock.elapsedRealtime();

            Log.info(tag, "camera.stopPreview()");
            camera.stopPreview();

            Log.info(tag, "camera.stopPreview(), t=" + (SystemClock.elapsedRealtime() - time));

            return true;
        } catch (Exception e) {
            Log.error(tag, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    public static boolean releaseCamera(String tag, Camera camera) {
        try {
            long time = SystemClock.elapsedRealtime();

            Log.info(tag, "camera.release()");
            camera.release();

            Log.info(tag, "camera.release(), t=" + (SystemClock.elapsedRealtime() - time));

            return true;
        } catch (Exception e) {
            Log.error(tag, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    public static boolean startCamera(String tag, Camera camera) {
        try {
            long time = SystemClock.elapsedRealtime();

            Log.info(tag, "camera.startPreview()");
            camera.startPreview();

            Log.info(tag, "camera.startPreview(), t=" + (SystemClock.elapsedRealtime() - time));

            return true;
        } catch (Exception e) {
            Log.error(tag, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    public static boolean startCodec(String tag, MediaCodec codec) {
        try {
            long time = SystemClock.elapsedRealtime();

            Log.info(tag, "codec.start()");
            codec.start();

            Log.info(tag, "codec.start(), t=" + (SystemClock.elapsedRealtime() - time));

            return true;
        } catch (Exception e) {
            Log.error(tag, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the other wrappers, this one logs no elapsed time.
     */
    public static boolean flushCodec(String tag, MediaCodec codec) {
        try {
            Log.info(tag, "codec.flush()");
            codec.flush();

            return true;
        } catch (Exception e) {
            Log.error(tag, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    public static boolean releaseCodec(String tag, MediaCodec codec) {
        try {
            long time = SystemClock.elapsedRealtime();

            Log.info(tag, "codec.release()");
            codec.release();

            Log.info(tag, "codec.release(), t=" + (SystemClock.elapsedRealtime() - time));

            return true;
        } catch (Exception e) {
            Log.error(tag, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * reset needs API 21. Below that the codec is left untouched and false is returned, so false
     * can mean either an older platform or a failed call.
     */
    public static boolean resetCodec(String tag, MediaCodec codec) {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                long time = SystemClock.elapsedRealtime();

                Log.info(tag, "codec.reset()");
                codec.reset();

                Log.info(tag, "codec.reset(), t=" + (SystemClock.elapsedRealtime() - time));

                return true;
            } catch (Exception e) {
                Log.error(tag, e.toString());
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public static boolean setCodecCallback(String tag, MediaCodec codec, MediaCodec.Callback callback) {
        try {
            Log.info(tag, "codec.setCallback()");
            codec.setCallback(callback);

            return true;
        } catch (Exception e) {
            Log.error(tag, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null on any failure, so the caller must check before use. The codec name is logged
     * only on API 18 and later.
     */
    public static MediaCodec createEncoder(String mimeType) {
        try {
            MediaCodec codec = MediaCodec.createEncoderByType(mimeType);
            Log.info("MCFilter", "createEncoderByType(" + (Build.VERSION.SDK_INT < 18 ? "" : codec.getName()) + ", " + mimeType + ") = " + codec);
            return codec;
        } catch (Exception e) {
            Log.error("MCFilter", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    public static boolean setCodecParameters(String tag, MediaCodec codec, Bundle bundle) {
        try {
            Log.info(tag, "codec.setParameters() " + bundle);
            codec.setParameters(bundle);

            return true;
        } catch (Exception e) {
            Log.error(tag, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keys absent from the format read as 0 through getFormatInt.
     */
    public static void fillVideoSample(MediaFormat mediaFormat, FrameSample sample) {
        int colorFormat = getFormatInt(mediaFormat, MediaFormat.KEY_COLOR_FORMAT);
        int cropLeft = getFormatInt(mediaFormat, MediaFormat.KEY_CROP_LEFT);
        int cropTop = getFormatInt(mediaFormat, MediaFormat.KEY_CROP_TOP);
        int cropRight = getFormatInt(mediaFormat, MediaFormat.KEY_CROP_RIGHT);
        int cropBottom = getFormatInt(mediaFormat, MediaFormat.KEY_CROP_BOTTOM);
        int width = getFormatInt(mediaFormat, MediaFormat.KEY_WIDTH);
        int height = getFormatInt(mediaFormat, MediaFormat.KEY_HEIGHT);
        int stride = getFormatInt(mediaFormat, MediaFormat.KEY_STRIDE);
        int sliceHeight = getFormatInt(mediaFormat, MediaFormat.KEY_SLICE_HEIGHT);

        // Crop edges are inclusive, hence the +1: left 0 and right 1919 give 1920. The result is
        // capped at the reported width. When no crop is present, both edges read as 0, so the test
        // fails and the full width is kept.
        if (cropRight > cropLeft) {
            width = Math.min(cropRight - cropLeft + 1, width);
        }

        // For example, top 0 and bottom 1079 within a height of 1088 give a visible height of
        // 1080.
        if (cropBottom > cropTop) {
            height = Math.min(cropBottom - cropTop + 1, height);
        }

        // track 2 is video
        sample.trackId = 2;
        sample.width = width;
        sample.height = height;
        // Plane sizes include padding. A stride of 2048 with width 1920 gives planeWidth 2048, and
        // a missing stride (0) falls back to the visible width.
        sample.planeWidth = Math.max(width, stride);
        sample.planeHeight = Math.max(height, sliceHeight);

        // Only the planar and semi-planar YUV420 formats get distinct types; every other color
        // format, including flexible or surface formats, maps to 109.
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                sample.type = 106;
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                sample.type = 107;
                break;
            default:
                sample.type = 109;
                break;
        }
    }

    /**
     * Mirrors createEncoder: returns null on failure and logs the codec name only on API 18 and
     * later.
     */
    public static MediaCodec createDecoder(String mimeType) {
        try {
            MediaCodec codec = MediaCodec.createDecoderByType(mimeType);
            Log.info("MCFilter", "createDecoderByType(" + (Build.VERSION.SDK_INT < 18 ? "" : codec.getName()) + ", " + mimeType + ") = " + codec);
            return codec;
        } catch (Exception e) {
            Log.error("MCFilter", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the capabilities of the first codec whose encoder flag matches and whose supported
     * types include mimeType by exact, case-sensitive match. Returns null if none matches,
     * including when mimeType is null.
     */
    public static MediaCodecInfo.CodecCapabilities findCodecCapabilities(String mimeType, boolean encoder) {
        // Before API 21 the codec list is read by index through the static methods. From API 21 a
        // REGULAR_CODECS list is used, which holds only codecs meant for regular playback and
        // recording.
        if (Build.VERSION.SDK_INT < 21) {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

                if (codecInfo.isEncoder() != encoder) {
                    continue;
                }

                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equals(mimeType)) {
                        return codecInfo.getCapabilitiesForType(mimeType);
                    }
                }
            }
        } else {
            MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);

            for (MediaCodecInfo codecInfo : list.getCodecInfos()) {
                if (codecInfo.isEncoder() != encoder) {
                    continue;
                }

                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equals(mimeType)) {
                        return codecInfo.getCapabilitiesForType(mimeType);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Missing sample-rate or channel-count keys leave 0 in the sample.
     */
    public static void fillAudioSample(MediaFormat mediaFormat, FrameSample sample) {
        // track 1 is audio
        sample.trackId = 1;
        sample.type = 101;
        sample.sampleRate = getFormatInt(mediaFormat, MediaFormat.KEY_SAMPLE_RATE);
        sample.channels = getFormatInt(mediaFormat, MediaFormat.KEY_CHANNEL_COUNT);
    }

    /**
     * MediaFormat.getInteger throws for an absent key, so the check turns a missing value into 0.
     * Callers treat 0 as unknown.
     */
    public static int getFormatInt(MediaFormat mediaFormat, String key) {
        return mediaFormat.containsKey(key) ? mediaFormat.getInteger(key) : 0;
    }

    /**
     * A null or already invalid surface is skipped but still counts as success.
     */
    public static boolean releaseSurface(String tag, Surface surface) {
        try {
            if (surface != null && surface.isValid()) {
                Log.info(tag, "surface.release()");
                surface.release();
            }

            return true;
        } catch (Exception e) {
            Log.error(tag, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Bit 2 wins over bit 1: flags 3 or 2 give 3, flags 1 gives 1, and anything else gives 0.
     * toChannelFlags maps these results back, so toChannelFlags(toChannelMask(2)) is 2.
     */
    public static int toChannelMask(int flags) {
        if ((flags & 2) == 2) {
            return 3;
        } else if ((flags & 1) == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Any id other than these four returns null.
     */
    public static String mimeTypeFor(int codec) {
        switch (codec) {
            case 61:
                return MediaFormat.MIMETYPE_AUDIO_AAC;
            case 62:
                return MediaFormat.MIMETYPE_AUDIO_OPUS;
            case 31:
                return MediaFormat.MIMETYPE_VIDEO_AVC;
            case 32:
                return MediaFormat.MIMETYPE_VIDEO_HEVC;
        }

        return null;
    }

    /**
     * Only 3 and 1 are recognised; any other channel value gives 0. This is the reverse of
     * toChannelMask.
     */
    public static int toChannelFlags(int channels) {
        if (channels == 3) {
            return 2;
        } else if (channels == 1) {
            return 1;
        }

        return 0;
    }
}
