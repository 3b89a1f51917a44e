package com.sq.sdk.cloudgame.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sq.sdkhotfix.listener.OnUnZipTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkHotFixHandlerTest {

    /** The facade's unzip form puts a patch zip's files in the given folder and reports success. */
    @Test
    public void unzipPatchPackageIntoGivenFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getCacheDir(), "patch.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("libUnionCloud.json"));
            z.write("{\"sdkFixVersionCode\":3}".getBytes(StandardCharsets.UTF_8));
        }
        File dir = new File(app.getFilesDir(), "unzipped");
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Boolean> success = new AtomicReference<>();
        SdkHotFixHandler.executeUnZipPatchPkgTask(app, zip.getPath(), dir.getPath(), new OnUnZipTaskListener() {
            public void onUnZipError(String msg) { done.countDown(); }
            public void onUnZipStart(String zipFilePath, String unZipPath) { }
            public void onUnzipFinish(String zipFilePath, String unZipPath, boolean ok, Exception e) {
                success.set(ok);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, success.get());
        assertEquals("{\"sdkFixVersionCode\":3}",
                new String(Files.readAllBytes(new File(dir, "libUnionCloud.json").toPath()), StandardCharsets.UTF_8));
    }
}
