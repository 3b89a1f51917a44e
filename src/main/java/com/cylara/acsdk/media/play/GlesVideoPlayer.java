/*
 * Base class for video players that decode into a texture and draw it with EglRender onto a view's
 * surface. Subclasses implement sendSurface. Their surfaces arrive as message 105 in
 * handleMessage, go on to onSurfaceChanged, and end in eglRender.setOutputSurface; message 106
 * releases the output. surface() hands the decoder an input surface created by EglRender.
 * onOutputData draws each decoded frame using texRotation, which a native helper computes from
 * frame, stream and display orientation plus the view's shape. eglRender is created in onPrepared
 * and released in onExit, so surface and drawing calls depend on that order.
 */
package com.cylara.acsdk.media.play;

import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.opengl.GLES11Ext;
import android.os.Message;
import android.view.Surface;

import com.cylara.acsdk.adapter.Context;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.gles.EglRender;
import com.cylara.acsdk.helper.TraceLogger;
import com.cylara.acsdk.media.CodecConfigs;
import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.FilterCallback;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.acsdk.media.FramePool;
import com.cylara.acsdk.media.codec.BaseVideoDecoder;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;

public abstract class GlesVideoPlayer extends BaseVideoDecoder {

	public EglRender eglRender;
	/**
	 * Updated only by onSurfaceChanged, and used to tell a landscape view from a portrait one.
	 */
	public int viewWidth, viewHeight;
	public int texRotation;

	public abstract void sendSurface();

	public GlesVideoPlayer(String name, Filter listener) {
		super(name, listener);
		registerHandlers();
	}

	private void registerHandlers() {
		// The Point carries frame orientation in x and display orientation in y. x is stored on
		// every call; only a positive y that differs from the current orientation triggers the
		// reset and recompute.
		callbacks.put("changeOrientation", new FilterCallback<Object>() {
			@Override
			public void call(Object data) {
				if (data instanceof Point) {
					Point point = (Point) data;
					frameOrientation = point.x;
					int displayOrientation = point.y;
					if (displayOrientation > 0) {
						if (orientation != displayOrientation) {
							orientation = displayOrientation;
							autoRotate = false;
							Log.info(name, CodecConfigs.formatRotationInfo(frameOrientation, orientationLow(), orientationHigh()) + ", mDrawable = " + autoRotate);
							if (config != null) {
								// resetCodec is skipped until a config exists.
								resetCodec();
							}
							updateTexRotation();
						}
					}
				}
			}
		});
	}

	public void updateTexRotation() {
		MediaInfo mediaInfo = new MediaInfo();
		mediaInfo.frameOrientation = frameOrientation;
		mediaInfo.orientation = orientationLow();
		int displayOrientation = orientationHigh();
		// 2 means wider than tall; 1 covers portrait, square and 0x0 before any surface arrives.
		int viewOrientation = (viewWidth > viewHeight) ? 2 : 1;
		texRotation = MediaHelper.nativeGetTexRotation(mediaInfo, displayOrientation, viewOrientation);
		Log.info(name, "nativeGetTexRotation(" +
				mediaInfo.frameOrientation + ":" + MediaHelper.orientationName(mediaInfo.frameOrientation) + ", " +
				mediaInfo.orientation + ":" + MediaHelper.orientationName(mediaInfo.orientation) + ", " +
				displayOrientation + ":" + MediaHelper.rotationName(displayOrientation) + ", " +
				viewOrientation + ":" + MediaHelper.orientationName(viewOrientation) + ") = " +
				texRotation + ":" + MediaHelper.rotationName(texRotation)
		);
	}

	@Override
	public Surface surface() {
		applyOrientation(config, orientationLow());
		// config width and height are rewritten for the orientation first. The renderer receives
		// true unless GLESYuv is set.
		return eglRender.createOutputSurface(config.getBoolean("GLESYuv") == false);
	}

