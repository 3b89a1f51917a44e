package com.cylara.acsdk.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import com.cylara.acsdk.adapter.AcsAdapter;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.AcsStatistic.AcsPerf;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.helper.Tracer;
import com.cylara.acsdk.media.CodecConfigurator;
import com.cylara.acsdk.media.CodecWorker;
import com.cylara.acsdk.media.FrameSink;
import com.cylara.acsdk.media.PerfPool;
import com.cylara.acsdk.player.VideoPlayer;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class CodecDecoder extends CodecWorker {
	public CodecDecoder(String s, int r, FrameSink bundle) {
		super(s, r, bundle);
	}

	public final FrameSample outputFrame = new FrameSample();
	public final Queue<AcsPerf> perfQueue = new LinkedBlockingQueue<AcsPerf>();
	public final BlockingQueue<Integer> inputIndexQueue = new LinkedBlockingQueue<Integer>();
	public boolean syncMode;
	public boolean firstFrameRendered;
	public long keyFrameTime;
	public ByteBuffer[] outputBuffers;
	public ByteBuffer[] inputBuffers;
	public boolean resetting;
	public VideoPlayer player;
	public boolean waitingForKeyFrame;

	@Override
	public final void start() {
		// does nothing
	}

	@Override
	public final void shutdown() {
		exiting = true;
		stopping = true;
		super.shutdown();
	}

	@Override
	public void cancel() {
		super.cancel();
		if (syncMode) {
			if (waitingForCodec) {
				synchronized (lock) {
					lock.notify();
				}
			}
			MediaCodec codec = mediaCodec;
			if (codec != null) {
				CodecWorker.flushCodec(tag, codec);
			}
		} else {
			if (inputIndexQueue.isEmpty()) {
				inputIndexQueue.add(-1);
			}
		}
	}

	@Override
	public final void setup(Bundle bundle) {
		super.setup(bundle);
		configBuffer.position(0).limit(0);
		syncMode = config.getBoolean("mediaCodecForceSyncMode");
		// set up the codec
		sendAction(100);
		String codecName = MediaCodec.class.getSimpleName() + (syncMode ? "-sync" : "-async");
		AcsConfigEx.nativeSetDecodeType(trackId, codecName);
		AcsConfigEx.nativeSetRenderType(trackId, tag);
	}

	@Override
	public void onStart() {
		if (AcsCore.isVideo(trackId)) {
			AcsStatistic.statsStreamingBegin("initDecoder");
		}
		int retryCount = 0;
		int maxRetryCount = 3;
		while (retryCount < maxRetryCount && !Thread.interrupted()
				&& (mediaCodec = CodecWorker.createCodec(getMime())) == null) {
			try {
				Log.info(tag, " -- System.gc() --");
				System.gc();
				Thread.sleep(1000L);
			} catch (Exception e) {
				// ignore
			}
			retryCount++;
		}
		if (mediaCodec == null) {
			exiting = true;
			stopping = true;
		} else {
			if (AcsCore.isVideo(trackId) && player != null) {
				firstFrameRendered = false;
				player.setFirstFrameRendered(false);
			}
		}
	}

	public abstract void handleReset();

	public abstract boolean configure(Bundle bundle);

	public boolean hasConfigFrame() {
		return (inputFlags & 2) == 2;
	}

	public boolean hasKeyFrame() {
		return (inputFlags & 1) == 1;
	}

	public boolean shouldRender() {
		return AcsCore.isVideo(trackId);
	}

	public boolean handleSetup() {
		Log.info(tag, logPrefix + "[handleSetup] enter");
		boolean result = false;
		// for async mode
		inputIndexQueue.clear();
		frameStats.reset();
		inputFlags = 0;
		keyFrameTime = 0;
		if (configure(config)) {
			result = CodecWorker.startCodec(tag, mediaCodec);
			if (result) {
				codecStarted = true;
				if (AcsCore.isVideo(trackId)) {
					AcsAdapter.getInstance().onDecoderStarted();
					AcsStatistic.statsStreamingEnd("initDecoder");
				}
				if (syncMode) {
					inputBuffers = mediaCodec.getInputBuffers();
					outputBuffers = mediaCodec.getOutputBuffers();
					// drain the output
					sendAction(104);
					if (waitingForCodec) {
						synchronized (lock) {
							Log.info(tag, "mLock.notify()");
							lock.notify();
						}
					}
				}
			}
		}
		Log.info(tag, logPrefix + "[handleSetup] leave, result=" + result);
		return result;
	}

	public void handleRelease() {
		Log.info(tag, logPrefix + "[handleRelease] enter");
		inputIndexQueue.clear();
		codecStarted = false;
		inputFlags = 0;
		outputBuffers = null;
		inputBuffers = null;
		CodecWorker.flushCodec(tag, mediaCodec);
		dropPerfQueue();
		Log.info(tag, logPrefix + "[handleRelease] leave");
	}

	@Override
	public void onExit() {
		handleRelease();
		PerfPool.recycleAll(perfQueue);
		CodecWorker.releaseCodec(tag, mediaCodec);
		mediaCodec = null;
	}

	@Override
	public boolean process(Object object) {
		StreamSample sample = (StreamSample) object;
		boolean rs = false;
		if (syncMode) {
			rs = queueSyncInput(sample);
		} else {
			rs = queueAsyncInput(sample);
		}
		if (!rs) {
			dropPerfQueue();
			AcsAdapter.getInstance().endPerf(trackId, sample.perf, 5);
		}
		return rs;
	}

	public void onInputError(String tag, StreamSample sample) {
	}

	public final boolean queueAsyncInput(StreamSample sample) {
		if (sample.isConfig()) {
			sample.copyTo(configBuffer);
		}
		if (exiting || stopping || resetting) {
			return false;
		}
		if (!canQueue(sample)) {
			onInputError("asyncInputError-1:", sample);
			return false;
		}
		long timeout = 2000L;
		try {
			Integer index = inputIndexQueue.poll(timeout, TimeUnit.MILLISECONDS);
			if (index == null) {
				onInputError("asyncInputError-2:", sample);
				return false;
			}
			if (exiting || stopping || resetting || index < 0) {
				return false;
			}
			if (sample.isConfig()) {
				inputFlags |= 2;
				Log.info(tag, logPrefix + "CONFIG_FRAME=" + sample.data.remaining());
			} else if (sample.isKeyFrame()) {
				waitingForKeyFrame = false;
				if (keyFrameTime == 0) {
					keyFrameTime = SystemClock.uptimeMillis();
				}
				inputFlags |= 1;
				Log.info(tag, logPrefix + "KEY_FRAME=" + sample.data.remaining());
			}
			if (sample.isKeyFrame() || sample.isDeltaFrame()) {
				frameStats.recordSample(sample);
				frameStats.countInput();
			}
			ByteBuffer buffer = mediaCodec.getInputBuffer(index);
			sample.copyTo(buffer);
			recordPerf(sample);
			int sampleFlag = CodecWorker.toCodecFlags(sample.subtype);
			mediaCodec.queueInputBuffer(index, 0, buffer.remaining(), 0, sampleFlag);
			return true;
		} catch (Exception e) {
			onInputError("asyncInputError-3:", sample);
			return false;
		}
	}

	public final boolean queueSyncInput(StreamSample sample) {
		if (sample.isConfig()) {
			sample.copyTo(configBuffer);
		}
		if (exiting || stopping || resetting) {
			return false;
		}
		if (inputBuffers == null) {
			synchronized (lock) {
				// wait up to one second for the input buffers
				if (inputBuffers == null) {
					try {
						waitingForCodec = true;
						Log.info(tag, "mLock.wait()");
						lock.wait(1000L);
					} catch (Exception e) {
					} finally {
						waitingForCodec = false;
					}
				}
			}
		}
		if (!canQueue(sample) || inputBuffers == null) {
			onInputError("syncInputError-1:", sample);
			return false;
		}
		try {
			long timeoutUs = 2 * 1000 * 1000;
			int index = mediaCodec.dequeueInputBuffer(timeoutUs);
			if (index < 0) {
				onInputError("syncInputError-2:", sample);
				return false;
			}
			if (exiting || stopping || resetting) {
				return false;
			}
			if (sample.isConfig()) {
				inputFlags |= 2;
				Log.info(tag, logPrefix + "CONFIG_FRAME=" + sample.data.remaining());
			} else if (sample.isKeyFrame()) {
				waitingForKeyFrame = false;
				if (keyFrameTime == 0) {
					keyFrameTime = SystemClock.uptimeMillis();
				}
				inputFlags |= 1;
				Log.info(tag, logPrefix + "KEY_FRAME=" + sample.data.remaining());
			}
			if (sample.isKeyFrame() || sample.isDeltaFrame()) {
				frameStats.recordSample(sample);
				frameStats.countInput();
			}
			ByteBuffer buffer = inputBuffers[index];
			boolean configFrame = hasConfigFrame() || sample.isConfig();
			if (!configFrame) {
				buffer.clear();
				buffer.put(configBuffer);
				configBuffer.flip();
				int newpos = buffer.position();
				inputFlags |= 2;
				Log.info(tag, logPrefix + "injectConfigFrame " + newpos);
				mediaCodec.queueInputBuffer(index, 0, newpos, 0, 2);
				return process(sample);
			}
			sample.copyTo(buffer);
			recordPerf(sample);
			int sampleFlag = CodecWorker.toCodecFlags(sample.subtype);
			mediaCodec.queueInputBuffer(index, 0, buffer.remaining(), 0, sampleFlag);
			return true;
		} catch (Exception e) {
			onInputError("syncInputError-3:", sample);
			return false;
		}
	}

	public boolean canQueue(StreamSample sample) {
		if (AcsCore.isAudio(trackId)) {
			if (hasConfigFrame() || sample.isConfig()) {
				return true;
			}
		} else if (AcsCore.isVideo(trackId)) {
			if (hasKeyFrame() || sample.isConfig() || sample.isKeyFrame()) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 100: // set up the codec
			try {
				if (!handleSetup()) {
					resetCodec();
				}
			} catch (Exception e) {
				Log.error(tag, e.toString());
				e.printStackTrace();
				resetCodec();
			}
			return true;
		case 101: // release the codec
			try {
				handleRelease();
			} catch (Exception e) {
				Log.error(tag, e.toString());
				e.printStackTrace();
			}
			return true;
		case 103: // reset the codec
			try {
				handleReset();
			} catch (Exception e) {
				Log.error(tag, e.toString());
				e.printStackTrace();
				resetCodec(true);
			}
			return true;
		case 104: // drain the output
			try {
				drainOutput(mediaCodec);
			} catch (Exception e) {
				Log.error(tag, e.toString());
				e.printStackTrace();
				resetCodec();
			}
			return true;
		}
		return false;
	}

	public final void resetCodec(boolean force) {
		if (!stopping && mediaCodec != null) {
			if (!resetting || force) {
				Log.info(tag, "--- ACTION_RESET_CODEC ---" + force);
				postAction(103, 100L);
				resetting = hasPendingAction(103);
			} else {
				Log.warn(tag, "--- already resetting ---");
			}
		}
	}

	public final void resetCodec() {
		resetCodec(false);
	}

	public final void recordPerf(StreamSample sample) {
		if (sample.isConfig()) {
			AcsAdapter.getInstance().endPerf(trackId, sample.perf, 5);
		} else if (!sample.isSkipped()) {
			AcsPerf perf = PerfPool.obtain();
			perf.copyFrom(sample.perf);
			if (perf.index < 3) {
				if (AcsCore.isAudio(perf.trackId)) {
					Tracer.getInstance().trace("decode audio:%d, %d, %d", perf.index, perf.streamType,
							perf.datalen);
				} else if (AcsCore.isVideo(perf.trackId)) {
					Tracer.getInstance().trace("decode video:%d, %d, %d", perf.index, perf.streamType,
							perf.datalen);
				}
			}
			AcsAdapter.getInstance().markPerf(perf, 5);
			perfQueue.offer(perf);
		}
	}

	public final void drainOutput(MediaCodec decoder) {
		int timeoutUs = 100 * 1000;
		int index = decoder.dequeueOutputBuffer(bufferInfo, timeoutUs);
		if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
			// nothing
		} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			MediaFormat newFormat = mediaCodec.getOutputFormat();
			Log.info(tag, logPrefix + "INFO_OUTPUT_FORMAT_CHANGED: " + newFormat);
			onFormatChanged(newFormat);
		} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			outputBuffers = decoder.getOutputBuffers();
		} else if (index >= 0) {
			if (!stopping) {
				ByteBuffer[] buffers = outputBuffers;
				if (buffers != null) {
					ByteBuffer outputBuffer = buffers[index];
					frameStats.countOutput();
					onOutputData(outputBuffer, bufferInfo);
				}
			}
			decoder.releaseOutputBuffer(index, shouldRender());
			if (!firstFrameRendered && !resetting && AcsCore.isVideo(trackId) && player != null) {
				firstFrameRendered = true;
				player.setFirstFrameRendered(true);
			}
		}
		if (!exiting && !stopping) {
			sendAction(104);
		}
	}

	public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

	public void onOutputData(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
		playPerf(outputFrame);
		if (outputBuffer != null) {
			int newpos = bufferInfo.offset;
			outputBuffer.position(newpos).limit(newpos + bufferInfo.size);
			outputFrame.data = outputBuffer;
			this.sink.onFrame(outputFrame);
		}
	}

	public void onFormatChanged(MediaFormat newFormat) {
		outputFrame.trackId = this.trackId;
		if (AcsCore.isAudio(this.trackId)) {
			Tracer.getInstance().trace("audioFormat:" + newFormat);
			CodecWorker.readAudioFormat(newFormat, outputFrame);
		} else if (AcsCore.isVideo(this.trackId)) {
			Tracer.getInstance().trace("videoFormat:" + newFormat);
			CodecWorker.readVideoFormat(newFormat, outputFrame);
			mediaCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
		}
		sink.onEvent("onOutputFormatChanged", newFormat);
	}

	public final void playPerf(FrameSample frame) {
		AcsPerf perf = perfQueue.poll();
		if (perf != null) {
			if (frameStats.outputCount < 3) {
				if (AcsCore.isAudio(this.trackId)) {
					Tracer.getInstance().trace("play audio:%d, %d, %d", perf.index, perf.streamType,
							perf.datalen);
				} else if (AcsCore.isVideo(this.trackId)) {
					Tracer.getInstance().trace("play video:%d, %d, %d", perf.index, perf.streamType,
							perf.datalen);
				}
			}
			AcsAdapter.getInstance().reportPerf(this.trackId, perf, 6);
			frame.perf.copyFrom(perf);
			PerfPool.recycle(perf);
		}
	}

	public final void dropPerfQueue() {
		Log.warn(tag, "-- dropPerfQueue --" + exiting + "," + stopping + "," + resetting);
		while (true) {
			AcsPerf perf = perfQueue.poll();
			if (perf == null) {
				break;
			}
			AcsAdapter.getInstance().endPerf(this.trackId, perf, 5);
			PerfPool.recycle(perf);
		}
	}

	public final boolean prepareAudio(MediaInfo mediaInfo) {
		if (!syncMode) {
			CodecWorker.setCodecCallback(tag, mediaCodec, createCallback());
		}
		return CodecConfigurator.configureAudio(mediaCodec, mediaInfo);
	}

	public final boolean prepareVideo(Surface surface, MediaInfo mediaInfo, Bundle outFormatBundle) {
		if (!syncMode) {
			CodecWorker.setCodecCallback(tag, mediaCodec, createCallback());
		}
		return CodecConfigurator.configureVideo(mediaCodec, surface, mediaInfo, outFormatBundle);
	}

	public boolean waitingForCodec;
	public final Object lock = new Object();

	public final MediaCodec.Callback createCallback() {
		MediaCodec.Callback callback = new MediaCodec.Callback() {
			@Override
			public void onError(MediaCodec codec, MediaCodec.CodecException e) {
				Log.info(tag, logPrefix + "onError: " + e.toString());
				resetCodec();
			}

			@Override
			public void onInputBufferAvailable(MediaCodec codec, int index) {
				try {
					if (!hasConfigFrame() && configBuffer.remaining() > 0) {
						ByteBuffer buffer = mediaCodec.getInputBuffer(index);
						buffer.clear();
						buffer.put(configBuffer);
						configBuffer.flip();
						int newpos = buffer.position();
						inputFlags |= 2;
						Log.info(tag, logPrefix + "injectConfigFrame " + newpos);
						mediaCodec.queueInputBuffer(index, 0, newpos, 0, 2);
					} else {
						inputIndexQueue.add(index);
					}
				} catch (Exception e) {
					Log.error(tag, e.toString());
					e.printStackTrace();
				}
			}

			@Override
			public void onOutputBufferAvailable(MediaCodec codec, int index,
					MediaCodec.BufferInfo info) {
				try {
					if (!stopping) {
						ByteBuffer outputBuffer = codec.getOutputBuffer(index);
						frameStats.countOutput();
						onOutputData(outputBuffer, info);
						codec.releaseOutputBuffer(index, shouldRender());
						if (!firstFrameRendered && !resetting && AcsCore.isVideo(trackId) && player != null) {
							firstFrameRendered = true;
							player.setFirstFrameRendered(true);
						}
					}
				} catch (Exception e) {
					Log.error(tag, e.toString());
					e.printStackTrace();
				}
			}

			@Override
			public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
				Log.info(tag, logPrefix + "INFO_OUTPUT_FORMAT_CHANGED: " + format);
				onFormatChanged(format);
			}
		};
		return callback;
	}
}
