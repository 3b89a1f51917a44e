/*
 * Writes one incoming file transfer to disk, driven by packets from the dispatcher: a knock
 * reports how many bytes already exist so the sender can resume, each data packet appends its
 * payload and is acknowledged, and the end packet closes the file, checks an optional MD5 and
 * acknowledges completion. The open RandomAccessFile is created on the first data packet and
 * reused across calls until closeFile. A failure in any handler sends an error packet back and
 * reports through the callback's onError. Progress is reported once per reportIntervalMs, and also
 * whenever the offset reaches the file size.
 */
package com.cylara.lfts;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkW;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * 对应于一个接收会话
 */
public final class FileReceiver {
    /**
     * Receives every response buffer this session sends, plus its progress, finish and error
     * reports.
     */
    public final FileSenderCallback callback;
    /**
     * Resolved under dir from the packet's path, so a path with ".." can point outside dir;
     * isInsideBaseDir rejects that case.
     */
    public final File targetFile;
    private final File baseDir;
    /**
     * Null until the first data packet opens it, and null again after closeFile.
     */
    public RandomAccessFile file;

    // STAT
    public final long   reportIntervalMs;
    /**
     * Set by elapsed(): the time of the last report, and the earliest time the next periodic
     * report may fire.
     */
    public long         lastReportTime;
    public long         nextReportTime;
    /**
     * Bytes written since the last progress report; reset to zero after each report.
     */
    public long         bytesSinceReport;

