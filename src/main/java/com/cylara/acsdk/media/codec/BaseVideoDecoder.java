/*
 * Decodes video to a Surface. The instance initializer registers named callbacks that set a play
 * listener, bind a view, toggle drawing, and change orientation or codec id; the last two rewrite
 * config and call resetCodec. handleReset releases and recreates the MediaCodec, and calls
 * resetCodec(true) when handleSetup fails. onPrepared loads the orientation from config and clears
 * per-stream flags. configure picks the surface for prepareVideo, and onOutputData reports the
 * first frame once a valid surface was used.
 */
package com.cylara.acsdk.media.codec;

import android.graphics.Point;
import android.media.MediaCodec;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;

import com.cylara.acsdk.adapter.Context;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.AbstractMediaStream;
import com.cylara.acsdk.media.CodecConfigs;
import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.FilterCallback;
import com.cylara.acsdk.player.PlayCallback;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;

/**
 * Base video decoder
 */
public abstract class BaseVideoDecoder extends CodecDecoder {
    /**
     * Set to handleSetup's result and also by changeOrientation; isReady needs it true together
     * with codecStarted and drawable.
     */
    public boolean autoRotate;
    public boolean drawable;

    public boolean keyframeShown;
    public boolean surfaceValid;

    /**
     * Packed value: orientationLow reads the low byte and orientationHigh the next byte. It stays
     * -1 until onPrepared or changeOrientation sets it.
     */
    public int frameOrientation = -1;
    public int orientation = -1;
    /**
     * Counts handleReset calls since the last successful setup; only a successful setup clears it.
     */
    public int resetCount = 0;

    public PlayCallback playCallback;
    public boolean buffering;
    public boolean pendingRestart;
    /**
     * Limits onDecodeError to the first input error seen by this instance.
     */
    public boolean errorReported;

    {
        callbacks.put("setPlayCallback", new FilterCallback<Object>() {
            @Override
            public void call(Object value) {
                if (value instanceof PlayCallback) {
                    playCallback = (PlayCallback) value;
                } else {
                    playCallback = null;
                }
            }
        });
        callbacks.put("changeOrientation", new FilterCallback<Object>() {
            @Override
            public void call(Object value) {
                // Point.x is the rotation value and Point.y the new packed orientation. The change
                // is ignored when y is not positive, equals the current orientation, or config is
                // still null.
                if (!(value instanceof Point)) return;

                Point orientation = (Point) value;
                int o = orientation.x;
                int i = orientation.y;

                if (i <= 0) return;
                else if (BaseVideoDecoder.this.orientation == i) return;
                else if (config == null) return;
                else BaseVideoDecoder.this.orientation = i;

                autoRotate = o > 0 && !PlayerFragment.activityAutoRotate();
                int w = orientationLow(), h = orientationHigh();
                Log.info(name, CodecConfigs.formatRotationInfo(o, w, h) + ", mDrawable = " + autoRotate);

                config.putInt("orientation", w);

                int width = config.getInt("width");
                int height = config.getInt("height");

                // swap dimensions
                if (w == 2) {
                    // Example: width 720 and height 1280 with low byte 2 become width 1280 and
                    // height 720. Low byte 1 gives the reverse, and any other value leaves the
                    // sizes as they are.
                    config.putInt("width", Math.max(width, height));
                    config.putInt("height", Math.min(width, height));
                } else if (w == 1) {
                    config.putInt("width", Math.min(width, height));
                    config.putInt("height", Math.max(width, height));
                }

                // Restarts the codec so the new orientation and sizes in config take effect.
                resetCodec();
            }
        });
        callbacks.put("bindVideoView", new FilterCallback<Object>() {
            @Override
            public void call(Object value) {
                if (value instanceof View) {
                    bindView((View) value);
                } else {
                    bindView(null);
                }
            }
        });
        callbacks.put("changeCodecId", new FilterCallback<Object>() {
            @Override
            public void call(Object value) {
                // Only an Integer that differs from the current codec id rewrites config and
                // restarts the codec.
                if (config == null) return;
                else if (!(value instanceof Integer)) return;

                int codecId = config.getInt("codec");
                if (codecId != (int) value) {
                    config.putInt("codec", (int) value);
                    resetCodec();
                }
            }
        });
        callbacks.put("buffering", new FilterCallback<Object>() {
            @Override
            public void call(Object value) {
                if (playCallback != null) {
                    // Reports that buffering ended and clears the flag in the same expression.
                    playCallback.onBuffering(buffering = false);
                }
            }
        });
        callbacks.put("setDrawable", new FilterCallback<Object>() {
            @Override
            public void call(Object value) {
                // Unboxing throws unless value is a non-null Boolean.
                drawable = (boolean) value;
                Log.info(name, "setDrawable = " + drawable);
            }
        });
    }

