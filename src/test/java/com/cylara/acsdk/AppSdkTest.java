package com.cylara.acsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cylara.acsdk.sensor.SensorControl;
import com.cylara.https.HttpRequest;
import com.cylara.utils.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSdkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void initSetsUpConfigAndWritesTheLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File base = tmp.newFolder("sdk");
        HttpRequest.useOkHttp = true;

        AppSdk.initNative(app, null);   // the native libraries: a no-op on this host
        AppSdk.init(app, base);
        Log.info("AppSdkTest", "hello log");

        assertFalse(HttpRequest.useOkHttp);
        assertTrue(SensorControl.enabled);
        File logDir = new File(base, "log");
        String text = "";
        for (int i = 0; i < 300 && !text.contains("hello log"); i++) {
            Thread.sleep(10);
            File[] logs = logDir.listFiles((d, n) -> n.matches("c_.*_.*\\.txt"));
            if (logs != null && logs.length == 1) {
                text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            }
        }
        assertTrue(text, text.contains("I [bs-java][AppSdkTest]") && text.contains("hello log"));
    }
}
