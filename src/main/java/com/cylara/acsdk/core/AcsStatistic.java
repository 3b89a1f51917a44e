/*
 * Records timing for one stream item in an AcsPerf record of nine tick slots and hands it to
 * native code. begin clears the record, stores the starting slot in dropTab and stamps that slot
 * and every later one with one NTP time. end restamps from its slot onward and then passes the
 * record to nativeReport, so begin should run first on the same record.
 */
package com.cylara.acsdk.core;

import android.annotation.SuppressLint;

public final class AcsStatistic {

    public static void classInit() {
        AcsPerf.nativeClassInit();
    }

    /**
     * streamType is not used here; after reset, slots below slotId stay zero.
     */
    public static void begin(int streamType, AcsPerf perf, int slotId) {
        perf.reset();
        perf.dropTab = slotId;
        stampTicks(perf, slotId);
    }

    public static void end(int streamType, AcsPerf perf, int slotId) {
        stampTicks(perf, slotId);
        nativeReport(streamType, perf);
    }

    /**
     * slotId must be 0 to 8, or the array write throws.
     */
    public static void stampTick(AcsPerf perf, int slotId) {
        perf.ticks[slotId] = Clock.ntpTime();
    }

    // Stamps every tick slot from slotId to the last one with the same time.
    public static void stampTicks(AcsPerf perf, int slotId) {
        // Reading the clock once gives each stamped slot the same value; a slotId of 9 or more
        // stamps nothing.
        long ntp = Clock.ntpTime();
        for (int i = slotId; i < 9; i++)
            perf.ticks[i] = ntp;
    }

    public static native void nativeReport(int type, AcsPerf perf);

    public static native void nativeThreadCheckerUpdate(String threadName, int idx);

    public static native String nativeThreadCheckerPrint(int idx);

    public static native void statsStreamingReset();

    public static native void statsStreamingPut(String name, long value);

    public static native long statsStreamingGet(String name);

    public static native long statsStreamingBegin(String name);

    public static native long statsStreamingEnd(String name);

    public static final class AcsPerf {
        public int index = 0;
        public int streamType = 0;
        public int dropTab = 0;
        public int slotid = 0;
        public int trackId = 0;
        public int datalen = 0;
        public long[] ticks = new long[9];

        /**
         * Copies ticks element by element into this record's own array; slotid is not copied.
         */
        public void copyFrom(AcsPerf perf) {
            index = perf.index;
            streamType = perf.streamType;
            dropTab = perf.dropTab;
            trackId = perf.trackId;
            datalen = perf.datalen;
            for (int i = 0; i < ticks.length; i++)
                ticks[i] = perf.ticks[i];
        }

        @Override
        @SuppressLint("DefaultLocale")
        public String toString() {
            // Emits thirteen comma-separated numbers: index, streamType, datalen, ticks 0 to 8,
            // then dropTab.
            return String.format("%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d",
                    index,
                    streamType,
                    datalen,
                    ticks[0],
                    ticks[1],
                    ticks[2],
                    ticks[3],
                    ticks[4],
                    ticks[5],
                    ticks[6],
                    ticks[7],
                    ticks[8],
                    dropTab
            );
        }

        public void reset() {
            index = streamType = dropTab = trackId = datalen = 0;
            for (int i = 0; i < ticks.length; i++)
                ticks[i] = 0;
        }

        public static native void nativeClassInit();
    }
}
