/*
 * Wraps an Android MediaCodec as a decoding stage: samples arrive through process, go into codec
 * input buffers, and decoded output goes to the next stage through onOutputData. The
 * "mediaCodecForceSyncMode" config picks the mode. Sync mode dequeues input buffers directly and
 * polls output by reposting message 104. Async mode registers a MediaCodec.Callback that adds free
 * input indices to inputIndexQueue and delivers output itself. Setup, release, reset and drain run
 * as messages 100, 101, 103 and 104. Perf records queued per sample in perfQueue are paired in
 * order with output frames in playPerf.
 */
package com.cylara.acsdk.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.AcsStatistic.AcsPerf;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.helper.TraceLogger;
import com.cylara.acsdk.media.CodecConfigs;
import com.cylara.acsdk.media.AbstractMediaStream;
import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.FramePool;
import com.cylara.acsdk.player.VideoPlayer;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class CodecDecoder extends AbstractMediaStream {
	public CodecDecoder(String s, int r, Filter bundle) {
		super(s, r, bundle);
	}

	/**
	 * Reused for every output frame: its data points into the current codec output buffer, and its
	 * format fields are filled in onFormatChanged.
	 */
	public final FrameSample outputFrame = new FrameSample();
	/**
	 * Pooled perf records, one for each queued sample that is neither a config sample nor subtype
	 * 2; playPerf removes one per output frame.
	 */
	public final Queue<AcsPerf> perfQueue = new LinkedBlockingQueue<AcsPerf>();
	/**
	 * Async mode only: the callback adds free input indices and queueAsyncInput polls them; stop
	 * adds -1 so that a blocked poll returns.
	 */
	public final BlockingQueue<Integer> inputIndexQueue = new LinkedBlockingQueue<Integer>();
	public boolean syncMode;
	public boolean firstFrameRendered;
	public long keyFrameTime;
	public ByteBuffer[] outputBuffers;
	public ByteBuffer[] inputBuffers;
	/**
	 * True while a reset message (103) is pending; input is rejected until handleReset clears it.
	 */
	public boolean resetting;
	public VideoPlayer player;
	public boolean waitingForKeyFrame;
	// bit 1: a key frame was queued, bit 2: a config frame was queued
	public int inputFlags;
	public boolean codecStarted;
	public boolean exiting;
	public boolean stopping;

	@Override
	public final void start() {
		// does nothing
	}

	@Override
	public final void release() {
		// Both flags are set before the parent release so that queued input is rejected and
		// drainOutput stops reposting itself.
		exiting = true;
		stopping = true;
		super.release();
	}

	@Override
	public void stop() {
		super.stop();
		// In sync mode an input thread may be parked in queueSyncInput waiting for buffers;
		// notifying lets it see the stopped state instead of waiting out its one-second timeout.
		if (syncMode) {
			if (waitingForCodec) {
				synchronized (lock) {
					lock.notify();
				}
			}
			MediaCodec codec = this.codec;
			if (codec != null) {
				AbstractMediaStream.stopCodec(name, codec);
			}
		} else {
			// Adds -1 only when empty; a non-empty queue already lets a pending poll return, and
			// the sample is then rejected because stopping is set.
			if (inputIndexQueue.isEmpty()) {
				inputIndexQueue.add(-1);
			}
		}
	}

	@Override
	public final void init(Bundle bundle) {
		super.init(bundle);
		// position 0 and limit 0 leave zero bytes remaining, so no config frame is injected until
		// a config sample is copied in.
		directBuffer.position(0).limit(0);
		syncMode = config.getBoolean("mediaCodecForceSyncMode");
		// set up the codec
		sendMessage(100);
		// For example "MediaCodec-async" when sync mode is off.
		String codecName = MediaCodec.class.getSimpleName() + (syncMode ? "-sync" : "-async");
		AcsConfigEx.nativeSetDecodeType(type, codecName);
		AcsConfigEx.nativeSetRenderType(type, name);
	}

	@Override
	public void onPrepared() {
		if (AcsCore.hasBitTwo(type)) {
			AcsStatistic.statsStreamingBegin("initDecoder");
		}
		// Up to three attempts; after each failure it runs a GC and sleeps one second, so a codec
		// that never appears costs about three seconds.
		int retryCount = 0;
		int maxRetryCount = 3;
		while (retryCount < maxRetryCount && !Thread.interrupted()
				&& (codec = AbstractMediaStream.createDecoder(getMimeType())) == null) {
			try {
				Log.info(name, " -- System.gc() --");
				System.gc();
				Thread.sleep(1000L);
			} catch (Exception e) {
				// ignore
			}
			retryCount++;
		}
		// Without a codec both flags are set, so every later process call returns false.
		if (codec == null) {
			exiting = true;
			stopping = true;
		} else {
			if (AcsCore.hasBitTwo(type) && player != null) {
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
		return AcsCore.hasBitTwo(type);
	}

	/**
	 * Clears per-session state, lets the subclass configure, then starts the codec. A false result
	 * makes the 100 handler schedule a reset.
	 */
	public boolean handleSetup() {
		Log.info(name, logTag + "[handleSetup] enter");
		boolean result = false;
		// for async mode
		inputIndexQueue.clear();
		streamLog.reset();
		inputFlags = 0;
		keyFrameTime = 0;
		if (configure(config)) {
			result = AbstractMediaStream.startCodec(name, codec);
			if (result) {
				codecStarted = true;
				if (AcsCore.hasBitTwo(type)) {
					AcsStatistic.statsStreamingEnd("initDecoder");
				}
				// Sync mode caches the buffer arrays that queueSyncInput waits for, starts the
				// self-reposting drain loop and wakes any thread waiting on lock.
				if (syncMode) {
					inputBuffers = codec.getInputBuffers();
					outputBuffers = codec.getOutputBuffers();
					// drain the output
					sendMessage(104);
					if (waitingForCodec) {
						synchronized (lock) {
							Log.info(name, "mLock.notify()");
							lock.notify();
						}
					}
				}
			}
		}
		Log.info(name, logTag + "[handleSetup] leave, result=" + result);
		return result;
	}

	public void handleRelease() {
		Log.info(name, logTag + "[handleRelease] enter");
		inputIndexQueue.clear();
		codecStarted = false;
		inputFlags = 0;
		outputBuffers = null;
		inputBuffers = null;
		// The codec is stopped here but kept; onExit is what releases it.
		AbstractMediaStream.stopCodec(name, codec);
		dropPerfQueue();
		Log.info(name, logTag + "[handleRelease] leave");
	}

	@Override
	public void onExit() {
		handleRelease();
		FramePool.recycleAll(perfQueue);
		AbstractMediaStream.releaseCodec(name, codec);
		codec = null;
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
		// On rejection every pending perf record and this sample's own record are closed at stage
		// 5.
		if (!rs) {
			dropPerfQueue();
			AcsStatistic.end(type, sample.perf, 5);
		}
		return rs;
	}

	public void onInputError(String name, StreamSample sample) {
	}

	/**
	 * Config samples are copied into directBuffer before any checks, so the saved config survives
	 * even when this sample is rejected.
	 */
	public final boolean queueAsyncInput(StreamSample sample) {
		if (sample.isSubtype3()) {
			sample.copyDataTo(directBuffer);
		}
		if (exiting || stopping || resetting) {
			return false;
		}
		if (!canQueue(sample)) {
			onInputError("asyncInputError-1:", sample);
			return false;
		}
		// Waits up to two seconds for the callback to supply a free input index; a timeout counts
		// as an input error.
		long timeout = 2000L;
		try {
			Integer index = inputIndexQueue.poll(timeout, TimeUnit.MILLISECONDS);
			if (index == null) {
				onInputError("asyncInputError-2:", sample);
				return false;
			}
			// A negative index is the -1 that stop adds, not a codec index.
			if (exiting || stopping || resetting || index < 0) {
				return false;
			}
			if (sample.isSubtype3()) {
				inputFlags |= 2;
				Log.info(name, logTag + "CONFIG_FRAME=" + sample.data.remaining());
			} else if (sample.isSubtype1()) {
				waitingForKeyFrame = false;
				if (keyFrameTime == 0) {
					keyFrameTime = SystemClock.uptimeMillis();
				}
				inputFlags |= 1;
				Log.info(name, logTag + "KEY_FRAME=" + sample.data.remaining());
			}
			if (sample.isSubtype1() || sample.isSubtype0()) {
				streamLog.onFrame(sample);
				streamLog.onQueued();
			}
			ByteBuffer buffer = codec.getInputBuffer(index);
			sample.copyDataTo(buffer);
			recordPerf(sample);
			// Codec flags come from the sample subtype.
			int sampleFlag = AbstractMediaStream.toChannelFlags(sample.subtype);
			codec.queueInputBuffer(index, 0, buffer.remaining(), 0, sampleFlag);
			return true;
		} catch (Exception e) {
			onInputError("asyncInputError-3:", sample);
			return false;
		}
	}

	public final boolean queueSyncInput(StreamSample sample) {
		if (sample.isSubtype3()) {
			sample.copyDataTo(directBuffer);
		}
		if (exiting || stopping || resetting) {
			return false;
		}
		// Sync-mode buffers are published by handleSetup on the handler thread. The check is
		// repeated under lock, and the wait ends after one second or on the notify in handleSetup
		// or stop.
		if (inputBuffers == null) {
			synchronized (lock) {
				// wait up to one second for the input buffers
				if (inputBuffers == null) {
					try {
						waitingForCodec = true;
						Log.info(name, "mLock.wait()");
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
			// 2,000,000 microseconds, which is two seconds.
			long timeoutUs = 2 * 1000 * 1000;
			int index = codec.dequeueInputBuffer(timeoutUs);
			if (index < 0) {
				onInputError("syncInputError-2:", sample);
				return false;
			}
			if (exiting || stopping || resetting) {
				return false;
			}
			if (sample.isSubtype3()) {
				inputFlags |= 2;
				Log.info(name, logTag + "CONFIG_FRAME=" + sample.data.remaining());
			} else if (sample.isSubtype1()) {
				waitingForKeyFrame = false;
				if (keyFrameTime == 0) {
					keyFrameTime = SystemClock.uptimeMillis();
				}
				inputFlags |= 1;
				Log.info(name, logTag + "KEY_FRAME=" + sample.data.remaining());
			}
			if (sample.isSubtype1() || sample.isSubtype0()) {
				streamLog.onFrame(sample);
				streamLog.onQueued();
			}
			ByteBuffer buffer = inputBuffers[index];
			// If no config frame has been queued yet and this sample is not one, the saved config
			// bytes are queued first with flag 2 (codec config). Bit 2 is then set, so the
			// recursive process call takes the normal path with a newly dequeued buffer.
			boolean configFrame = hasConfigFrame() || sample.isSubtype3();
			if (!configFrame) {
				buffer.clear();
				buffer.put(directBuffer);
				// put leaves directBuffer fully read. For 30 bytes the position is 30 and the
				// limit 30; flip turns this into position 0 and limit 30, so the same bytes can be
				// injected again later.
				directBuffer.flip();
				int newpos = buffer.position();
				inputFlags |= 2;
				Log.info(name, logTag + "injectConfigFrame " + newpos);
				codec.queueInputBuffer(index, 0, newpos, 0, 2);
				return process(sample);
			}
			sample.copyDataTo(buffer);
			recordPerf(sample);
			int sampleFlag = AbstractMediaStream.toChannelFlags(sample.subtype);
			codec.queueInputBuffer(index, 0, buffer.remaining(), 0, sampleFlag);
			return true;
		} catch (Exception e) {
			onInputError("syncInputError-3:", sample);
			return false;
		}
	}

	/**
	 * Bit-one types need a config frame first. Bit-two types need a key frame, so any sample
	 * before the first key frame is refused unless it is a config or key sample. Other types
	 * always pass.
	 */
	public boolean canQueue(StreamSample sample) {
		if (AcsCore.hasBitOne(type)) {
			if (hasConfigFrame() || sample.isSubtype3()) {
				return true;
			}
		} else if (AcsCore.hasBitTwo(type)) {
			if (hasKeyFrame() || sample.isSubtype3() || sample.isSubtype1()) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each handler catches its own exceptions. Setup and drain failures schedule a normal
		// reset; a failing reset forces another one.
		switch (msg.what) {
		case 100: // set up the codec
			try {
				if (!handleSetup()) {
					resetCodec();
				}
			} catch (Exception e) {
				Log.error(name, e.toString());
				e.printStackTrace();
				resetCodec();
			}
			return true;
		case 101: // release the codec
			try {
				handleRelease();
			} catch (Exception e) {
				Log.error(name, e.toString());
				e.printStackTrace();
			}
			return true;
		case 103: // reset the codec
			try {
				handleReset();
			} catch (Exception e) {
				Log.error(name, e.toString());
				e.printStackTrace();
				resetCodec(true);
			}
			return true;
		case 104: // drain the output
			try {
				drainOutput(codec);
			} catch (Exception e) {
				Log.error(name, e.toString());
				e.printStackTrace();
				resetCodec();
			}
			return true;
		}
		return false;
	}

	public final void resetCodec(boolean force) {
		// Ignored while stopping or without a codec. force bypasses the already-resetting guard,
		// and the 103 message runs 100 ms later; resetting mirrors whether that message is still
		// pending.
		if (!stopping && codec != null) {
			if (!resetting || force) {
				Log.info(name, "--- ACTION_RESET_CODEC ---" + force);
				sendMessageDelayed(103, 100L);
				resetting = hasMessages(103);
			} else {
				Log.warn(name, "--- already resetting ---");
			}
		}
	}

	public final void resetCodec() {
		resetCodec(false);
	}

	/**
	 * Config samples close their perf at stage 5 right away and subtype-2 samples add nothing.
	 * Others get a pooled copy, stamped at stage 5 and queued for playPerf; records with an index
	 * below 3 are also traced.
	 */
	public final void recordPerf(StreamSample sample) {
		if (sample.isSubtype3()) {
			AcsStatistic.end(type, sample.perf, 5);
		} else if (!sample.isSubtype2()) {
			AcsPerf perf = FramePool.obtainPerf();
			perf.copyFrom(sample.perf);
			if (perf.index < 3) {
				if (AcsCore.hasBitOne(perf.trackId)) {
					TraceLogger.getInstance().log("decode audio:%d, %d, %d", perf.index, perf.streamType,
							perf.datalen);
				} else if (AcsCore.hasBitTwo(perf.trackId)) {
					TraceLogger.getInstance().log("decode video:%d, %d, %d", perf.index, perf.streamType,
							perf.datalen);
				}
			}
			AcsStatistic.stampTick(perf, 5);
			perfQueue.offer(perf);
		}
	}

	/**
	 * Handles one output event per call with a 100 ms timeout, then reposts 104 unless exiting or
	 * stopping. This keeps the sync-mode drain loop running on the handler thread.
	 */
	public final void drainOutput(MediaCodec decoder) {
		int timeoutUs = 100 * 1000;
		int index = decoder.dequeueOutputBuffer(bufferInfo, timeoutUs);
		if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
			// nothing
		} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			MediaFormat newFormat = codec.getOutputFormat();
			Log.info(name, logTag + "INFO_OUTPUT_FORMAT_CHANGED: " + newFormat);
			onFormatChanged(newFormat);
		} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			outputBuffers = decoder.getOutputBuffers();
		} else if (index >= 0) {
			if (!stopping) {
				ByteBuffer[] buffers = outputBuffers;
				if (buffers != null) {
					ByteBuffer outputBuffer = buffers[index];
					streamLog.onDone();
					onOutputData(outputBuffer, bufferInfo);
				}
			}
			// The buffer is released even while stopping so the codec does not run out of output
			// buffers; shouldRender selects surface rendering for bit-two types.
			decoder.releaseOutputBuffer(index, shouldRender());
			if (!firstFrameRendered && !resetting && AcsCore.hasBitTwo(type) && player != null) {
				firstFrameRendered = true;
				player.setFirstFrameRendered(true);
			}
		}
		if (!exiting && !stopping) {
			sendMessage(104);
		}
	}

	public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

	public void onOutputData(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
		// The perf record is paired with the frame even when the buffer is null, which keeps
		// perfQueue aligned with output order.
		playPerf(outputFrame);
		if (outputBuffer != null) {
			// Limits the view to the decoded bytes: offset 16 and size 4096 give position 16 and
			// limit 4112.
			int newpos = bufferInfo.offset;
			outputBuffer.position(newpos).limit(newpos + bufferInfo.size);
			outputFrame.data = outputBuffer;
			next.process(outputFrame);
		}
	}

	public void onFormatChanged(MediaFormat newFormat) {
		outputFrame.trackId = this.type;
		if (AcsCore.hasBitOne(this.type)) {
			TraceLogger.getInstance().log("audioFormat:" + newFormat);
			AbstractMediaStream.fillAudioSample(newFormat, outputFrame);
		} else if (AcsCore.hasBitTwo(this.type)) {
			TraceLogger.getInstance().log("videoFormat:" + newFormat);
			AbstractMediaStream.fillVideoSample(newFormat, outputFrame);
			// Scale-to-fit is set on the member codec whenever the format of a bit-two type
			// changes.
			codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
		}
		next.invoke("onOutputFormatChanged", newFormat);
	}

	public final void playPerf(FrameSample frame) {
		// Matches output frames with queued records in order; only the first three done frames are
		// traced before the record is closed at stage 6 and returned to the pool.
		AcsPerf perf = perfQueue.poll();
		if (perf != null) {
			if (streamLog.doneFrames < 3) {
				if (AcsCore.hasBitOne(this.type)) {
					TraceLogger.getInstance().log("play audio:%d, %d, %d", perf.index, perf.streamType,
							perf.datalen);
				} else if (AcsCore.hasBitTwo(this.type)) {
					TraceLogger.getInstance().log("play video:%d, %d, %d", perf.index, perf.streamType,
							perf.datalen);
				}
			}
			AcsStatistic.end(this.type, perf, 6);
			frame.perf.copyFrom(perf);
			FramePool.recyclePerf(perf);
		}
	}

	public final void dropPerfQueue() {
		// Closes each leftover record at stage 5 and returns it to the pool, leaving the queue
		// empty.
		Log.warn(name, "-- dropPerfQueue --" + exiting + "," + stopping + "," + resetting);
		while (true) {
			AcsPerf perf = perfQueue.poll();
			if (perf == null) {
				break;
			}
			AcsStatistic.end(this.type, perf, 5);
			FramePool.recyclePerf(perf);
		}
	}

	public final boolean prepareAudio(MediaInfo mediaInfo) {
		// In async mode the callback is attached before the codec is configured, since MediaCodec
		// requires setCallback before configure.
		if (!syncMode) {
			AbstractMediaStream.setCodecCallback(name, codec, createCallback());
		}
		return CodecConfigs.configAudioDecoder(codec, mediaInfo);
	}

	public final boolean prepareVideo(Surface surface, MediaInfo mediaInfo, Bundle outFormatBundle) {
		if (!syncMode) {
			AbstractMediaStream.setCodecCallback(name, codec, createCallback());
		}
		return CodecConfigs.configVideoDecoder(codec, surface, mediaInfo, outFormatBundle);
	}

	/**
	 * Set only while a sync-mode input thread waits on lock, so stop and handleSetup notify only
	 * when someone is waiting.
	 */
	public boolean waitingForCodec;
	public final Object lock = new Object();

	public final MediaCodec.Callback createCallback() {
		MediaCodec.Callback callback = new MediaCodec.Callback() {
			@Override
			public void onError(MediaCodec codec, MediaCodec.CodecException e) {
				// Every codec error goes through the normal reset path.
				Log.info(name, logTag + "onError: " + e.toString());
				resetCodec();
			}

			@Override
			public void onInputBufferAvailable(MediaCodec codec, int index) {
				try {
					// As in sync mode, the saved config is injected once, and only if config bytes
					// are waiting; this index is used up by the injection and never added to the
					// queue.
					if (!hasConfigFrame() && directBuffer.remaining() > 0) {
						ByteBuffer buffer = codec.getInputBuffer(index);
						buffer.clear();
						buffer.put(directBuffer);
						directBuffer.flip();
						int newpos = buffer.position();
						inputFlags |= 2;
						Log.info(name, logTag + "injectConfigFrame " + newpos);
						codec.queueInputBuffer(index, 0, newpos, 0, 2);
					} else {
						inputIndexQueue.add(index);
					}
				} catch (Exception e) {
					Log.error(name, e.toString());
					e.printStackTrace();
				}
			}

			@Override
			public void onOutputBufferAvailable(MediaCodec codec, int index,
					MediaCodec.BufferInfo info) {
				try {
					// While stopping, output buffers are left unreleased and no frame goes
					// downstream.
					if (!stopping) {
						ByteBuffer outputBuffer = codec.getOutputBuffer(index);
						streamLog.onDone();
						onOutputData(outputBuffer, info);
						codec.releaseOutputBuffer(index, shouldRender());
						// This latch reports the first rendered frame to the player once per
						// setup; it is not set during a reset.
						if (!firstFrameRendered && !resetting && AcsCore.hasBitTwo(type) && player != null) {
							firstFrameRendered = true;
							player.setFirstFrameRendered(true);
						}
					}
				} catch (Exception e) {
					Log.error(name, e.toString());
					e.printStackTrace();
				}
			}

			@Override
			public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
				Log.info(name, logTag + "INFO_OUTPUT_FORMAT_CHANGED: " + format);
				onFormatChanged(format);
			}
		};
		return callback;
	}
}