    public BaseVideoDecoder(String name, Filter callback) {
        super(name, 2, callback);
    }

    public boolean isReady() {
        return codecStarted && autoRotate && drawable;
    }

    public abstract void bindView(View view);

    public int orientationLow() {
        // Example: orientation 0x0102 gives low byte 2 and high byte 1.
        return orientation & 0xFF;
    }

    public int orientationHigh() {
        return (orientation >> 8) & 0xFF;
    }

    @Override
    public boolean handleSetup() {
        // Storing the result means isReady stays false after a failed setup.
        return autoRotate = super.handleSetup();
    }

    @Override
    public void handleReset() {
        Log.info(name, "[handleResetCodec] enter. times=" + (++resetCount));
        // 1. mark the codec reset as in progress
        resetting = true;
        if (playCallback != null) {
            playCallback.onBuffering(buffering = false);
        }

        // 2. stop the codec
        handleRelease();

        // 3. re-create the codec
        Log.info(name, "re-create MediaCodec");
        // The old MediaCodec is freed before a new one is created for the same MIME type.
        AbstractMediaStream.releaseCodec(name, codec);
        codec = AbstractMediaStream.createDecoder(getMimeType());

        // 4. re-initialize on failure, otherwise clear the reset counter
        if (!handleSetup()) {
            // On failure another reset is requested and resetCount is kept, so the log shows how
            // many attempts were made.
            resetCodec(true);
        } else {
            resetCount = 0;
        }

        // 5. clear the reset flag
        resetting = false;
        Log.info(name, "[handleResetCodec] leave.");
    }

    @Override
    public void setPaused(boolean active) {
        super.setPaused(active);
        if (!active) {
            buffering = false;
            // When called with false, a pending restart is carried out here.
            if (pendingRestart) {
                resetCodec();
            }
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();

        drawable = true;
        keyframeShown = false;
        surfaceValid = false;

        // config must be set by now. Both orientation values come from it and replace any value
        // that changeOrientation set earlier.
        orientation = config.getInt("orientation");
        frameOrientation = config.getInt("frameOrientation");
    }

    public abstract Surface surface();

    public abstract String viewInfo();

    @Override
    public boolean configure(Bundle keyframeInfo) {
        Surface surface = surface();
        // A null or invalid surface is passed to prepareVideo as null. Because surfaceValid is
        // false in that case, onOutputData does not report a first frame.
        surfaceValid = surface != null && surface.isValid();
        if (surfaceValid) AcsStatistic.statsStreamingBegin("showKeyframe");

        if (surface == null) Log.info(name, "Surface=" + surface + ", view=" + viewInfo());
        else Log.info(name, "Surface=" + surface + ", isValid()=" + surfaceValid + ", view=" + viewInfo());
        Log.info(name, keyframeInfo.toString());

        MediaInfo localParams = new MediaInfo().readBundle(type, keyframeInfo);
        if (!surfaceValid) surface = null;

        boolean started = prepareVideo(surface, localParams, keyframeInfo);
        return started;
    }

    @Override
    public void onInputError(String message, StreamSample sample) {
        Log.warn(name, message + sample);
        if (!errorReported) {
            errorReported = true;
            Context.getInstance().onDecodeError();
        }
    }

    @Override
    public void onOutputData(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        super.onOutputData(buffer, info);

        // Fires onFirstFrameShown once per onPrepared, and only when configure saw a valid
        // surface.
        if (surfaceValid && !keyframeShown) {
            keyframeShown = true;
            Context.getInstance().onFirstFrameShown();
        }
    }
}