	public void renderFrame() {
		if (eglRender != null) {
			eglRender.releaseOutput();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// For messages 106 and 105, failures are logged and the codec is reset. Both still return
		// true, so the base handler never sees them.
		case 106:
			try {
				renderFrame();
			} catch (Exception e) {
				Log.error(name, e.toString());
				e.printStackTrace();
				resetCodec();
			}
			return true;
		case 105:
			try {
				onSurfaceChanged((Surface) msg.obj, msg.arg1, msg.arg2);
			} catch (Exception e) {
				Log.error(name, e.toString());
				e.printStackTrace();
				resetCodec();
			}
			return true;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onPrepared() {
		super.onPrepared();
		eglRender = new EglRender();
		// Called after eglRender exists, so a surface that is already available reaches
		// onSurfaceChanged with a renderer in place.
		sendSurface();
	}

	@Override
	public void onExit() {
		eglRender.release();
		super.onExit();
	}

	@Override
	public void onOutputData(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
		// With a perf record the frame is stamped, drawn if ready, ended and recycled. The first
		// such frame on a valid surface fires onFirstFrameShown once. Without a record the frame
		// is only drawn.
		AcsStatistic.AcsPerf acsPerf = perfQueue.poll();
		if (acsPerf != null) {
			AcsStatistic.stampTick(acsPerf, 6);
			AcsStatistic.stampTick(acsPerf, 7);

			if (isReady()) {
				eglRender.draw(data, texRotation);
				// Only the first three frames are traced.
				if (streamLog.doneFrames < 3) {
					TraceLogger.getInstance().log("play video:%d, %d, %d", acsPerf.index, acsPerf.streamType, acsPerf.datalen);
				}
			}
			AcsStatistic.end(type, acsPerf, 8);
			FramePool.recyclePerf(acsPerf);
			if (surfaceValid && !keyframeShown) {
				keyframeShown = true;
				Context.getInstance().onFirstFrameShown();
			}
		} else if (isReady()) {
			eglRender.draw(data, texRotation);
		}
	}

	@Override
	public void onFormatChanged(MediaFormat format)
	{
		super.onFormatChanged(format);
		// Without GLESYuv the output type is forced to 109 before it is passed to the renderer.
		if (!config.getBoolean("GLESYuv"))
			outputFrame.type = 109;
		eglRender.setInputFormat(outputFrame.type);
		// A copy of outputFrame is adapted, and its width and height are used for setTexInfo.
		FrameSample sample = new FrameSample();
		sample.copyFrom(outputFrame);
		sample.nativeTexAdaptColorFormat(format.getInteger(MediaFormat.KEY_COLOR_FORMAT));
		eglRender.setTexInfo(eglRender.textureId, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, sample.width, sample.height);
	}

	/**
	 * Applies a new output surface and its size.
	 *
	 * @param width  The new width, in pixels.
	 * @param height The new height, in pixels.
	 */
	public void onSurfaceChanged(Surface surface, int width, int height) {
		// The size is stored and rotation recomputed even when no renderer exists yet or the
		// surface is invalid.
		viewWidth = width;
		viewHeight = height;
		updateTexRotation();
		if (eglRender != null) {
			if (surface.isValid()) {
				eglRender.setOutputSurface(surface, viewWidth, viewHeight);
			}
		}
	}

	/**
	 * Example: width 1280, height 720. Orientation 1 gives 720x1280 and 2 gives 1280x720. Any
	 * other positive value only stores the orientation; 0 or a null bundle changes nothing.
	 */
	public static void applyOrientation(Bundle bundle, int orientation) {
		if (orientation > 0 && bundle != null) {
			bundle.putInt("orientation", orientation);
			int width = bundle.getInt("width");
			int height = bundle.getInt("height");
			if (orientation == 2) {
				bundle.putInt("width", Math.max(width, height));
				bundle.putInt("height", Math.min(width, height));
			} else if (orientation == 1) {
				bundle.putInt("width", Math.min(width, height));
				bundle.putInt("height", Math.max(width, height));
			}
		}
	}
}
