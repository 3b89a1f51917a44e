/*
 * Manages file transfer sessions in both directions, keyed by file id. Each incoming packet is
 * decoded and routed by command code to the matching sender or receiver, and a knock (301) creates
 * a new receiver. Lfts is the callback for every session it creates, so finishing, failing or
 * stopping a session releases its file or sender and removes it from the map. SharedPreferences
 * holds a sender's knock key so an interrupted upload can be rebuilt under the same id. Upload ids
 * are derived from path and length, so an unchanged file maps to the same session and stored
 * record.
 */
package com.cylara.lfts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.cylara.utils.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Lfts implements FileSenderCallback {
    /**
     * Each value is either a FileSender or a FileReceiver, keyed by file id; the concurrent map
     * allows packets and control calls to arrive on different threads.
     */
    public final Map<String, Object> sessions = new ConcurrentHashMap<>();
    public final long timeoutMs;
    public final long reportIntervalMs;
    public final File dir;
    public final SharedPreferences prefs;

    public Lfts(Context context, File dir, long reportIntervalMs, long timeoutMs) {
        this.dir = dir;
        // Floors are enforced: a requested interval of 200 ms becomes 600, and a timeout of 1000
        // ms becomes 3000.
        this.reportIntervalMs = Math.max(600, reportIntervalMs);
        this.timeoutMs = Math.max(3000, timeoutMs);
        prefs = context.getSharedPreferences("lfts", Context.MODE_PRIVATE);
    }

    /**
     * Stops each session so its file or sender is released, then clears anything left.
     */
    public void stopAll() {
        for (String key : sessions.keySet())
            stop(key);
        sessions.clear();
    }

    /**
     * Packets whose file id has no session are silently dropped, except a knock, which always
     * creates one.
     */
    public void onReceive(ByteBuffer buf) {
        FilePacket hdr = new FilePacket(buf, null);
        hdr.read();

        // 3x1/3x3/3x5: 接收方请求; 3x2/3x4/3x6/3x7: 发送方响应
        if (hdr.command == 302) {
            Object o = sessions.get(hdr.fileId);
            if (o != null) FileSender.class.cast(o).onRspKnock(hdr);

        } else if (hdr.command == 306) {
            Object o = sessions.get(hdr.fileId);
            if (o != null) FileSender.class.cast(o).onRspEof(hdr);

        } else if (hdr.command == 304) {
            Object o = sessions.get(hdr.fileId);
            if (o != null) FileSender.class.cast(o).onRspChunk(hdr);

        } else if (hdr.command == 307) {
            Object o = sessions.get(hdr.fileId);
            if (o != null) FileSender.class.cast(o).onRspError(hdr);

        } else if (hdr.command == 301) {
            // A new receiver is put under the id, replacing any session already stored there.
            ensureDir(dir);
            FileReceiver receiver = new FileReceiver(this, hdr, dir, reportIntervalMs);
            sessions.put(hdr.fileId, receiver);
            receiver.onKnock(hdr);

        } else if (hdr.command == 305) {
            Object o = sessions.get(hdr.fileId);
            if (o != null) FileReceiver.class.cast(o).onEof(hdr);

        } else if (hdr.command == 303) {
            Object o = sessions.get(hdr.fileId);
            if (o != null) FileReceiver.class.cast(o).onData(hdr);
        }

    }

    /**
     * True for the response commands; 302, 304, 306 and 307 are the ones routed to a FileSender
     * above.
     */
    public static boolean isAckType(int type) {
        return type == 302
                || type == 304
                || type == 306
                || type == 307
        ;
    }

    @Override
    public boolean send(ByteBuffer buf) {
        return false;
    }

    @Override
    public void onError(String sid, String file, long bytes, String fileMd5, Exception e) {
        Object o = sessions.get(sid);
        if (o instanceof FileSender) {
            FileSender uploader = (FileSender) o;
            releaseUploader(uploader);
            if (bytes > 0) {
                // 记录已上传的字节数
                final String json = fileMd5;
                prefs.edit().putString(sid, json).commit();
            }
        } else if (o instanceof FileReceiver) {
            FileReceiver receiver = (FileReceiver) o;
            releaseReceiver(receiver);
        }
        sessions.remove(sid);
    }

    @Override
    public void onProgress(String sid, String file, float progress, float speed) {
        Log.info("Lfts", "%s,%s,%.2f,%.2f", sid, file, progress, speed);
    }

    @Override
    public void onFinished(String sid, String file, String fileMd5) {
        Object o = sessions.get(sid);
        if (o instanceof FileSender) {
            FileSender uploader = (FileSender) o;
            releaseUploader(uploader);
            // 清除上传进度记录
            prefs.edit().remove(sid).commit();
        } else if (o instanceof FileReceiver) {
            final FileReceiver receiver = (FileReceiver) o;
            releaseReceiver(receiver);
        }
        sessions.remove(sid);
    }

    /**
     * @param file 要发送的文件
     * @param extra 附加信息
     * @param br 码率
     *
     * @return 返回上传会话ID。 上传完成时也会从回调中获得此ID。 文件已在上传队列时返回null。
     */
    public String upload(String file, JSONObject extra, int br) {
        // The id depends on path and current length, so a file that has grown or shrunk gets a new
        // id and no old resume record. A null return means the same id is already active.
        File fsrc = new File(file);
        final String sid = FilePacket.fileKey(file, fsrc.length());
        if (sessions.containsKey(sid)) {
            Log.info("Lfts", "\u6587\u4ef6\u5df2\u7ecf\u5728\u4e0a\u4f20\u961f\u5217: "+file);
            return null;
        }

        //选取uploader: 新上传或者续传
        final FileSender uploader;
        // No stored value means a new upload, and its knock key is saved at once. Otherwise the
        // sender is rebuilt from the saved key to resume.
        String reqKnock = prefs.getString(sid, "");
        if (TextUtils.isEmpty(reqKnock)) {
            // new instance
            uploader = new FileSender(this, file, extra, reportIntervalMs, timeoutMs);
            // 先记录一下: sid --> REQ_KNOCK
            prefs.edit().putString(uploader.packet.fileId, uploader.packet.key()).commit();

        } else {
            // re-instance
            uploader = new FileSender(this, reqKnock, reportIntervalMs, timeoutMs);

        }
        // update queue
        sessions.put(sid, uploader);

        // The bitrate reaches the sender only through the "brKbps" bundle entry.
        Bundle args = new Bundle();
        args.putInt("brKbps", br);
        uploader.start(args);

        return sid;
    }

    /**
     * Stopping an upload saves its knock key only after some bytes were sent, so a later upload
     * call can resume it.
     */
    public void stop(String sid) {
        Object o = sessions.get(sid);
        if (o instanceof FileSender) {
            FileSender uploader = (FileSender) o;
            releaseUploader(uploader);
            // 把已上传的文件大小记录一下
            if (uploader.packet.offset > 0) {
                            prefs.edit().putString(uploader.packet.fileId, uploader.packet.key()).commit();
            }

        } else if (o instanceof FileReceiver) {
            final FileReceiver receiver = (FileReceiver) o;
            releaseReceiver(receiver);
        }
        sessions.remove(sid);
    }

    private void releaseUploader(FileSender uploader) {
        uploader.quit();
    }

    private void releaseReceiver(FileReceiver receiver) {
        receiver.closeFile();
    }

    /**
     * Only a missing directory is created, and it is then opened for read, write and execute by
     * all users, since ownerOnly is false. An existing directory is left untouched.
     */
    public static void ensureDir(File dir) {
        if (dir==null || dir.exists()) return;
        boolean ok = dir.mkdirs();
        Log.info("Lfts", "mkdir("+dir.getPath()+") = "+ok);
        dir.setReadable(true, false);
        dir.setWritable(true, false);
        dir.setExecutable(true, false);
    }

}
