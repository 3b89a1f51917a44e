/*
 * Stand-in, not the product: the crash callback of the SDK's repackaged xCrash (com.sq.xcrash),
 * which passes the tombstone path, the emergency text and the Java throwable.
 */
package com.sq.xcrash;

public interface ICrashCallback {

    void onCrash(String logPath, String emergency, Throwable e);
}
