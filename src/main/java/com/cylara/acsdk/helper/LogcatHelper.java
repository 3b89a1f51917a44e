/*
 * Manages text log files named c_<time>.txt in a "log" subdirectory of a base directory, which
 * defaults to the SDK root path. Before a new log starts, init and startLogcat first delete
 * matching files lying directly in the base directory. They then create the log directory and trim
 * it to the newest nine files. init then writes the new file through BSLog with a FileLogger,
 * while startLogcat starts a logcat process writing to it. zipLogs packs the files under the
 * default root into a time-named zip.
 */
package com.cylara.acsdk.helper;

import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.utils.BSLog;
import com.cylara.utils.Log;
import com.cylara.utils.Zipper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public final class LogcatHelper {
    private static final String LOG_DIR = "log";
    private static final String LOG_FILE_PREFIX = "c";
    private static final String LOG_FILE_ZIP = "zip";
    /**
     * Names from newLogFileName (c_MM-dd_HH-mm-ss.txt) contain the two underscores this pattern
     * needs. Zip files do not match it, so they are never listed or trimmed.
     */
    private static final String LOG_FILE_REGEX = String.format("%s_.*_.*.txt", LOG_FILE_PREFIX);
    /**
     * Trimming happens before a new file is created, so up to ten log files can exist once the new
     * one starts.
     */
    private static final int MAX_LOGFILE_COUNT = 9;

    public static final SimpleDateFormat FILE_TIME_FORMAT = new SimpleDateFormat("MM-dd_HH-mm-ss");

    // Returns the log files sorted newest first
    public static File[] listLogFiles(File logDir) {
        // listFiles returns null when the directory cannot be read, and that null is returned
        // as-is.
        File[] logFiles = logDir.listFiles((dir, name) -> name.matches(LOG_FILE_REGEX));
        if (null != logFiles && logFiles.length > 1) {
            // Sorts newest first by lastModified, so trimOldLogs can delete from the end of the
            // array.
            Arrays.sort(logFiles, (file1, file2) -> Long.compare(file2.lastModified(), file1.lastModified()));

            for (int i = 0; i < logFiles.length; ++i) {
                File logFile = logFiles[i];
                Log.info("LogcatHelper", "[" + i + "]" + logFile.getName() + ", " + logFile.lastModified() + ", " + logFile.length());
            }
        }

        return logFiles;
    }

    public static String newLogFileName(File logDir) {
        return String.format("%s/%s_%s.txt", logDir.getAbsolutePath(), LOG_FILE_PREFIX, FILE_TIME_FORMAT.format(new Date()));
    }

    public static File ensureLogDir(File tempDir) {
        File logDir;

        if (null != tempDir) {
            logDir = new File(tempDir, LOG_DIR);
        } else {
            // A null tempDir means the log directory sits under AcsConfig's root path.
            logDir = new File(AcsConfig.getRootPath(), LOG_DIR);
        }

        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        return logDir;
    }

    public static void init(File sdkLibs) {
        // Needs a non-null sdkLibs, since deleteLogFiles calls listFiles on it directly. It clears
        // matching files in the base directory itself, not in its log subdirectory.
        deleteLogFiles(sdkLibs);
        File logDir = ensureLogDir(sdkLibs);
        trimOldLogs(logDir);
        BSLog.setup(new com.cylara.utils.StreamSdkY.FileLogger(JniNative.StreamSdkE(), newLogFileName(logDir)));
    }

    public static void trimOldLogs(File logDir) {
        File[] logFiles = listLogFiles(logDir);

        if (null == logFiles || logFiles.length <= MAX_LOGFILE_COUNT) {
            return;
        }

        // With 12 files this deletes indices 11, 10 and 9, keeping the newest nine (0 to 8).
        for (int i = logFiles.length - 1; i >= MAX_LOGFILE_COUNT; --i) {
            File file = logFiles[i];
            Log.info("LogcatHelper", "delete: " + file.getName() + ", " + file.length());
            file.delete();
        }
    }

    public static void deleteLogFiles(File tempDir) {
        File[] logFiles = tempDir.listFiles((dir, name) -> name.matches(LOG_FILE_REGEX));
        if (null != logFiles && logFiles.length > 0) {
            for (File logFile : logFiles) {
                logFile.delete();
            }
        }
    }

    public static void startLogcat(File sdkLibs, boolean clear) {
        try {
            deleteLogFiles(sdkLibs);

            File logDir = ensureLogDir(sdkLibs);
            trimOldLogs(logDir);

            String cmd;
            if (clear) {
                // The "&&" needs a shell, so this command runs through "sh -c" in array form; the
                // plain exec below would not interpret it.
                cmd = String.format("logcat -c && logcat -f %s", newLogFileName(logDir));
                Log.info("LogcatHelper", cmd);
                Runtime.getRuntime().exec(new String[]{"sh", "-c", cmd});
            } else {
                cmd = String.format("logcat -f %s", newLogFileName(logDir));
                Log.info("LogcatHelper", cmd);
                // The process is started and not waited on, so logcat keeps writing after this
                // method returns.
                Runtime.getRuntime().exec(cmd);
            }
        } catch (IOException e) {
            Log.error("LogcatHelper", e.toString());
            e.printStackTrace();
        }
    }

    public static File zipLogs() {
        // Always uses the default root log directory, whatever base directory init or startLogcat
        // was given.
        File logDir = ensureLogDir(null);
        File[] logFiles = listLogFiles(logDir);
        if (logFiles != null && logFiles.length > 0) {
            File file = new File(logDir, FILE_TIME_FORMAT.format(new Date()) + "." + LOG_FILE_ZIP);
            Zipper zip = new Zipper();
            // Returns null both when there are no log files and when zipping fails.
            if (zip.zip(logFiles, file)) {
                return file;
            }
        }

        return null;
    }
}
