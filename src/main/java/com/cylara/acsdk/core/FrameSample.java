/*
 * Holds one audio or video frame: shape fields, a payload ByteBuffer or SurfaceTexture, and an
 * AcsPerf timing record. Frames are filled from another FrameSample, from a StreamSample or by
 * copying bytes into an existing data buffer, and reset clears them for reuse.
 */
package com.cylara.acsdk.core;

import android.graphics.SurfaceTexture;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public final class FrameSample {
    public static final int HDRLEN = 72;
    /**
     * Final and created once, so copyFrom and reset change this record in place rather than
     * replacing it.
     */
    public final AcsStatistic.AcsPerf perf;
    public int type = 0;
    public int trackId = 0;
    public int channels = 0;
    public int samples = 0;
    public int sampleRate = 0;
    // for video
    public int width = 0;
    public int height = 0;
    public int planeWidth = 0;
    public int planeHeight = 0;
    public int planeSize = 0;
    public ByteBuffer data = null;
    public SurfaceTexture surfaceTexture = null;

    public FrameSample() {
        this.perf = new AcsStatistic.AcsPerf();
    }

    public static native void nativeClassInit();

    public native void nativeTexAdaptColorFormat(int dataLen);

    /**
     * data and surfaceTexture end up referring to the same objects as the source; only perf gets
     * its own copied values.
     */
    public void copyFrom(FrameSample sample) {
        type = sample.type;
        trackId = sample.trackId;
        channels = sample.channels;
        samples = sample.samples;
        sampleRate = sample.sampleRate;
        width = sample.width;
        height = sample.height;
        planeWidth = sample.planeWidth;
        planeHeight = sample.planeHeight;
        planeSize = sample.planeSize;
        data = sample.data;
        surfaceTexture = sample.surfaceTexture;
        perf.copyFrom(sample.perf);
    }

    @NonNull
    @Override
    public String toString() {
        // trackId 1 prints an 'a' line with the sample count, 2 a 'v' line with width and height;
        // data must be non-null here.
        if (trackId == 1) {
            return "a," + perf.index + "," + perf.ticks[0] + "," + samples + "," + data.remaining();
        } else if (trackId == 2) {
            return "v," + perf.index + "," + perf.ticks[0] + "," + width + "," + height + "," + data.remaining();
        } else {
            return "?," + perf.index + "," + perf.ticks[0] + "," + data.remaining();
        }
    }

    public void copyData(@NonNull ByteBuffer buffer) {
        // data must already exist with capacity of at least buffer.remaining(). Its limit is set
        // to that count so the put fills it exactly, and flip leaves it at position 0, limit n.
        // mark and reset restore buffer's position afterward, so the caller can read it again;
        // with 100 bytes remaining, data ends at position 0, limit 100.
        data.clear().limit(buffer.remaining());
        buffer.mark();
        data.put(buffer).flip();
        buffer.reset();
    }

    public void reset() {
        type = trackId = sampleRate = samples = channels = height = width = planeHeight = planeWidth = planeSize = 0;
        data = null;
        surfaceTexture = null;
        perf.reset();
    }

    /**
     * Only trackId, stream type, length and ticks 0, 4 and 5 are taken; every other field keeps
     * its value. datalen is the source buffer's limit, not its remaining count.
     */
    public void copyFrom(@NonNull StreamSample sample) {
        trackId = sample.trackId;
        perf.streamType = sample.subtype;
        perf.datalen = sample.data.limit();
        perf.ticks[0] = sample.perf.ticks[0];
        perf.ticks[4] = sample.perf.ticks[4];
        perf.ticks[5] = sample.perf.ticks[5];
    }
}
