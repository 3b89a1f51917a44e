package com.sq.sdkhotfix.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sq.base.pub.SUnionSdkUtils;
import com.sq.sdkhotfix.bean.PatchTaskParam;
import com.sq.sdkhotfix.bean.PatchTaskResult;
import com.sq.sdkhotfix.download.DownloadListener;
import com.sq.sdkhotfix.download.DownloadManager;
import com.sq.sdkhotfix.download.DownloadRecord;
import com.sq.sdkhotfix.download.DownloadTask;
import com.sq.sdkhotfix.download.exception.Md5NotMatchException;
import com.sq.sdkhotfix.listener.OnGetPatchTaskListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SqApiBackend;
import standin.StandInServer;

/** Patch download, MD5 check and unzip. */
@RunWith(RobolectricTestRunner.class)
public class PatchDownloadTest {

    private StandInServer server;
    private Application app;
    private byte[] zip;
    private SqApiBackend backend;
    private final AtomicReference<PatchTaskResult> end = new AtomicReference<>();
    private final AtomicReference<Throwable> downloadError = new AtomicReference<>();

    private final OnGetPatchTaskListener listener = new OnGetPatchTaskListener() {
        public void onTaskStart(PatchTaskResult rs) { }
        public void onDownloadStart(PatchTaskResult rs, DownloadTask task) { }
        public void onDownloadProgress(PatchTaskResult rs, DownloadTask task, int percent) { }
        public void onDownloadError(PatchTaskResult rs, DownloadTask task, Throwable e) { downloadError.set(e); }
        public void onDownloadFinish(PatchTaskResult rs, DownloadTask task, boolean isSuccess) { }
        public void onUnZipStart(PatchTaskResult rs, String zipFilePath, String unZipPath) { }
        public void onUnzipFinish(PatchTaskResult rs, String zipFilePath, String unZipDirPath, Throwable e) { }
        public void onTaskEnd(PatchTaskResult rs) { end.set(rs); }
    };

    @Before
    public void setUp() throws Exception {
        HotFixHandler.instance = null;
        HotFixContextHolder.instance = null;
        DownloadManager.instance = null;
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("libUnionCloud.json"));
            z.write("{\"sdkModelName\":\"libUnionCloud\"}".getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("../escape.txt"));
            z.write(1);
        }
        zip = out.toByteArray();
        backend = SqApiBackend.install(server);
        backend.files.put("/sq/patch/patch-1.zip", zip);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PatchTaskResult run(String md5) throws InterruptedException {
        PatchTaskParam param = new PatchTaskParam(server.url() + "/sq/patch/patch-1.zip", md5, 0, 0);
        SUnionSdkUU.getInstance().startPatchTask(app, "libUnionCloud", param, listener);
        for (int i = 0; i < 500 && end.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("patch task did not end", end.get());
        return end.get();
    }

    @Test
    public void patchZipIsDownloadedCheckedUnzippedAndRecorded() throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));

        PatchTaskResult result = run(md5);

        assertNull(result.getFinalException());
        File patchDir = new File(app.getFilesDir(), "libUnionCloud");
        assertTrue(new File(patchDir, "libUnionCloud.json").exists());
        assertFalse(new File(app.getFilesDir(), "escape.txt").exists());
        assertFalse(new File(app.getFilesDir(), "libUnionCloud_tmp").exists());
        DownloadRecord record = DownloadRecord.fromJson(
                SUnionSdkUtils.getHotFixSp("lib_download_record").getString(md5, null));
        assertNotNull(record);
        assertEquals(zip.length, record.getTotalSize());
        assertTrue(result.getDownloadTask().checkDownloadOk());
    }

    @Test
    public void patchWithWrongMd5IsRefused() throws Exception {
        PatchTaskResult result = run("0123456789abcdef0123456789abcdef");

        assertTrue(downloadError.get() instanceof Md5NotMatchException);
        assertTrue(result.getFinalException() instanceof Md5NotMatchException);
        assertFalse(new File(app.getFilesDir(), "libUnionCloud/libUnionCloud.json").exists());
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /** Downloads url to target with the download manager, tagged by its url, checked against md5. */
    private DownloadTask download(String url, File target, String md5) throws InterruptedException {
        AtomicReference<Boolean> done = new AtomicReference<>();
        DownloadTask task = new DownloadTask(url, url, target.getPath(), new DownloadListener() {
            public void onStart(DownloadTask t) { }
            public void onComplete(DownloadTask t) { }
            public void onProgress(DownloadTask t, int percent) { }
            public void onError(DownloadTask t, Throwable ex) { }
            public void onResult(DownloadTask t, boolean result) { done.set(result); } // the manager then lets the tag go
            public void onCancel(DownloadTask t) { }
        });
        HotFixContextHolder.getInstance().init(app); // as a patch task starts
        task.setSaveRecord(true);
        task.setEnableFastDownload(true);
        task.setTargetFileMd5(md5);
        DownloadTask.applyCheckSumFile(task, true);
        DownloadManager.getInstance().startDownload(task);
        for (int i = 0; i < 500 && done.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Boolean.TRUE, done.get());
        return task;
    }

    /** A new version at the same url, with its own MD5, is downloaded again rather than taken from the old record. */
    @Test
    public void newVersionAtTheSameUrlIsDownloadedAgain() throws Exception {
        String url = server.url() + "/sq/patch/patch-1.zip";
        File target = new File(app.getCacheDir(), "sdk_patch_download/patch-1.zip");
        download(url, target, md5(zip));

        byte[] v2 = "patch version 2".getBytes(StandardCharsets.UTF_8);
        backend.files.put("/sq/patch/patch-1.zip", v2);
        DownloadTask task = download(url, target, md5(v2));

        assertArrayEquals(v2, Files.readAllBytes(target.toPath()));
        assertEquals(md5(v2), task.getTargetFileMd5());
    }
}
