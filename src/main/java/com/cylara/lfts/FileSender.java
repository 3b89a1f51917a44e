/*
 * Streams one file to a peer through the callback's send method, in a knock, chunks, end-of-file
 * sequence driven by messages on its ThreadHandler. onLooperPrepared sends a knock (301) and arms
 * a timeout. The peer's knock reply, delivered to onRspKnock, gives the offset to resume from.
 * After that, message 303 repeatedly sends paced chunks, and 305 sends the end-of-file message
 * with a second timeout. onRspChunk advances the acknowledged offset that limits how far sending
 * may run ahead. onRspEof or fail ends the transfer through the callback. On failure the callback
 * receives key(), which the fileKey constructor accepts to send the same file again.
 */
package com.cylara.lfts;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkW;
import com.cylara.utils.ThreadHandler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public final class FileSender extends ThreadHandler {

    public final FileSenderCallback callback;
    public final FilePacket packet;
    public long nextReportAt;
    /**
     * Highest offset the peer has confirmed; sendChunk stalls while more than 512 KiB of sent data
     * lies beyond it.
     */
    public long ackedOffset;
    public long lastReportAt;
    public long bytesSinceReport;
    public RandomAccessFile file;
    /**
     * Delay in ms between chunk messages, taken from calcInterval.
     */
    public int schedInterval;
    public int brKbps;
    public final long knockTimeoutMs;
    public final long progressIntervalMs;

    /**
     * Answers !quitRequested to each progress callback from StreamSdkW.digestFile while the file
     * is hashed.
     */
    public final StreamSdkW.ProgressListener hashListener = new StreamSdkW.ProgressListener() {
        @Override
        public boolean onProgress(long offset, long fileSize) {
            return !quitRequested;
        }
    };

    /**
     * @param jsonObject Optional param for sending file, param.extra, optional
     */
    public FileSender(FileSenderCallback callback, String inFileId, JSONObject jsonObject,
                      long progressIntervalMs, long knockTimeoutMs) {
        super("FileSender");
        this.callback = callback;
        // The path supplies the packet's path, size and hashed id; the JSON, if any, travels as
        // extra text in the eof message.
        this.packet = new FilePacket(new File(inFileId),
                jsonObject != null ? jsonObject.toString() : null);
        this.progressIntervalMs = progressIntervalMs;
        this.knockTimeoutMs = knockTimeoutMs;
    }

    // send cached file data
    public FileSender(FileSenderCallback callback, String fileKey,
                      long progressIntervalMs, long knockTimeoutMs) {
        super("FileSender");
        this.callback = callback;

        // A bufferless packet is used only to decode the key's path and extra. The key's offset is
        // not reused, because the resume point comes from the peer's knock reply.
        FilePacket reqKnock = new FilePacket((ByteBuffer) null, (byte[]) null);
        reqKnock.parse(fileKey);
        this.packet = new FilePacket(new File(reqKnock.filePath), reqKnock.extra);
        this.progressIntervalMs = progressIntervalMs;
        this.knockTimeoutMs = knockTimeoutMs;
    }

    private boolean rebuildFileMd5(FilePacket packet) {
        // set param.extra.fileMd5
        if (!TextUtils.isEmpty(packet.extra)) {
            try {
                JSONObject extraObj = new JSONObject(packet.extra);
                if (extraObj.has("fileMd5")) {
                    String fileMd5 = StreamSdkW.digestFile(new File(packet.filePath), hashListener);
                    if (quitRequested || TextUtils.isEmpty(fileMd5)) {
                        return false;
                    }
                    extraObj.put("fileMd5", fileMd5);
                    packet.extra = extraObj.toString();
                    packet.extraBytes = packet.extra.getBytes();
                    Log.info(tag, "rebuildFileMd5: " + packet + "," + packet.extra);
                }
            } catch (Exception e) {
                Log.error(tag, e.toString());
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes 1 and 2 are the knock and eof timeouts, while 303 and 305 reuse the chunk and eof
        // command numbers as send steps.
        switch (msg.what) {
            case 1:
                fail(new RuntimeException("rspKnockTimeout"));
                break;
            case 2:
                fail(new RuntimeException("rspEofTimeout"));
                break;
            case 303: // send next chunk
                try {
                    sendChunk();
                } catch (Exception e) {
                    fail(e);
                }
                break;
            case 305: // send eof
                try {
                    sendEof();
                } catch (Exception e) {
                    fail(e);
                }
                break;
        }
        return true;
    }

    @Override
    public void onLooperPrepared() {
        // Clamps the bit rate to 256..80000 kbps, e.g. 100000 becomes 80000 and 100 becomes 256.
        brKbps = Math.min(80000, brKbps = arguments.getInt("brKbps"));
        brKbps = Math.max(256, brKbps);
        final int chunk = 32 << 10;
        schedInterval = calcInterval(brKbps, chunk);
        Log.info(tag, "brKbps:" + brKbps + ", chunk:" + chunk + ", schedInterval:" + schedInterval);

        if (rebuildFileMd5(packet)) {
            ByteBuffer buffer = packet.writeKnock();
            ((Buffer) buffer).flip();
            Log.info(tag, "reqKnock: " + packet);
            callback.send(buffer);
        }

        // The knock timeout is armed whether or not the knock was sent.
        sendMessageDelayed(1, knockTimeoutMs);
    }

    @Override
    public void onThreadExit() {
        FileHelper.close(file);
    }

    public void onRspKnock(FilePacket rsp) {
        try {
            // Removing message 1 cancels the knock timeout; the handler is null-checked before
            // use.
            Handler handler = getHandler();
            if (handler != null) {
                handler.removeMessages(1);
            }
            // The peer's offset becomes both the send position and the acknowledged offset, so a
            // partly received file resumes there; an offset at or past fileSize goes straight to
            // eof.
            packet.offset = ackedOffset = rsp.offset;
            lastReportAt = SystemClock.uptimeMillis();
            nextReportAt = lastReportAt + progressIntervalMs;
            if (packet.offset < packet.fileSize) {
                Log.info(tag, "onRspKnock: " + packet);
                file = new RandomAccessFile(packet.filePath, "r");
                file.seek(packet.offset);
                sendMessage(303);
            } else {
                sendMessage(305);
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    public void onRspError(FilePacket rsp) {
        fail(new RuntimeException(rsp.extra));
    }

    public void onRspChunk(FilePacket rsp) {
        ackedOffset = rsp.offset;
    }

    public void onRspEof(FilePacket rsp) {
        // Removing message 2 cancels the eof timeout before completion is reported.
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeMessages(2);
        }
        Log.info(tag, "onRspEof: " + rsp);
        quitRequested = true;
        callback.onFinished(packet.fileId, packet.filePath, packet.extra);
    }

    public void fail(Exception e) {
        quitRequested = true;
        // key() carries the current offset, fileSize, path and extra, a string the fileKey
        // constructor accepts to send the file again.
        callback.onError(packet.fileId, packet.filePath, packet.offset, packet.key(), e);
    }

    public static int calcInterval(int brKbps, int chunk) {
        // Converts kbit/s to bytes per second, then to chunks per second, and returns ms per chunk
        // plus 1, truncated. 256 kbps gives 32000 B/s, 0.977 chunks/s and 1025 ms; 80000 kbps
        // gives 10,000,000 B/s, 305.2 chunks/s and 4 ms.
        int bps = brKbps * 1000 >> 3;
        float sps = (float) bps / (float) chunk;
        return (int) (1000f / sps + 1f);
    }

    private long tick(long now) {
        // Returns the ms since the last report and starts the next report window.
        long interval = now - lastReportAt;
        lastReportAt = now;
        nextReportAt = now + progressIntervalMs;
        return interval;
    }

    private void sendEof() throws IOException {
        ByteBuffer buffer = packet.writeEof();
        ((Buffer) buffer).flip();
        Log.info(tag, "reqEof: " + packet + "," + packet.extra);
        if (!callback.send(buffer)) {
            throw new IOException("sendBuffer() fail");
        }
        // Allows one second of waiting for the eof reply per MiB, kept between 10 s and one hour:
        // 2 MiB gives 10 s, 500 MiB gives 500 s and 10 GiB gives 3600 s.
        long maxWaitSecs = 60 * 60 * 1;
        long fileMb = packet.fileSize >> 20;
        long waitSecs = Math.min(maxWaitSecs, Math.max(10, fileMb));
        Log.info(tag, "timeout = " + waitSecs + "s");
        sendMessageDelayed(2, waitSecs * 1000);
    }

    private void sendChunk() throws IOException {
        // wait while too much data is not yet acknowledged
        if (packet.offset - ackedOffset > (2 << 18)) {
            sendMessageDelayed(303, schedInterval);
            return;
        }

        ByteBuffer buffer = packet.writeChunk();
        // writeChunk leaves the position after the header, and file bytes are read straight into
        // the array behind the buffer to fill the rest of the 32 KiB, e.g. 32768 - 94 = 32674
        // bytes after a 94-byte header.
        int position = buffer.position();
        int chunk = buffer.remaining();
        int count = file.read(packet.chunk, position, chunk);
        ((Buffer) buffer).position(position + count);
        ((Buffer) buffer).flip();

        if (!callback.send(buffer)) {
            throw new IOException("sendBuffer() fail");
        }
        // offset moves only after send succeeds, so a failed send reports the offset before this
        // chunk.
        packet.offset += count;

        bytesSinceReport += count;

        // The next step is scheduled before the progress report, and reaching fileSize switches to
        // eof without the pacing delay.
        if (packet.offset >= packet.fileSize) {
            sendMessage(305);
        } else {
            sendMessageDelayed(303, schedInterval);
        }

        long now = SystemClock.uptimeMillis();
        // The final chunk always triggers a report, even inside the interval. The rate is in bits
        // per millisecond over the window: 1,000,000 bytes in 1000 ms gives 8000.
        if (now >= nextReportAt || packet.offset >= packet.fileSize) {
            long interval = tick(now);
            float mbps = interval > 0 ? (float) (bytesSinceReport << 3) / interval : 0;
            bytesSinceReport = 0;
            callback.onProgress(packet.fileId, packet.filePath,
                    packet.offset / (float) packet.fileSize, mbps);
        }
    }
}
