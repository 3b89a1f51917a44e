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
import com.cylara.acsdk.media.EventHandler;
import com.cylara.acsdk.media.FinalExceptions;
import com.cylara.acsdk.media.MediaCallback;
import com.cylara.acsdk.media.MediaUtils;
import com.cylara.acsdk.player.PlayCallback;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;

/**
 * Base video decoder
 */
public abstract class BaseVideoDecoder extends CodecFilter {
    public boolean autoRotate;
    public boolean drawable;

    public boolean keyframeShown;
    public boolean surfaceValid;

    public int frameOrientation = -1;
    public int orientation = -1;
    public int resetCount = 0;

    {
        handlers.put("setPlayCallback", new EventHandler() {
            @Override
            public void handle(Object value) {
                if (value instanceof PlayCallback) {
                    playCallback = (PlayCallback) value;
                } else {
                    playCallback = null;
                }
            }
        });
        handlers.put("changeOrientation", new EventHandler() {
            @Override
            public void handle(Object value) {
                if (!(value instanceof Point)) return;

                Point orientation = (Point) value;
                int o = orientation.x;
                int i = orientation.y;

                if (i <= 0) return;
                else if (BaseVideoDecoder.this.orientation == i) return;
                else if (params == null) return;
                else BaseVideoDecoder.this.orientation = i;

                autoRotate = o > 0 && !PlayerFragment.activityAutoRotate();
                int w = orientationLow(), h = orientationHigh();
                Log.info(tag, MediaUtils.describeOrientation(o, w, h) + ", mDrawable = " + autoRotate);

                params.putInt("orientation", w);

                int width = params.getInt("width");
                int height = params.getInt("height");

                // swap dimensions
                if (w == 2) {
                    params.putInt("width", Math.max(width, height));
                    params.putInt("height", Math.min(width, height));
                } else if (w == 1) {
                    params.putInt("width", Math.min(width, height));
                    params.putInt("height", Math.max(width, height));
                }

                reconfigure();
            }
        });
        handlers.put("bindVideoView", new EventHandler() {
            @Override
            public void handle(Object value) {
                if (value instanceof View) {
                    bindView((View) value);
                } else {
                    bindView(null);
                }
            }
        });
        handlers.put("changeCodecId", new EventHandler() {
            @Override
            public void handle(Object value) {
                if (params == null) return;
                else if (!(value instanceof Integer)) return;

                int codecId = params.getInt("codec");
                if (codecId != (int) value) {
                    params.putInt("codec", (int) value);
                    reconfigure();
                }
            }
        });
        handlers.put("buffering", new EventHandler() {
            @Override
            public void handle(Object value) {
                if (playCallback != null) {
                    playCallback.onBuffering(buffering = false);
                }
            }
        });
        handlers.put("setDrawable", new EventHandler() {
            @Override
            public void handle(Object value) {
                drawable = (boolean) value;
                Log.info(tag, "setDrawable = " + drawable);
            }
        });
    }

    public BaseVideoDecoder(String tag, MediaCallback callback) {
        super(tag, 2, callback);
    }

    @Override
    public boolean isReady() {
        return ready && autoRotate && drawable;
    }

    public abstract void bindView(View view);

    public int orientationLow() {
        return orientation & 0xFF;
    }

    public int orientationHigh() {
        return (orientation >> 8) & 0xFF;
    }

    @Override
    public boolean computeAutoRotate() {
        return autoRotate = super.computeAutoRotate();
    }

    @Override
    public void resetCodec() {
        Log.info(tag, "[handleResetCodec] enter. times=" + (++resetCount));
        // 1. mark the codec reset as in progress
        resetting = true;
        if (playCallback != null) {
            playCallback.onBuffering(buffering = false);
        }

        // 2. stop the codec
        releaseResources();

        // 3. re-create the codec
        Log.info(tag, "re-create MediaCodec");
        FinalExceptions.releaseCodec(tag, codec);
        codec = FinalExceptions.createCodec(createFormat());

        // 4. re-initialize on failure, otherwise clear the reset counter
        if (!computeAutoRotate()) {
            reinit(true);
        } else {
            resetCount = 0;
        }

        // 5. clear the reset flag
        resetting = false;
        Log.info(tag, "[handleResetCodec] leave.");
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (!active) {
            buffering = false;
            if (pendingRestart) {
                requestRecover(104);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        drawable = true;
        keyframeShown = false;
        surfaceValid = false;

        orientation = params.getInt("orientation");
        frameOrientation = params.getInt("frameOrientation");
    }

    public abstract Surface surface();

    public abstract String viewInfo();

    @Override
    public boolean showKeyframe(Bundle keyframeInfo) {
        Surface surface = surface();
        surfaceValid = surface != null && surface.isValid();
        if (surfaceValid) AcsStatistic.statsStreamingBegin("showKeyframe");

        if (surface == null) Log.info(tag, "Surface=" + surface + ", view=" + viewInfo());
        else Log.info(tag, "Surface=" + surface + ", isValid()=" + surfaceValid + ", view=" + viewInfo());
        Log.info(tag, keyframeInfo.toString());

        MediaInfo localParams = new MediaInfo().fromBundle(trackId, keyframeInfo);
        if (!surfaceValid) surface = null;

        boolean started = startCodec(surface, localParams, keyframeInfo);
        return started;
    }

    @Override
    public void onError(String message, StreamSample sample) {
        Log.warn(tag, message + sample);
        if (!errorReported) {
            errorReported = true;
            Context.getInstance().onDecodeError();
        }
    }

    @Override
    public void onOutput(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        super.onOutput(buffer, info);

        if (surfaceValid && !keyframeShown) {
            keyframeShown = true;
            Context.getInstance().onFirstFrameShown();
        }
    }
}
