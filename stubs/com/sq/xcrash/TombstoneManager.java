/*
 * Stand-in, not the product: tombstone file helpers of the SDK's repackaged xCrash
 * (see XCrash.java): sections appended as text, tombstones listed from the log directory.
 */
package com.sq.xcrash;

import java.io.File;
import java.io.FileWriter;

public final class TombstoneManager {

    public static boolean appendSection(String logPath, String key, String content) {
        if (logPath == null || key == null) {
            return false;
        }
        try (FileWriter writer = new FileWriter(logPath, true)) {
            writer.write(key + ":\n" + (content == null ? "" : content) + "\n\n");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static File[] getAllTombstones() {
        if (XCrash.logDir == null) {
            return new File[0];
        }
        File[] files = new File(XCrash.logDir).listFiles((dir, name) -> name.startsWith("tombstone_") && name.endsWith(".xcrash"));
        return files == null ? new File[0] : files;
    }
}
