/*
 * Configures MediaCodec audio and video encoders and decoders from a MediaInfo and an optional
 * state Bundle, and wraps Camera1 calls for preview size, preview fps, camera discovery,
 * capability reports, orientation, touch focus and metering, focus mode and zoom. Every codec
 * config method resolves the MIME type the same way: first from the media codec id, then from the
 * codec's first supported type. Each returns false instead of throwing, so callers must check the
 * result before starting the codec. The camera helpers that take only an id open and release the
 * camera themselves, so the camera must not be held elsewhere when they run.
 */
package com.cylara.acsdk.media;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The unqualified native and naming helpers called here (nativeGetCodecRotation,
 * nativeConfigVideoDecoder, orientationName, rotationName, glRotationName) are not declared in
 * this class, so they come from its supertypes.
 */
public final class CodecConfigs extends MediaHelper {
    private static final String TAG = "MediaHelper2";

    /**
     * Builds the decoder format from mediaInfo size and optional SPS/PPS strings, adds a rotation
     * unless disabled, and hands the format to the native configure call with flags 0, so the
     * codec is set up as a decoder.
     */
    public static boolean configVideoDecoder(MediaCodec decoder, Surface surface, MediaInfo mediaInfo, Bundle stateInfo) {
        try {
            String sps = stateInfo.getString("sps");
            String pps = stateInfo.getString("pps");
            // An empty result from mimeTypeFor falls back to the first MIME type the codec
            // reports, so an unknown codec id still yields a usable format.
            String mime = AbstractMediaStream.mimeTypeFor(mediaInfo.codec);
            if (TextUtils.isEmpty(mime)) {
                MediaCodecInfo ci = decoder.getCodecInfo();
                mime = ci.getSupportedTypes()[0];
            }

            int videoWidth = mediaInfo.width;
            int videoHeight = mediaInfo.height;
            MediaFormat format = MediaFormat.createVideoFormat(mime, videoWidth, videoHeight);
            // SPS and PPS are set only when non-empty, so a stream without them configures without
            // csd entries and must deliver them in-band.
            if (!TextUtils.isEmpty(sps)) {
                format.setString("csd-0", sps);
            }
            if (!TextUtils.isEmpty(pps)) {
                format.setString("csd-1", pps);
            }
            // Only the presence of the key matters, not its value, so putting
            // "mediaCodecDisableRotation" with any value skips rotation entirely and leaves
            // "rotation-degrees" unset.
            if (!stateInfo.containsKey("mediaCodecDisableRotation")) {
                int displayRotation = com.cylara.acsdk.adapter.StreamSdkE.StreamSdkL();
                int codecRotation = nativeGetCodecRotation(mediaInfo, displayRotation, PlayerFragment.activityAutoRotate());
                String rotInfo = formatRotationInfo(mediaInfo.frameOrientation, mediaInfo.orientation, displayRotation);
                Log.info(TAG, "nativeGetCodecRotation(" + rotInfo + ") = " + codecRotation + ':' + glRotationName(codecRotation));
                // map the native rotation code to degrees for the decoder
                switch (codecRotation) {
                    case 1:
                        format.setInteger("rotation-degrees", 90);
                        break;
                    case 2:
                        format.setInteger("rotation-degrees", 180);
                        break;
                    case 4:
                        format.setInteger("rotation-degrees", 270);
                        break;
                    default:
                        format.setInteger("rotation-degrees", 0);
                        break;
                }
            }

            Log.info(TAG, "[configVideoDecoder] " + format + ", " + surface);
            com.cylara.acsdk.helper.TraceLogger.getInstance().log("configVideoDecoder(" + format + "), " + surface);
            // The surface is passed through unchanged, so decoded frames render straight to it.
            nativeConfigVideoDecoder(decoder, format, surface, 0);

            return true;
        } catch (Exception e) {
            com.cylara.acsdk.helper.TraceLogger.getInstance().log(e.toString());
            Log.error(TAG, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Configures an AAC audio encoder with no surface and no crypto, using the sample rate,
     * channel count and bitrate from mediaInfo.
     */
    public static boolean configAacEncoder(MediaCodec encoder, MediaInfo mediaInfo) {
        try {
            String mime = AbstractMediaStream.mimeTypeFor(mediaInfo.codec);
            if (TextUtils.isEmpty(mime)) {
                MediaCodecInfo ci = encoder.getCodecInfo();
                mime = ci.getSupportedTypes()[0];
            }

            MediaFormat format = MediaFormat.createAudioFormat(mime, mediaInfo.sampleRate, mediaInfo.channels);
            // mediaInfo.bitrate is in kbps and the format key wants bits per second, so 128
            // becomes 128000.
            format.setInteger("bitrate", mediaInfo.bitrate * 1000);
            format.setInteger("aac-profile", 1);
            Log.info(TAG, "[configAacEncoder] " + format);
            // Flag 1 is MediaCodec.CONFIGURE_FLAG_ENCODE, which makes the codec act as an encoder.
            encoder.configure(format, null, null, 1);
            return true;
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    public static boolean configAudioDecoder(MediaCodec decoder, MediaInfo mediaInfo) {
        try {
            String mime = AbstractMediaStream.mimeTypeFor(mediaInfo.codec);
            if (TextUtils.isEmpty(mime)) {
                MediaCodecInfo ci = decoder.getCodecInfo();
                mime = ci.getSupportedTypes()[0];
            }

            MediaFormat format = MediaFormat.createAudioFormat(mime, mediaInfo.sampleRate, mediaInfo.channels);
            // For Opus, the requested sample rate is first checked against the rates the decoder
            // lists. If the decoder lists none, the check is skipped and configuration goes ahead.
            if (mime.equals("audio/opus")) {
                int[] sampleRates = decoder.getCodecInfo().getCapabilitiesForType(mime).getAudioCapabilities()
                        .getSupportedSampleRates();
                if (sampleRates != null && sampleRates.length > 0) {
                    String rateList = "";
                    boolean supported = false;
                    for (int rate : sampleRates) {
                        rateList = rateList + rate + ",";
                        if (rate == mediaInfo.sampleRate) {
                            supported = true;
                        }
                    }
                    // The exception is caught below, so an unsupported Opus rate makes the method
                    // return false, with the supported rate list in the logged message.
                    if (!supported) {
                        throw new RuntimeException("[" + mime + "] getSupportedSampleRates=" + rateList + " sampleRate="
                                + mediaInfo.sampleRate);
                    }
                }
                // Opus decoders need codec-specific data supplied up front
                format.setByteBuffer("csd-0", MediaInfo.createOpusCsd0(mediaInfo.sampleRate, mediaInfo.channels));
                format.setByteBuffer("csd-1", MediaInfo.createOpusCsd1());
            }
            Log.info(TAG, "[configAudioDecoder] " + format);
            com.cylara.acsdk.helper.TraceLogger.getInstance().log("configAudioDecoder(" + format + ")");
            decoder.configure(format, null, null, 0);
            return true;
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Configures a video encoder for buffer input, using the color format from stateInfo, bitrate,
     * frame rate and key-frame interval from mediaInfo, and a profile and level when the encoder
     * offers a match.
     */
    public static boolean configAvcEncoder(MediaCodec encoder, MediaInfo mediaInfo, Bundle stateInfo) {
        try {
            // A profile of zero or less in mediaInfo is replaced by 2 before the lookup.
            int profile = mediaInfo.profile > 0 ? mediaInfo.profile : 2;
            // Bundle.getInt returns 0 when "colorFormat" is absent, so the caller must supply it.
            int colorFormat = stateInfo.getInt("colorFormat");
            String mime = AbstractMediaStream.mimeTypeFor(mediaInfo.codec);
            if (TextUtils.isEmpty(mime)) {
                MediaCodecInfo ci = encoder.getCodecInfo();
                mime = ci.getSupportedTypes()[0];
            }

            MediaFormat format = MediaFormat.createVideoFormat(mime, mediaInfo.width, mediaInfo.height);
            format.setInteger("color-format", colorFormat);
            format.setInteger("bitrate", mediaInfo.bitrate * 1000);
            format.setInteger("frame-rate", mediaInfo.fps);
            // When no preferred level matches, profile and level are left out and the encoder
            // picks its own defaults.
            MediaCodecInfo.CodecProfileLevel profileLevel = findProfileLevel(encoder, profile);
            if (profileLevel != null) {
                format.setInteger("profile", profileLevel.profile);
                format.setInteger("level", profileLevel.level);
            }

            format.setInteger("i-frame-interval", mediaInfo.iframeInterval);
            format.setInteger("bitrate-mode", 1);
            Log.info(TAG, "[configAvcEncoder] " + format);
            encoder.configure(format, null, null, 1);
            return true;
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the encoder's exact profile/level entry for the given profile at the first preferred
     * level it supports, or null when the profile is offered at none of the four listed levels.
     */
    public static MediaCodecInfo.CodecProfileLevel findProfileLevel(MediaCodec encoder, int profile) {
        // preferred levels, highest first
        ArrayList<Integer> levels = new ArrayList<>();
        levels.add(8192);
        levels.add(4096);
        levels.add(1024);
        levels.add(512);
        MediaCodecInfo codecInfo = encoder.getCodecInfo();
        String[] types = codecInfo.getSupportedTypes();

        // The supported types form the outer loop, so the first type with any match wins even if a
        // later type supports a higher level. Within one type, the levels are tried in list order.
        for (String type : types) {
            MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(type);
            for (Integer level : levels) {
                for (MediaCodecInfo.CodecProfileLevel pl : cap.profileLevels) {
                    if (pl.profile == profile && pl.level == level) {
                        return pl;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the supported preview size whose aspect ratio is nearest to the requested one, or
     * the exact size if present. The request is first put in long-side, short-side order, so
     * 720x1280 becomes {1280,720} with a ratio of about 1.78.
     */
    public static int[] getClosestPreviewSize(int cameraId, int width, int height) {
        int[] bestSize = new int[]{Math.max(width, height), Math.min(width, height)};
        float ratio = (float) bestSize[0] / (float) bestSize[1];
        // Camera.open is outside the try, so a failure to open propagates to the caller; once it
        // has opened, the finally always releases it.
        Camera camera = Camera.open(cameraId);

        try {
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> sizeList = params.getSupportedPreviewSizes();
            if (sizeList != null && !sizeList.isEmpty()) {
                float delta = -1.0F;
                Iterator<Camera.Size> iterator = sizeList.iterator();

                while (iterator.hasNext()) {
                    Camera.Size size = iterator.next();
                    // The exact-match test uses width and height as passed, not the reordered
                    // pair. A match stops the scan and overrides any earlier ratio winner.
                    if (size.width == width && size.height == height) {
                        bestSize[0] = size.width;
                        bestSize[1] = size.height;
                        break;
                    }

                    float thisRatio = (float) size.width / (float) size.height;
                    float ratioDiff = Math.abs(thisRatio - ratio);
                    // The strict less-than keeps the first size on ties. For a 1.78 request,
                    // 640x480 (diff 0.44) is replaced by 1920x1080 (diff 0).
                    if (delta < 0.0F || ratioDiff < delta) {
                        delta = ratioDiff;
                        bestSize[0] = size.width;
                        bestSize[1] = size.height;
                    }
                }

                return bestSize;
            } else {
                return bestSize;
            }
        } finally {
            camera.release();
        }
    }

    /**
     * Returns the fixed-rate preview fps nearest to the requested one, in frames per second.
     * Camera1 lists fps ranges scaled by 1000, so 30 is compared as 30000.
     */
    public static int getClosestPreviewFps(int cameraId, int fps) {
        int intFps = fps * 1000;
        int bestFps = intFps;
        Camera camera = null;

        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            List<int[]> sizeList = parameters.getSupportedPreviewFpsRange();
            Iterator<int[]> iterator = sizeList.iterator();
            // A range wins only if it is closer than the requested rate itself. If fps is 0,
            // nothing can win and 0 is returned; an open or query failure returns the request
            // unchanged.
            int minDiff = intFps;

            // only fixed-rate ranges are considered
            while (iterator.hasNext()) {
                int[] fpsRange = iterator.next();
                if (fpsRange[0] == fpsRange[1]) {
                    int diff = Math.abs(intFps - fpsRange[0]);
                    if (diff < minDiff) {
                        minDiff = diff;
                        bestFps = fpsRange[0];
                    }
                }
            }
        } catch (Exception e) {
            // fall back to the best match found so far
        } finally {
            if (camera != null) {
                camera.release();
            }
        }

        // Dividing by 1000 turns the chosen scaled rate back into whole frames per second, for
        // example 30000 becomes 30.
        return bestFps / 1000;
    }

    /**
     * Returns startId if that camera opens, otherwise the lowest id from 0 upward that opens, or
     * -1 if none does. Each probe releases the camera, so callers must open it again themselves.
     */
    public static int findCameraId(int startId) {
        Camera camera = null;

        try {
            camera = Camera.open(startId);
            if (camera != null) {
                // The finally runs before the return takes effect, so the probed camera is
                // released even on success.
                return startId;
            }
        } catch (Exception e) {
            Log.error(TAG, "Camera.open(" + startId + ") " + e.toString());
        } finally {
            if (camera != null) {
                camera.release();
            }

        }

        // Ids are scanned from 0, so startId is tried a second time in this loop when it is in
        // range.
        int numberOfCameras = Camera.getNumberOfCameras();

        for (int cameraId = 0; cameraId < numberOfCameras; ++cameraId) {
            try {
                camera = Camera.open(cameraId);
                if (camera != null) {
                    return cameraId;
                }
            } catch (Exception e) {
                Log.error(TAG, "Camera.open(" + cameraId + ") " + e.toString());
            } finally {
                if (camera != null) {
                    camera.release();
                }

            }
        }

        return -1;
    }

    /**
     * Builds a message with action "reportCameraCapabilities" and a data array of each camera's
     * flattened parameter string. Returns null when there are no cameras or JSON building fails. A
     * camera that fails to open is logged and skipped, so the array can be shorter than the camera
     * count.
     */
    public static JSONObject reportCameraCapabilities() {
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras <= 0) {
            return null;
        } else {
            try {
                JSONObject reportMessage = new JSONObject();
                reportMessage.put("action", "reportCameraCapabilities");
                JSONArray cameraInfoArray = new JSONArray();
                Camera camera = null;

                for (int i = 0; i < numberOfCameras; ++i) {
                    try {
                        camera = Camera.open(i);
                        cameraInfoArray.put(camera.getParameters().flatten());
                    } catch (Exception e) {
                        Log.error(TAG, e.toString());
                        e.printStackTrace();
                    } finally {
                        if (camera != null) {
                            camera.release();
                            // Clearing the reference stops the next iteration's finally from
                            // releasing an already released camera when its open throws.
                            camera = null;
                        }

                    }
                }

                return reportMessage.put("data", cameraInfoArray);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Formats the three values as "value:name" pairs for the rotation log line in
     * configVideoDecoder.
     */
    public static String formatRotationInfo(int frameOrientation, int mediaOrientation, int displayRotation) {
        return frameOrientation + ":" + orientationName(frameOrientation) + ", " + mediaOrientation + ":" + orientationName(mediaOrientation) + ", " + displayRotation + ":" + rotationName(displayRotation);
    }

    /**
     * Describes a SurfaceView for logs as its position, size, visibility and surface. A null view
     * yields just "null".
     */
    public static String describeView(SurfaceView view) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + view);
        if (view != null) {
            sb.append(",(");
            sb.append(view.getX());
            sb.append(",");
            sb.append(view.getY());
            sb.append(",");
            sb.append(view.getWidth());
            sb.append(",");
            sb.append(view.getHeight());
            sb.append(")");
            sb.append(",getVisibility:");
            sb.append(view.getVisibility());
            Surface surface = view.getHolder().getSurface();
            sb.append(",getSurface:");
            sb.append(surface);
        }

        return sb.toString();
    }

    /**
     * Same as describeView, but reports the TextureView's SurfaceTexture, which is null until the
     * texture is available.
     */
    public static String describeTextureView(TextureView view) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + view);
        if (view != null) {
            sb.append(",(");
            sb.append(view.getX());
            sb.append(",");
            sb.append(view.getY());
            sb.append(",");
            sb.append(view.getWidth());
            sb.append(",");
            sb.append(view.getHeight());
            sb.append(")");
            sb.append(",getVisibility:");
            sb.append(view.getVisibility());
            SurfaceTexture surface = view.getSurfaceTexture();
            sb.append(",getSurfaceTexture:");
            sb.append(surface);
        }

        return sb.toString();
    }

    /**
     * Computes the value for Camera.setDisplayOrientation from the camera's mounting angle and the
     * current display rotation.
     */
    public static int getDisplayOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case 0:
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }

        int result;
        if (info.facing == 1) {
            // front camera output is mirrored
            result = (info.orientation + degrees) % 360;
            // Example with a front camera: orientation 270 and rotation 0 give 270, then
            // (360-270)%360 = 90.
            result = (360 - result) % 360;
        } else {
            // Example with a back camera: orientation 90 and display rotation 90 give
            // (90-90+360)%360 = 0.
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Maps a touch point in a width-by-height view to a square of side 300*coefficient in camera
     * area space. The width and height must be non-zero.
     */
    public static Rect calculateTouchRect(float x, float y, float coefficient, int width, int height) {
        int focusAreaSize = Float.valueOf(300.0F * coefficient).intValue();
        // map view coordinates to the camera's -1000..1000 area space
        int centerX = (int) (x / (float) width * 2000.0F - 1000.0F);
        int centerY = (int) (y / (float) height * 2000.0F - 1000.0F);
        // Edges are clamped one by one, so the square shrinks near the border. With x=0 and a side
        // of 300, centerX is -1000, so left is -1000 and right is -850.
        int left = clamp(centerX - focusAreaSize / 2, -1000, 1000);
        int top = clamp(centerY - focusAreaSize / 2, -1000, 1000);
        int right = clamp(centerX + focusAreaSize / 2, -1000, 1000);
        int bottom = clamp(centerY + focusAreaSize / 2, -1000, 1000);
        RectF rectF = new RectF((float) left, (float) top, (float) right, (float) bottom);
        // The bounds are already whole numbers, so the RectF round trip yields the same values.
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * max is tested first, so if min exceeds max the result is max for large x and min otherwise.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        } else {
            return x < min ? min : x;
        }
    }

    /**
     * Returns the Euclidean distance between pointers 0 and 1, so the event must carry at least
     * two pointers.
     */
    public static float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) (x * x + y * y));
    }

    /**
     * Sets a 300-unit focus area and a 450-unit metering area, each with weight 800, centred on
     * the touch, and switches the focus mode to macro. It only edits the given parameters; they
     * take effect when the caller passes them to Camera.setParameters.
     */
    public static Camera.Parameters setFocusAndMeteringAreas(View pvWindow, MotionEvent event, Camera.Parameters parameters) {
        int viewWidth = pvWindow.getWidth();
        int viewHeight = pvWindow.getHeight();
        Rect focusRect = calculateTouchRect(event.getX(), event.getY(), 1.0F, viewWidth, viewHeight);
        Rect meteringRect = calculateTouchRect(event.getX(), event.getY(), 1.5F, viewWidth, viewHeight);
        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(focusRect, 800));
            parameters.setFocusAreas(focusAreas);
        } else {
            Log.warn("MediaHelper2", "focus areas not supported");
        }

        if (parameters.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(meteringRect, 800));
            parameters.setMeteringAreas(meteringAreas);
        } else {
            Log.warn("MediaHelper2", "metering areas not supported");
        }

        // Macro is set even when focus areas are unsupported or macro is not in the supported
        // list.
        parameters.setFocusMode("macro");
        return parameters;
    }

    /**
     * Picks continuous-video when choiceMode is true, otherwise macro, but only if the camera
     * supports both. In every other case it returns the first supported mode, or "" when the list
     * is null or empty.
     */
    public static String getFocusMode(Camera camera, boolean choiceMode) {
        String choiceMacro = "macro";
        String choiceContinuousVideo = "continuous-video";
        Camera.Parameters params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && !focusModes.isEmpty()) {
            Log.info(TAG, "getSupportedFocusModes() = " + focusModes.toString());
            return focusModes.contains(choiceContinuousVideo) && focusModes.contains(choiceMacro) ? (choiceMode ? choiceContinuousVideo : choiceMacro) : (String) focusModes.get(0);
        } else {
            return "";
        }
    }

    /**
     * Moves the zoom index one step in the requested direction, kept within 0 to getMaxZoom.
     */
    public static void adjustZoom(Camera camera, boolean isZoomIn) {
        Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported()) {
            int maxZoom = params.getMaxZoom();
            int zoom = params.getZoom();
            if (isZoomIn && zoom < maxZoom) {
                ++zoom;
            } else if (!isZoomIn && zoom > 0) {
                --zoom;
            }

            // The parameters are written back even when the zoom is already at a limit and did not
            // change.
            params.setZoom(zoom);
            camera.setParameters(params);
        } else {
            Log.warn("MediaHelper2", "zoom not supported");
        }

    }
}
