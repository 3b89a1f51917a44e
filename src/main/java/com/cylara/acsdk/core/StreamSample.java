/*
 * Carries one stream sample: type, id, track, subtype, an end-of-stream flag, a payload buffer and
 * a perf record. reset() clears only the per-sample state, namely subtype, eos, data and perf, so
 * an instance can be reused while type, id and trackId are kept.
 */
package com.cylara.acsdk.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class StreamSample {

    public int type = 0;
    public int id = 0;
    public int trackId = 0; // 轨道id,1:a,2:v
    public int subtype = 0;
    public boolean eos = false;
    public ByteBuffer data = null;

    /**
     * The reference is final, so reset() clears it in place rather than replacing it.
     */
    public final AcsStatistic.AcsPerf perf = new AcsStatistic.AcsPerf();

    public static final int HDRLEN = 55;

    @Override
    public String toString() {
        // Track 2 with id 7 starts as "v7"; data must be non-null here.
        return ((trackId == 1) ? "a" : (trackId == 2) ? "v" : "?")
                + id + "," + perf.index + ","
                + subtype + ","
                + perf.ticks[0]
                + "," + data.remaining();
    }

    public boolean isSubtype2() {
        return (subtype == 2);
    }

    public boolean isSubtype1() {
        return (subtype == 1);
    }

    public boolean isSubtype3() {
        return (subtype == 3);
    }

    public boolean isSubtype0() {
        return (subtype == 0);
    }

    public void reset() {
        subtype = 0;
        eos = false;
        data = null;
        perf.reset();
    }

    /**
     * Copies the bytes from data's position to its limit into output and flips output for reading.
     * mark/reset restores data's position afterwards. output needs capacity for data.remaining()
     * bytes, or put throws BufferOverflowException.
     */
    public ByteBuffer copyDataTo(ByteBuffer output) {
        ((Buffer) output).clear();
        ((Buffer) data).mark();
        ((Buffer) output.put(data)).flip();
        ((Buffer) data).reset();
        return output;
    }

    public static native void nativeClassInit();

}
