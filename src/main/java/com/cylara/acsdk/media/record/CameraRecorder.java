/*
 * Captures frames from an Android camera and feeds them to a MediaCodec video encoder, rotating
 * and converting each preview frame with a FrameConverter on the way in. Outside callers reach it
 * through the callbacks map and setPaused, which only post messages; handleMessage then binds
 * views, requests sync frames, pauses or resumes, zooms and focuses. resetState reads the config
 * bundle, picks the camera and sizes, fills the MediaInfo, opens the camera and wires preview
 * delivery, and startCodec then starts that camera. Each frame goes from onPreviewFrame through
 * queueInputBuffer into the codec, and stopCodec releases the camera, surfaces and scratch buffer.
 */
package com.cylara.acsdk.media.record;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.opengl.GLES11Ext;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cylara.acsdk.AcsSdk;
import com.cylara.acsdk.SdkConfig;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.MediaAdapter;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.libyuv.LibYUV;
import com.cylara.acsdk.libyuv.FrameConverter;
import com.cylara.acsdk.media.AbstractMediaStream;
import com.cylara.acsdk.media.CodecConfigs;
import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.FilterCallback;
import com.cylara.acsdk.media.TouchEventHolder;
import com.cylara.acsdk.media.codec.MediaCodecBase;
import com.cylara.acsdk.player.CameraCallback;
import com.cylara.utils.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class CameraRecorder extends MediaCodecBase implements Camera.ErrorCallback, Camera.PreviewCallback, Camera.AutoFocusCallback {
    /**
     * Private message codes handled in handleMessage; any other code, such as the numeric ones
     * posted elsewhere in this class, falls through to the base class's handleMessage.
     */
    private static final int           MSG_BIND_VIEW = 104;
    private static final int           MSG_REQ_IFRAME = 105;
    private static final int           MSG_MUTE = 106;
    private static final int           MSG_KEY = 107;
    private static final int           MSG_TOUCH = 108;

    /**
     * Set up in resetState with the preview format and size as source and the encoder format and
     * output size as destination, then used once per frame in queueInputBuffer.
     */
    public final FrameConverter yuvConverter = new FrameConverter();
    public CameraCallback recordCallback;
    /**
     * Scratch buffer for one raw preview frame, allocated in applyParams only when a preview frame
     * is larger than an output frame; when null, frames are copied straight into the codec's input
     * buffer.
     */
    public ByteBuffer yuvBuffer;
    public SurfaceTexture surfaceTexture;
    /**
     * Rotation passed to the converter for every frame: 270 for the front camera, 90 for any
     * other.
     */
    public int yuvRotation;

    public int cameraId;
    public Camera camera;
    /**
     * Finger spacing from the previous pinch event, compared against the next one to pick the zoom
     * direction.
     */
    public float lastPinchDistance;

    /**
     * Surface creation and destruction both post the same message, so the base class reacts to
     * either change; size changes are ignored.
     */
    public final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // do nothing
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            sendMessage(103);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            sendMessage(103);
        }
    };

    public int previewFormat;
    public int colorFormat;
    public int previewWidth;
    public int previewHeight;
    public int outputWidth;
    public int outputHeight;
    public boolean continuousFocus;

    public SurfaceView previewView;
    public boolean usePreviewSurface;
    public Surface previewSurface;

    /**
     * The encoder color format is looked up once for "video/avc" and later decides the converter's
     * destination format and whether a preview surface can be made.
     */
    public CameraRecorder(Filter parent) {
        super("CameraRecorder", 2, parent);
        registerHandlers();
        colorFormat = findColorFormat("video/avc");
    }

    /**
     * @return SurfaceHolder of the preview view,
     *         otherwise a new SurfaceTexture
     */
    private Object createPreviewSurface() {
        // A surface-input encoder takes no YUV buffers, so this path refuses it instead of
        // building a preview for byte frames.
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
            throw new RuntimeException("Unsupported operation");
        } else if (previewView != null) {
            Log.info(name, "[createPreviewSurface] = previewView");
            return previewView.getHolder();
        } else {
            // With no view bound, an off-screen texture is made so the camera still has a preview
            // target; it is kept in the field so resetState and stopCodec can find it.
            surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            Log.info(name, "[createPreviewSurface] = surfaceTexture");
            return surfaceTexture;
        }
    }

    private void registerHandlers() {
        // Each handler only posts a message or stores a reference, so the camera and codec work
        // runs later on the handler thread rather than on the caller's thread.
        callbacks.put("reqIframe", new FilterCallback<Object>() {
            @Override
            public void call(Object param) {
                sendMessage(MSG_REQ_IFRAME);
            }
        });

        callbacks.put("bindCameraView", new FilterCallback<Object>() {
            @Override
            public void call(Object param) {
                sendMessage(Message.obtain(null, MSG_BIND_VIEW, param));
            }
        });

        callbacks.put("onKey", new FilterCallback<Object>() {
            @Override
            public void call(Object param) {
                // Parameters of the wrong type are dropped silently, so handleMessage can cast
                // msg.obj without checking.
                if (param instanceof KeyEvent) {
                    sendMessage(Message.obtain(null, MSG_KEY, param));
                }
            }
        });

        callbacks.put("onTouch", new FilterCallback<Object>() {
            @Override
            public void call(Object param) {
                if (param instanceof TouchEventHolder) {
                    sendMessage(Message.obtain(null, MSG_TOUCH, param));
                }
            }
        });

        callbacks.put("setRecordCallback", new FilterCallback<Object>() {
            @Override
            public void call(Object param) {
                // Stored directly, not posted; startCodec and stopCodec use it to report the
                // camera being bound and closed.
                if (param instanceof CameraCallback) recordCallback = (CameraCallback) param;
            }
        });
    }

    /**
     * stopCodec also releases the camera, so the encoder is recreated on a camera-free state and
     * the two posted messages let the base class bring both back in order.
     */
    @Override
    public void handleResetCodec() {
        // invalidate
        stopCodec();

        // re-open encoder
        Log.info(name, "re-create MediaCodec");
        AbstractMediaStream.releaseCodec(name, codec);
        codec = AbstractMediaStream.createEncoder(getMimeType());

        // restart
        sendMessage(100);
        sendMessage(102);
    }

    @Override
    public void startCodec() {
        // Guard against a second start, which would start the camera again and reopen the dump
        // file.
        if (running) return;

        super.startCodec();
        AbstractMediaStream.startCamera(name, camera);
        if (recordCallback != null) {
            recordCallback.onCameraBound(cameraId, new WeakReference<>(camera));
        }

        // dump video data
        int dumpSize = AcsSdk.getInstance().getRecordConfig().dumpSize;
        // The dump file is opened only when the configured size is positive; zero or less turns
        // dumping off.
        if (dumpSize > 0) dumpWriter.open("dump.264", dumpSize);
    }

    @Override
    public void stopCodec() {
        super.stopCodec();
        // The null check makes a repeated stop harmless: the camera is stopped and released once,
        // and onClose fires only when a camera was actually open.
        if (camera != null) {
            AbstractMediaStream.stopCamera(name, camera);
            AbstractMediaStream.releaseCamera(name, camera);
            camera = null;

            if (recordCallback != null) {
                recordCallback.onClose(cameraId);
            }
        }

        if (usePreviewSurface) {
            AbstractMediaStream.releaseSurface(name, previewSurface);
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        // Dropped here and reallocated by applyParams on the next resetState, because its size
        // depends on the chosen preview and output sizes.
        yuvBuffer = null;
    }

    @Override
    public boolean resetState() {
        try {
            // applyParams must run first: it sets cameraId and the output size that applyMediaInfo
            // reads.
            applyParams(config);
            MediaInfo mediaInfo = new MediaInfo().readBundle(type, config);
            applyMediaInfo(mediaInfo);
            // The adjusted values are written back into the config bundle so later readers see the
            // snapped fps and final size.
            mediaInfo.writeBundle(type, config);
            config.putInt("colorFormat", colorFormat);

            // Initialize MediaCodec
            if (!sendMediaInfoWithBundle(mediaInfo, config)) return false;

            // Create preview surface
            Object previewSurface = createPreviewSurface();

            // Initialize YUV helper
            camera = Camera.open(cameraId);
            previewFormat = findPreviewFormat(camera);
            int fmt1 = FrameConverter.toLibYuvImageFormat(previewFormat);
            int fmt2 = FrameConverter.toLibYuvFormat(colorFormat);
            // Example: a 1280x720 preview with portrait output gives a 1280x720 source and a
            // 720x1280 destination, and the 90 or 270 degree rotation maps one onto the other.
            yuvConverter.setSrcSize(fmt1, previewWidth, previewHeight);
            yuvConverter.setDstSize(fmt2, outputWidth, outputHeight);
            yuvRotation = isFrontCamera(cameraId) ? 270 : 90;
            Log.info(name, "YUVHelper: %s(%dx%d) -> %s(%dx%d) yuvRotation: %d",
                    LibYUV.fourccName(fmt1), previewWidth, previewHeight,
                    LibYUV.fourccName(fmt2), outputWidth, outputHeight, yuvRotation);

            // Config Camera
            Camera.Parameters param = camera.getParameters();
            param.setPreviewFormat(previewFormat);
            param.setPreviewSize(previewWidth, previewHeight);
            // The camera takes frame rates in thousandths, so 15 fps becomes a fixed range of
            // 15000 to 15000.
            int mul = 1000;
            param.setPreviewFpsRange(mul * mediaInfo.fps, mul * mediaInfo.fps);

            if (surfaceTexture != null) {
                // A single callback buffer of one preview frame is handed to the camera;
                // onPreviewFrame returns it after each frame so delivery can continue.
                camera.addCallbackBuffer(new byte[LibYUV.bufferSize(previewWidth, previewHeight)]);
                camera.setPreviewCallbackWithBuffer(this);
                camera.setPreviewTexture(surfaceTexture);
            } else {
                // In this branch the target came from the bound view, so byte callbacks are added
                // alongside the on-screen display.
                if (previewView != null) {
                    camera.addCallbackBuffer(new byte[LibYUV.bufferSize(previewWidth, previewHeight)]);
                    camera.setPreviewCallbackWithBuffer(this);
                }

                // Preview to surface
                if (previewSurface instanceof SurfaceHolder) {
                    camera.setPreviewDisplay((SurfaceHolder) previewSurface);
                } else if (previewSurface instanceof SurfaceTexture) {
                    camera.setPreviewTexture((SurfaceTexture) previewSurface);
                }
            }

            // Focus mode is set only for cameras other than the front one; an empty mode from
            // CodecConfigs leaves the camera's current mode alone.
            if (!isFrontCamera(cameraId)) {
                String focus = CodecConfigs.getFocusMode(camera, continuousFocus);
                if (!focus.isEmpty()) param.setFocusMode(focus);
            }

            camera.setParameters(param);
            camera.setErrorCallback(this);
            int cameraDisplayOrientation = CodecConfigs.getDisplayOrientation(com.cylara.utils.StreamSdkQ.StreamSdkQ(), cameraId);
            camera.setDisplayOrientation(cameraDisplayOrientation);
            MediaAdapter.getInstance().onCameraConfigured(cameraId, mediaInfo);

            // Any exception during camera setup, including a missing preview format, is logged and
            // turned into a false return rather than thrown.
            return super.resetState();
        } catch (Exception e) {
            Log.info(name, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        // Detaches the surface callback so a view outliving this recorder no longer posts messages
        // to it.
        setPreviewView(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_BIND_VIEW:
                setPreviewView((View) msg.obj);
                break;
            case MSG_REQ_IFRAME:
                requestSync();
                break;
            case MSG_MUTE:
                setCameraActive(msg.arg1 != 0);
                break;
            case MSG_KEY:
                handleKey((KeyEvent) msg.obj);
                break;
            case MSG_TOUCH:
                handleTouch((TouchEventHolder) msg.obj);
                break;
        }

        // Every message, handled here or not, is also passed to the base class.
        return super.handleMessage(msg);
    }

    @Override
    public void onError(int error, Camera camera) {
        Log.error(name, "[Camera.onError] error=" + error);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Camera.Parameters params = camera.getParameters();
        // After a tap focus finishes, the mode goes back to continuous video or macro depending on
        // the configured flag, so focus doesn't stay locked on the tapped spot.
        params.setFocusMode(continuousFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_MACRO);
        camera.setParameters(params);

        Log.info(name, "onAutoFocus=" + success + ", currentFocusMode=" + params.getFocusMode());
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            if (!stopped) {
                // In forced sync mode the frame is queued at once; otherwise it goes through the
                // base class's feeding path, which uses the indexes collected in onInputAvailable.
                if (forceSyncMode) {
                    queueInput(data, data.length);
                } else {
                    feedNextInput(data, data.length);
                }
            }
            // The buffer is handed back even while stopped, since with only one buffer registered
            // the camera would otherwise stop delivering frames.
            camera.addCallbackBuffer(data);
        } catch (Exception e) {
            Log.error(name, e.toString());
            e.printStackTrace();
        }
    }

    private void setCameraActive(boolean isActive) {
        if (camera != null) {
            // A true flag (posted when paused) stops the camera and flushes pending encoder input;
            // false posts the numeric message after 100 ms for the base class to handle.
            if (isActive) {
                AbstractMediaStream.stopCamera(name, camera);
                AbstractMediaStream.flushCodec(name, codec);
            } else {
                sendMessageDelayed(103, 100L);
            }
        }
    }

    @Override
    public void init(Bundle param) {
        super.init(param);
        AcsConfigEx.nativeSetRecordType(type, name);
    }

    private void applyParams(Bundle param) {
        // The requested id is mapped to an id CodecConfigs finds, and the chosen id is written
        // back into the bundle.
        int id = param.getInt("cameraId");
        cameraId = CodecConfigs.findCameraId(id);
        Log.info(name, "preferCameraId(" + id + ") = " + cameraId);
        param.putInt("cameraId", cameraId);

        // Get prefer resolution
        int videoWidth = param.getInt("width");
        int videoHeight = param.getInt("height");
        SdkConfig.RecordConfig cfg = AcsSdk.getInstance().getRecordConfig();
        // A configured preview size for the matching camera side replaces the requested size only
        // when both of its values are positive.
        if (isFrontCamera(cameraId) && cfg.frontPreviewSize.x > 0 && cfg.frontPreviewSize.y > 0) {
            videoWidth = cfg.frontPreviewSize.x;
            videoHeight = cfg.frontPreviewSize.y;
            Log.info(name, "frontPreviewSize=" + videoWidth + "," + videoHeight);
        } else if (!isFrontCamera(cameraId) && cfg.backPreviewSize.x > 0 && cfg.backPreviewSize.y > 0) {
            videoWidth = cfg.backPreviewSize.x;
            videoHeight = cfg.backPreviewSize.y;
            Log.info(name, "backPreviewSize=" + videoWidth + "," + videoHeight);
        }
        continuousFocus = cfg.continuousFocus;

        // Example: 480x640 requested gives max 640 and min 480, so the camera is asked for 640x480
        // (preview is always landscape) and its closest supported size is used.
        int max = Math.max(videoWidth, videoHeight);
        int min = Math.min(videoWidth, videoHeight);
        previewWidth = max;
        previewHeight = min;
        int ret[] = CodecConfigs.getClosestPreviewSize(cameraId, previewWidth, previewHeight);
        Log.info(name, "preferPreviewSize(%dx%d) = %dx%d", previewWidth, previewHeight, ret[0], ret[1]);
        previewWidth = ret[0];
        previewHeight = ret[1];

        boolean landscape = !cfg.portrait;
        // Output keeps the requested long and short sides, not the snapped preview size: with
        // portrait set, 640 and 480 give 480x640 output, otherwise 640x480.
        outputWidth = landscape ? max : min;
        outputHeight = landscape ? min : max;

        int i1 = LibYUV.bufferSize(previewWidth, previewHeight);
        int i2 = LibYUV.bufferSize(outputWidth, outputHeight);
        yuvBuffer = (i1 > i2) ? ByteBuffer.allocateDirect(i1) : null;
        Log.info(name, "i1=" + i1 + ", i2=" + i2 + ", yuvBuffer=" + yuvBuffer);
    }

    @Override
    public void setPaused(boolean isMute) {
        // An unchanged state returns early so no duplicate pause or resume message is posted.
        if (paused == isMute) return;

        super.setPaused(isMute);
        // pause or resume the camera on the handler thread
        sendMessage(Message.obtain(null, MSG_MUTE, isMute ? 1 : 0, 0));
    }

    @Override
    public void onInputAvailable(MediaCodec encoder, int inIndex) {
        // The index is only recorded here; frames arrive on the camera's own schedule, so input is
        // filled later from onPreviewFrame.
        inputIndexes.add(inIndex);
    }

    @Override
    public void queueInputBuffer(int inIndex, ByteBuffer buffer, byte[] data, int size) {
        // When yuvBuffer is null the frame is copied into the codec buffer itself and the
        // converter reads and writes the same buffer.
        ByteBuffer tmp = (yuvBuffer != null) ? yuvBuffer : buffer;
        tmp.clear();
        tmp.put(data, 0, size);
        // flip sets the limit to size and the position to zero so the converter reads exactly the
        // frame bytes.
        tmp.flip();

        yuvConverter.convert(tmp, buffer, yuvRotation);

        streamLog.onQueued();
        // MediaCodec takes presentation times in microseconds; the clock value is multiplied by
        // 1000 to scale it.
        codec.queueInputBuffer(inIndex, 0, buffer.limit(), Clock.ntpTime() * 1000L, 0);
    }

    private void setPreviewView(View view) {
        boolean isViewSurface = view instanceof SurfaceView;
        if (isViewSurface) {
            // Binding the same view again does nothing; a new view first detaches the old one
            // through the recursive null call.
            if (view != previewView) {
                setPreviewView(null);

                previewView = (SurfaceView) view;
                previewView.getHolder().addCallback(surfaceCallback);
                sendMessage(103);
            }
        } else if (previewView != null) {
            previewView.getHolder().removeCallback(surfaceCallback);
            previewView = null;
        }
    }

    private void handleKey(KeyEvent event) {
        switch (event.getKeyCode()) {
            // Key code 1000 calls adjustZoom with true and 1001 with false; other keys are
            // ignored.
            case 1000:
                CodecConfigs.adjustZoom(camera, true);
                break;
            case 1001:
                CodecConfigs.adjustZoom(camera, false);
                break;
        }
    }

    private void handleTouch(TouchEventHolder touchEvent) {
        boolean isFrontCamera = isFrontCamera(cameraId);
        // Touch is ignored on the front camera; every other camera gets tap-to-focus and pinch
        // zoom.
        if (isFrontCamera) {
            return;
        }

        try {
            if (touchEvent.event.getPointerCount() == 1) {
                // A pending focus is cancelled before new focus and metering areas are set, and
                // autoFocus reports back to onAutoFocus.
                camera.cancelAutoFocus();
                Camera.Parameters param = camera.getParameters();
                Camera.Parameters newParam = CodecConfigs.setFocusAndMeteringAreas(touchEvent.view, touchEvent.event, param);
                camera.setParameters(newParam);
                camera.autoFocus(this);
            } else {
                int action = touchEvent.event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastPinchDistance = CodecConfigs.getFingerSpacing(touchEvent.event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float pinchDistance = CodecConfigs.getFingerSpacing(touchEvent.event);
                        // A growing finger spacing calls adjustZoom with true and a shrinking one
                        // with false; equal spacing leaves zoom alone.
                        if (pinchDistance > lastPinchDistance) {
                            CodecConfigs.adjustZoom(camera, true);
                        } else if (pinchDistance < lastPinchDistance) {
                            CodecConfigs.adjustZoom(camera, false);
                        }
                        lastPinchDistance = pinchDistance;
                        break;
                }
            }
        } catch (Exception e) {
            Log.error(name, e.toString());
            e.printStackTrace();
        } finally {
            // The holder is recycled on every path, including an early failure.
            touchEvent.recycle();
        }
    }

    private void applyMediaInfo(MediaInfo videoInfo) {
        SdkConfig.RecordConfig cfg = AcsSdk.getInstance().getRecordConfig();

        // frame rate
        if (cfg.fps > 0) videoInfo.fps = cfg.fps;
        if (videoInfo.fps <= 0) videoInfo.fps = 15;
        videoInfo.fps = CodecConfigs.getClosestPreviewFps(cameraId, videoInfo.fps);

        // bit rate
        if (cfg.bitrate > 0) videoInfo.bitrate = cfg.bitrate;
        // A configured bitrate wins; if neither is positive, 1200 is used.
        if (videoInfo.bitrate <= 0) videoInfo.bitrate = 1200;

        // key frame rate
        if (videoInfo.iframeInterval <= 0) videoInfo.iframeInterval = 3;

        // video size for encoder
        videoInfo.width = outputWidth;
        videoInfo.height = outputHeight;
        videoInfo.codec = 31;
    }

    // region static method

    public static int findPreviewFormat(Camera c) {
        // Returns the first of YV12 or NV21 in the camera's own list order; throwing lets
        // resetState fail when neither is offered.
        for (Integer x : c.getParameters().getSupportedPreviewFormats()) {
            if (x == ImageFormat.YV12 || x == ImageFormat.NV21) return x;
        }

        throw new RuntimeException("Preview format not found");
    }

    public static boolean isFrontCamera(int cameraId) {
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    // endregion
}
