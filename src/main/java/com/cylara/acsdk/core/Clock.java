/*
 * Provides static access to uptime, wall-clock time and a native NTP-based time, plus an instance
 * offset that converts between time bases. create seeds the offset as uptime minus NTP time; toUtc
 * and applyOffset add it and fromUtc subtracts it.
 */
package com.cylara.acsdk.core;

import android.os.SystemClock;

public final class Clock {
    public long offset;

    public static long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    public static long ntpTime() {
        return nativeNtpTime();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long newOffset) {
        offset = newOffset;
    }

    public long toUtc(long time) {
        return time + offset;
    }

    public long fromUtc(long utcTime) {
        return utcTime - offset;
    }

    public long applyOffset(long time) {
        return time + offset;
    }

    public static Clock create() {
        final Clock clock = new Clock();
        // With uptime 5000 and NTP 3000 the offset is 2000, so toUtc(3000) returns 5000 and
        // fromUtc(5000) returns 3000.
        clock.setOffset(uptimeMillis() - ntpTime());
        return clock;
    }

    public static native void nativeSyncNtpTime(long time);

    public static native long nativeUtcTime();

    public static native long nativeNtpTime();

    public static native long nativeUtcTime2CurTick(long utcTimeMs);

    public static native long nativeCurTick2UtcTime(long tickMs);
}
