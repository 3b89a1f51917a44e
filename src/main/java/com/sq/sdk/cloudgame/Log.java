/*
 * Wraps android.util.Log with a global on/off switch and a level threshold, prefixing every tag
 * with "cp-". Each method logs only when enabled and the configured level's ordinal is at least
 * its own, returning 0 otherwise. For example, with logLevel INFO, i, w and e print while d is
 * dropped.
 */
package com.sq.sdk.cloudgame;

public final class Log {

	public static int d(String tag, String msg) {
		int result = 0;
		if (enabled && logLevel.compareTo(LogLevel.DEBUG) >= 0) {
			result = android.util.Log.d(CP + tag, msg);
		}
		return result;
	}

	public static int i(String tag, String msg) {
		int result = 0;
		if (enabled && logLevel.compareTo(LogLevel.INFO) >= 0) {
			result = android.util.Log.i(CP + tag, msg);
		}
		return result;
	}


	public static int e(String tag, String msg) {
		int result = 0;
		if (enabled && logLevel.compareTo(LogLevel.ERROR) >= 0) {
			result = android.util.Log.e(CP + tag, msg);
		}
		return result;
	}

	public static int w(String tag, String msg) {
		int result = 0;
		if (enabled && logLevel.compareTo(LogLevel.WARNING) >= 0) {
			result = android.util.Log.w(CP + tag, msg);
		}
		return result;
	}

	public static void setEnable(boolean enabled) {
		Log.enabled = enabled;
	}

	public static boolean isEnable() {
		return enabled;
	}

	public static void setLevel(LogLevel logLevel) {
		Log.logLevel = logLevel;
	}

	/**
	 * Declaration order is the threshold: a higher ordinal is more verbose, and DEFAULT, being
	 * lowest, suppresses all four methods.
	 */
	public static enum LogLevel {
		DEFAULT,
		ERROR,
		WARNING,
		INFO,
		DEBUG,
	}

	public static boolean enabled = true;
	public static LogLevel logLevel = LogLevel.DEBUG;

	static private final String CP = "cp-";
}
