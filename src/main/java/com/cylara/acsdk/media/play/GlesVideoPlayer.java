package com.cylara.acsdk.media.play;

import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Message;
import android.view.Surface;

import com.cylara.acsdk.adapter.PerfTracker;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.gles.EglRender;
import com.cylara.acsdk.helper.DebugLogger;
import com.cylara.acsdk.media.CommandHandler;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.acsdk.media.MediaPool;
import com.cylara.acsdk.media.MediaStrings;
import com.cylara.acsdk.media.PlayerListener;
import com.cylara.acsdk.media.codec.DecoderPlayer;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;

public abstract class GlesVideoPlayer extends DecoderPlayer {

	public EglRender eglRender;
	public int viewWidth, viewHeight;
	public int texRotation;

	public abstract void sendSurface();

	public GlesVideoPlayer(String name, PlayerListener listener) {
		super(name, listener);
		registerHandlers();
	}

	private void registerHandlers() {
		handlers.put("changeOrientation", new CommandHandler() {
			@Override
			public void handle(Object data) {
				if (data instanceof Point) {
					Point point = (Point) data;
					frameOrientation = point.x;
					int displayOrientation = point.y;
					if (displayOrientation > 0) {
						if (orientation != displayOrientation) {
							orientation = displayOrientation;
							autoRotate = false;
							Log.info(tag, MediaStrings.describeOrientation(frameOrientation, getOrientation(), getDisplayOrientation()) + ", mDrawable = " + autoRotate);
							if (config != null) {
								restart();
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
		mediaInfo.orientation = getOrientation();
		int displayOrientation = getDisplayOrientation();
		int viewOrientation = (viewWidth > viewHeight) ? 2 : 1;
		texRotation = MediaHelper.nativeGetTexRotation(mediaInfo, displayOrientation, viewOrientation);
		Log.info(tag, "nativeGetTexRotation(" +
				mediaInfo.frameOrientation + ":" + MediaHelper.orientationName(mediaInfo.frameOrientation) + ", " +
				mediaInfo.orientation + ":" + MediaHelper.orientationName(mediaInfo.orientation) + ", " +
				displayOrientation + ":" + MediaHelper.displayOrientationName(displayOrientation) + ", " +
				viewOrientation + ":" + MediaHelper.orientationName(viewOrientation) + ") = " +
				texRotation + ":" + MediaHelper.rotationName(texRotation)
		);
	}

	@Override
	public Surface createSurface() {
		applyOrientation(config, getOrientation());
		return eglRender.createInputSurface(config.getBoolean("GLESYuv") == false);
	}

	public void renderFrame() {
		if (eglRender != null) {
			eglRender.detachSurface();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 106:
			try {
				renderFrame();
			} catch (Exception e) {
				Log.error(tag, e.toString());
				e.printStackTrace();
				restart();
			}
			return true;
		case 105:
			try {
				onSurfaceChanged((Surface) msg.obj, msg.arg1, msg.arg2);
			} catch (Exception e) {
				Log.error(tag, e.toString());
				e.printStackTrace();
				restart();
			}
			return true;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void startPlayback() {
		super.startPlayback();
		eglRender = new EglRender();
		sendSurface();
	}

	@Override
	public void stopPlayback() {
		eglRender.release();
		super.stopPlayback();
	}

	@Override
	public void onOutputBuffer(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
		AcsStatistic.AcsPerf acsPerf = perfQueue.poll();
		if (acsPerf != null) {
			PerfTracker.getInstance().markStage(acsPerf, 6);
			PerfTracker.getInstance().markStage(acsPerf, 7);

			if (isRenderable()) {
				eglRender.draw(data, texRotation);
				if (PlayStats.renderedFrames < 3) {
					DebugLogger.getInstance().log("play video:%d, %d, %d", acsPerf.index, acsPerf.streamType, acsPerf.datalen);
				}
			}
			PerfTracker.getInstance().reportStage(streamId, acsPerf, 8);
			MediaPool.recyclePerf(acsPerf);
			if (surfaceValid && !keyframeShown) {
				keyframeShown = true;
				PerfTracker.getInstance().onFirstFrame();
			}
		} else if (isRenderable()) {
			eglRender.draw(data, texRotation);
		}
	}

	@Override
	public void onOutputFormatChanged(MediaFormat format)
	{
		super.onOutputFormatChanged(format);
		if (!config.getBoolean("GLESYuv"))
			videoSample.type = 109;
		eglRender.setFrameType(videoSample.type);
		FrameSample sample = new FrameSample();
		sample.copyFrom(videoSample);
		sample.nativeTexAdaptColorFormat(format.getInteger(MediaFormat.KEY_COLOR_FORMAT));
		eglRender.setFrameSize(sample.width, sample.height, sample.planeWidth, sample.planeHeight);
	}

	/**
	 * Applies a new output surface and its size.
	 *
	 * @param width  The new width, in pixels.
	 * @param height The new height, in pixels.
	 */
	public void onSurfaceChanged(Surface surface, int width, int height) {
		viewWidth = width;
		viewHeight = height;
		updateTexRotation();
		if (eglRender != null) {
			if (surface.isValid()) {
				eglRender.setOutputSurface(surface, viewWidth, viewHeight);
			}
		}
	}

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
