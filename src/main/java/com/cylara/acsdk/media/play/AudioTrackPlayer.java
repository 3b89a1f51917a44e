/*
 * Plays 16-bit PCM audio through an Android AudioTrack on a worker thread. process(Object) copies
 * each incoming sample's bytes into a pooled buffer and queues a pooled frame. The worker's
 * process() takes frames from that queue, decides whether to write or drop each one, and returns
 * frame and buffer to FramePool either way. open() builds and starts the track from config.
 * close() stops and releases the track and recycles any frames still queued. The "setMute"
 * callback switches muting on and off.
 */
package com.cylara.acsdk.media.play;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.FilterCallback;
import com.cylara.acsdk.media.FramePool;
import com.cylara.acsdk.media.ThreadedStreamWorker;
import com.cylara.acsdk.player.FrameDropper;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class AudioTrackPlayer extends ThreadedStreamWorker implements Runnable {

	public AudioTrack audioTrack = null;
	public byte[] pcmBuffer = null;
	/**
	 * createAudioTrack sets sampleRate to the track rate, and process() then counts it down to
	 * drop the first second of audio. frameBytes is the number of bytes in one sample frame of
	 * 16-bit PCM: 2 for mono, 4 for stereo.
	 */
	public int sampleRate, frameBytes;
	/**
	 * Set only by the "setMute" handler; while it is true, process() drops frames instead of
	 * writing them.
	 */
	public boolean muted = false;
	/**
	 * Handoff between the producer calling process(Object) and the playback thread; it is created
	 * without a capacity bound.
	 */
	public final BlockingQueue<FrameSample> frameQueue = new LinkedBlockingQueue<>();
	public final FrameDropper sync = new FrameDropper();

	public AudioTrackPlayer() {
		super("AudioTrackPlayer", 1, null);
		registerHandlers();
	}

	private AudioTrack createAudioTrack(Bundle bundle) {
		int sampleRate = bundle.getInt("sampleRate");
		int channels = bundle.getInt("channels");

		int channelConfig = (channels == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		// This single size is used for both the pcmBuffer staging array and the track's buffer, so
		// writes below API 21 are capped at it.
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		pcmBuffer = new byte[minBufferSize];
		this.sampleRate = sampleRate;
		frameBytes = (channels << 1);
		Log.info(name, "createAudioTrack sampleRate:%d, channels:%d", sampleRate, channels);
		return new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
	}

	private void registerHandlers() {
		// Only Boolean payloads change the flag; any other payload is ignored.
		callbacks.put("setMute", new FilterCallback<Object>() {
			@Override
			public void call(Object data) {
				if (data instanceof Boolean) {
					muted = (boolean)data;
				}
			}
		});
	}

	@Override
	public void open() {
		audioTrack = createAudioTrack(config);
		if (audioTrack != null) {
			audioTrack.play();
		}
	}

	@Override
	public void close() {
		if (audioTrack != null) {
			Log.info(name, "mAudioTrack.stop()");
			audioTrack.stop();
			Log.info(name, "mAudioTrack.release()");
			audioTrack.release();
			audioTrack = null;
		}
		if (!frameQueue.isEmpty()) {
			int dropCount = 0;
			FrameSample frameSample;
			// Each leftover frame gives its buffer back before the frame itself, and its data is
			// cleared so the pooled frame keeps no buffer reference.
			while ((frameSample = frameQueue.poll()) != null) {
				dropCount++;
				if (frameSample.data != null) {
					FramePool.recycleBuffer(frameSample.data);
					frameSample.data = null;
				}
				FramePool.recycleFrame(frameSample);
			}
			Log.info(name, "there are still %d entries in queue that not presented.", dropCount);
		}
		pcmBuffer = null;
	}

	@Override
	public void process() {
		try {
			// The timed poll returns null after 100 ms, so process() returns periodically instead
			// of blocking indefinitely on an empty queue.
			FrameSample frameSample = frameQueue.poll(100, TimeUnit.MILLISECONDS);
			if (frameSample != null && audioTrack != null) {
				boolean write = paused == false && muted == false;
				if (write) {
					// The dropper is only consulted for frames that would otherwise be written,
					// and it is passed the current backlog.
					write = sync.shouldKeep(frameSample, frameQueue.size());
				}

				// samples are dropped until about one second (sampleRate samples) has passed
				if (sampleRate > 0) {
					// Example: sampleRate 48000, stereo frames with samples 0 and 3840 bytes give
					// 960 samples each. The first 49 frames are dropped; the 50th brings the count
					// to 0 and may play. After that this block is skipped.
					if (frameSample.samples > 0)
						sampleRate -= frameSample.samples;
					else
						sampleRate -= frameSample.data.remaining() / frameBytes;
					if (sampleRate > 0)
						write = false;
				}

				if (write)
					writeSample(frameSample);
				else
					releaseSample(frameSample);
			}
		} catch (InterruptedException e) {
			// The base method cannot declare InterruptedException, so the interrupt is rethrown
			// unchecked.
			throw sneakyThrow(e);
		}
	}

	@Override
	public void init(Bundle format) {
		super.init(format);
		// Runs after super.init so this worker's type is reported to the native side with
		// AudioTrack as its renderer.
		AcsConfigEx.nativeSetRenderType(type, AudioTrack.class.getSimpleName());
	}

	@Override
	public boolean process(Object sample) {
		FrameSample frameSample = FramePool.obtainFrame(type);
		if (sample instanceof FrameSample) {
			frameSample.copyFrom((FrameSample)sample);
		} else {
			// Any sample that is not a FrameSample is cast to StreamSample, so other types throw
			// ClassCastException.
			frameSample.copyFrom((StreamSample)sample);
			frameSample.type = ((StreamSample)sample).type;
			frameSample.data = ((StreamSample)sample).data;
		}
		// The payload is copied into a pooled buffer sized to its remaining bytes. mark/reset
		// leave the caller's buffer position unchanged.
		ByteBuffer audioBuffer = FramePool.obtainBuffer(frameSample.data.remaining());
		frameSample.data.mark();
		audioBuffer.put(frameSample.data).flip();
		frameSample.data.reset();
		frameSample.data = audioBuffer;
		// Returns false if the queue refuses the frame; that frame is not recycled here.
		return frameQueue.offer(frameSample);
	}

	private void writeSample(FrameSample sample) {
		int bytesToWrite = sample.data.remaining();
		// The write consumes the buffer; mark/reset restore its position before it is recycled.
		sample.data.mark();
		if (!paused && !muted)
		{
			// On API 21+ the ByteBuffer is written directly and the call blocks until all of it is
			// queued. Older versions copy into pcmBuffer, so at most pcmBuffer.length bytes of the
			// frame are played.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				audioTrack.write(sample.data, bytesToWrite, AudioTrack.WRITE_BLOCKING);
			else {
				if (bytesToWrite > pcmBuffer.length)
					bytesToWrite = pcmBuffer.length;
				sample.data.get(pcmBuffer, 0, bytesToWrite);
				audioTrack.write(pcmBuffer, 0, bytesToWrite);
			}
		}
		sample.data.reset();
		FramePool.recycleBuffer(sample.data);
		sample.data = null;
		FramePool.recycleFrame(sample);
	}

	private void releaseSample(FrameSample sample) {
		FramePool.recycleBuffer(sample.data);
		sample.data = null;
		FramePool.recycleFrame(sample);
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased, so the checked exception escapes undeclared; the
		// return type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
