package com.sq.sdk.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sq.sdkhotfix.bean.FixInfo;
import com.sq.sdkhotfix.handler.HotFixHandler;
import com.sq.sdkhotfix.log.HotFixLogger;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudSdkSuperTest {

    /** The app start loads the SDK's base fix config, marks the start and keeps the trace log. */
    @Test
    public void appStartLoadsTheBaseFixConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudSdkSuper.onAppCreate(app, true);

        assertTrue(CloudSdkSuper.isInitOnAppCreate);
        assertEquals(2, HotFixLogger.instance.config.level);
        FixInfo base = HotFixHandler.getInstance().getFixInfo(CloudSdkSuper.UNION_SDK_CONFIG_NAME);
        assertNotNull(base);
        assertEquals("7b442740-b455-4989-975a-109848208aea-20250424172958", base.getHotFixSign());
        File log = new File(app.getFilesDir(), "libUnionCloud/hotFixTraceLog.log");
        String trace = new String(Files.readAllBytes(log.toPath()));
        assertTrue(trace, trace.contains("\"result\":\"noUpdate\""));
    }

    /** The hot-fix load must run on the main thread, as Application.onCreate does. */
    @Test
    public void appStartOffTheMainThreadIsRefused() throws Exception {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                CloudSdkSuper.onAppCreate(RuntimeEnvironment.getApplication(), false);
            } catch (Throwable e) {
                thrown.set(e);
            }
        });
        t.start();
        t.join();
        if (!(thrown.get() instanceof IllegalStateException)) {
            fail("expected IllegalStateException, got " + thrown.get());
        }
    }
}
