package com.cylara.lfts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.cylara.utils.BSLog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LftsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** One end of the link: its buffers reach the peer on the peer's own thread, as over a network. */
    static class End extends Lfts {
        final ExecutorService wire = Executors.newSingleThreadExecutor();
        End peer;
        volatile String finishedPath, finishedExtra, error;

        End(Context context, File dir) {
            super(context, dir, 600, 3000);
        }

        @Override
        public boolean send(ByteBuffer buf) {
            final ByteBuffer copy = ByteBuffer.allocate(buf.remaining());
            copy.put(buf).flip();
            peer.wire.execute(() -> peer.onReceive(copy));
            return true;
        }

        @Override
        public void onFinished(String sid, String file, String extra) {
            if (!(sessions.get(sid) instanceof FileSender)) {
                finishedPath = file;
                finishedExtra = extra;
            }
            super.onFinished(sid, file, extra);
        }

        @Override
        public void onError(String sid, String file, long bytes, String key, Exception e) {
            error = String.valueOf(e);
            super.onError(sid, file, bytes, key, e);
        }
    }

    @Before
    public void setUp() {
        BSLog.setup();
    }

    @Test
    public void fileIsSentInPacketsAndReceivedWholeWithExtra() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] data = new byte[100 * 1024 + 123];
        new Random(7).nextBytes(data);
        File src = tmp.newFile("game.bin");
        Files.write(src.toPath(), data);
        File inbox = tmp.newFolder("inbox");

        End sender = new End(context, tmp.newFolder("unused"));
        End receiver = new End(context, inbox);
        sender.peer = receiver;
        receiver.peer = sender;

        String sid = sender.upload(src.getPath(), new JSONObject().put("fileMd5", "").put("tag", "save"), 80000);
        assertEquals(FilePacket.fileKey(src.getAbsolutePath(), data.length), sid);

        for (int i = 0; i < 1000 && receiver.finishedPath == null && receiver.error == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertEquals(null, receiver.error);
        File got = new File(receiver.finishedPath);
        assertEquals(new File(inbox, src.getAbsolutePath()).getPath(), got.getPath());
        assertArrayEquals(data, Files.readAllBytes(got.toPath()));
        JSONObject extra = new JSONObject(receiver.finishedExtra);
        assertEquals("save", extra.getString("tag"));
        assertEquals(32, extra.getString("fileMd5").length());
        for (int i = 0; i < 200 && !sender.sessions.isEmpty(); i++) Thread.sleep(5);
        assertTrue(sender.sessions.isEmpty());
    }

    @Test
    public void uploadWithoutExtraResumesAfterBeingStopped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] data = new byte[50 * 1024];
        new Random(11).nextBytes(data);
        File src = tmp.newFile("replay.bin");
        Files.write(src.toPath(), data);
        File inbox = tmp.newFolder("inbox3");

        // a first try, with nobody answering, is stopped; it leaves its resume key behind
        Lfts offline = new Lfts(context, tmp.newFolder("unused3"), 600, 3000);
        String sid = offline.upload(src.getPath(), null, 80000);
        offline.stop(sid);

        End sender = new End(context, tmp.newFolder("unused4"));
        End receiver = new End(context, inbox);
        sender.peer = receiver;
        receiver.peer = sender;
        assertEquals(sid, sender.upload(src.getPath(), null, 80000));

        for (int i = 0; i < 1000 && receiver.finishedPath == null && receiver.error == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertEquals(null, receiver.error);
        assertArrayEquals(data, Files.readAllBytes(new File(receiver.finishedPath).toPath()));
    }

    @Test
    public void receiverRefusesPathOutsideItsFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File inbox = tmp.newFolder("inbox2");
        End receiver = new End(context, inbox);
        End sender = new End(context, inbox);
        receiver.peer = sender;

        FilePacket knock = new FilePacket(new File("x"), null);
        knock.filePath = "../escape.bin";
        knock.filePathBytes = knock.filePath.getBytes();
        ByteBuffer buf = knock.writeKnock();
        buf.flip();
        receiver.onReceive(buf);

        assertTrue(receiver.error.contains("invalid file name"));
        assertTrue(receiver.sessions.isEmpty());
    }
}