    /**
     * Only the packet's filePath is used here; nothing on disk is touched until a knock or data
     * packet arrives.
     */
    public FileReceiver(FileSenderCallback callback, FilePacket hdr, File dir, long reportIntervalMs) {
        this.callback   = callback;
        this.targetFile = new File(dir, hdr.filePath);
        this.baseDir    = dir;
        this.reportIntervalMs = reportIntervalMs;
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. The trailing separator
     * stops a sibling such as "/data/inbox/x" from passing for base "/data/in". A null baseDir
     * means the current directory, and any IOException counts as outside.
     */
    private boolean isInsideBaseDir() {
        try {
            String base = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return targetFile.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file is closed before the digest runs so the hash reads the finished file without an
     * open handle. If verification throws, no EOF response is sent; an error packet and onError
     * follow instead.
     */
    public void onEof(FilePacket hdr) {
        try {
            Log.info("FileReceiver", "onReqEof: "+hdr+","+hdr.extra);
            closeFile();
            verifyMd5(hdr);
            ByteBuffer buf = hdr.writeEofRsp();
            buf.flip();
            Log.info("FileReceiver", "rspEof: "+hdr);
            callback.send(buf);
            callback.onFinished(hdr.fileId, targetFile.getPath(), hdr.extra);
        } catch (Exception e) {
            sendError(hdr, e);
            fail(hdr, e);
        }
    }

    /**
     * The check runs only when extra is non-empty JSON carrying a non-empty fileMd5. On a mismatch
     * the received file is deleted and an exception is thrown. Malformed JSON also throws, so
     * onEof fails the session.
     */
    private void verifyMd5(FilePacket hdr) throws Exception {
        if (!TextUtils.isEmpty(hdr.extra)) {
            try {
                JSONObject json = new JSONObject(hdr.extra);
                String expect = json.optString("fileMd5");
                if (!TextUtils.isEmpty(expect)) {
                    String md5 = StreamSdkW.digestFile(targetFile);
                    if (!md5.equals(expect)) {
                        // 删除临时文件
                        Log.info("FileReceiver", "md5: "+expect+", "+md5);
                        targetFile.delete();
                        throw new RuntimeException("@fileMd5 is not matched");
                    }
                }

            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * The chunk is written and hdr.offset advanced before the response is built, so a failed write
     * produces an error packet instead of an acknowledgement.
     */
    public void onData(FilePacket hdr) {
        try {
            writeFile(hdr);
            ByteBuffer buf = hdr.writeChunkRsp();
            buf.flip();
            callback.send(buf);

            // STAT
            final long now    = SystemClock.uptimeMillis();
            // A report fires when the interval has elapsed or the transfer has reached the file
            // size, so the last chunk always gets one.
            if (now>=nextReportTime || hdr.offset >= hdr.fileSize) {
                long elapsed = elapsed(now);
                float speed = 0f;
                if (elapsed > 0) { // 单位: K-bits/s
                    // Bits per millisecond equals kilobits per second: 75,000 bytes in 600 ms
                    // gives 600,000 bits / 600 = 1000.
                    speed = (bytesSinceReport << 3) * 1.0f / elapsed; // bits/ms
                }
                bytesSinceReport = 0;
                float progress = hdr.offset * 1.0f / hdr.fileSize;
                callback.onProgress(hdr.fileId, targetFile.getPath(), progress, speed); // K-bits/s
            }

        } catch (Exception e) {
            sendError(hdr, e);
            fail(hdr, e);
        }
    }

    /**
     * The first call opens the file and seeks to its end, matching the resume offset that the
     * knock reported. Data goes to the file's current position, not to any offset carried by the
     * packet, so chunks must arrive in order.
     */
    private void writeFile(FilePacket hdr) throws IOException {
        if (file == null) {
            if (!isInsideBaseDir()) {
                throw new IOException("invalid file name: " + targetFile.getPath());
            }
            if (!targetFile.exists()) {
                targetFile.getParentFile().mkdirs();
                targetFile.createNewFile();
            }
            file = new RandomAccessFile(targetFile, "rw");
            file.seek(targetFile.length());
        }
        final int pos = hdr.buffer.position();
        final int len = hdr.buffer.remaining();
        // Reads straight from the backing array between position and limit, so the packet buffer
        // must be array-backed.
        final byte[] data = hdr.buffer.array();
        file.write(data, pos, len);
        hdr.offset += len;
        bytesSinceReport += len;
    }

    /**
     * The offset sent back is the existing file's length, so a partly received file resumes at
     * that byte instead of starting over. The elapsed call starts the first progress interval at
     * knock time. A false return from send fails the session.
     */
    public void onKnock(FilePacket hdr) {
        if (!isInsideBaseDir()) {
            IOException e = new IOException("invalid file name: " + targetFile.getPath());
            sendError(hdr, e);
            fail(hdr, e);
            return;
        }

        // 检查文件是否存在
        hdr.offset = targetFile.exists() ? targetFile.length() : 0;

        // 响应
        Log.info("FileReceiver", "onReqKnock: "+hdr);
        elapsed(SystemClock.uptimeMillis());

        ByteBuffer buf = hdr.writeKnockRsp();
        buf.flip();
        Log.info("FileReceiver", "rspKnock: "+hdr);
        if (!callback.send(buf)) {
            fail(hdr, new IOException("sendBuffer() fail"));
        }
    }

    /**
     * Safe to call repeatedly; later calls do nothing once file is null.
     */
    public void closeFile() {
        if (file != null) {
            FileHelper.close(file);
            file = null;
        }
    }

    /**
     * Replaces hdr.extra with the exception text, encoded in the platform default charset, and
     * writes the error from a copy of the packet.
     */
    public void sendError(FilePacket hdr, Exception e) {
        hdr.extra = e.toString();
        hdr.extraBytes = hdr.extra.getBytes();
        ByteBuffer buf = new FilePacket(hdr).writeError();
        buf.flip();
        callback.send(buf);
    }

    /**
     * Reports how far the transfer got through hdr.offset; the MD5 argument is always null from
     * here.
     */
    public void fail(FilePacket hdr, Exception e) {
        closeFile();
        callback.onError(hdr.fileId, targetFile.getPath(), hdr.offset, null /*fileMd5*/, e);
    }

    // STAT
    private long elapsed(final long now) {
        final long elapsed = now - lastReportTime;
        lastReportTime = now;
        nextReportTime = now + reportIntervalMs;
        return elapsed;
    }

}
