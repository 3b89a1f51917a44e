package cn.uc.paysdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.log.impl.DateLogFileName;
import cn.uc.paysdk.log.impl.LogSwitch;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;
import standin.UcPayLogBackend;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    static final long DAY = TimeUnit.DAYS.toMillis(1);

    static File file(File dir, String channel, long time) throws Exception {
        File f = new File(dir, DateLogFileName.name(channel, new Date(time)));
        Files.write(f.toPath(), ("old " + channel + "\n").getBytes(StandardCharsets.UTF_8));
        f.setLastModified(time);
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void recordsQueuedBeforeInitAreWrittenAfterItAndOldFilesCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CommonVars.context = context;
        Logger.setLogExecutor(Runnable::run);
        StandInServer server = StandInServer.start();
        UcPayLogBackend.install(server);
        LogSwitch.uploadUrl = server.url() + UcPayLogBackend.UPLOAD_PATH;
        long now = System.currentTimeMillis();
        File dir = new File(context.getFilesDir(), "uc_test_logs");
        dir.mkdirs();
        File expired = file(dir, "debug", now - 30 * DAY);
        File yesterday = file(dir, "event", now - DAY);
        File today = new File(dir, DateLogFileName.name("debug", new Date(now)));
        try {
            Logger.d("PAY", "before init", "detail-1");
            Logger.d("PAY", "no detail, dropped", "");
            assertFalse(today.exists());

            Logger.init("uc_test_logs");
            Logger.e("PAY", "after init", 7, "detail-2", "n");
            Logger.critical("PAY", "crash", "stack", false, "");

            String debug = read(today);
            assertTrue(debug, debug.indexOf("before init") >= 0
                    && debug.indexOf("before init") < debug.indexOf("after init"));
            assertFalse(debug, debug.contains("dropped"));
            assertTrue(read(new File(dir, DateLogFileName.name("critical", new Date(now)))).contains("crash\tstack"));
            assertFalse(expired.exists());
            long deadline = System.currentTimeMillis() + 10_000;
            while (yesterday.exists() && System.currentTimeMillis() < deadline) Thread.sleep(20);
            assertEquals("old event\n", UcPayLogBackend.uploads.get(yesterday.getName()));
            assertFalse(yesterday.exists());
            assertTrue(LogContext.sIsUploadSuccess);
        } finally {
            LogSwitch.uploadUrl = null;
            server.stop();
        }
    }

    @Test
    public void trimKeepsTheNewestFilesByDateWhateverTheChannel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CommonVars.context = context;
        LogContext logContext = LogContext.getInstance();
        logContext.setSystemProxy(new Logger.DefaultSystemProxy());
        logContext.setLogConfig(new LogConfig(context));
        logContext.setLogFolderName("uc_trim_logs");
        File dir = new File(context.getFilesDir(), "uc_trim_logs");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        int max = logContext.getConfig().getMaxFileCount();
        for (int i = 0; i < max + 2; i++) {
            file(dir, i % 2 == 0 ? "mark" : "event", now - i * DAY);
        }
        LogFiles.trimOldLogs(logContext);
        assertEquals(max, dir.listFiles().length);
        assertFalse(new File(dir, DateLogFileName.name("mark", new Date(now - max * DAY))).exists());
        assertFalse(new File(dir, DateLogFileName.name("event", new Date(now - (max + 1) * DAY))).exists());
        assertTrue(new File(dir, DateLogFileName.name("event", new Date(now - (max - 1) * DAY))).exists());
    }
}
