/*
 * Encodes and decodes the big-endian messages of a chunked file transfer in one reusable
 * ByteBuffer. Every message starts with the same header: a short command, then fileSize and offset
 * as longs, then fileId and filePath, each as a short length plus its bytes. Commands 305, 306 and
 * 307 add a short-prefixed extra or error text, and a 303 header is followed by raw file data that
 * the caller writes into the rest of the buffer. Each write method clears the buffer first and
 * leaves it positioned after what it wrote, so the caller must flip it before sending. key and
 * parse turn size, offset, path and extra into a Base64 string and back.
 */
package com.cylara.lfts;

import android.text.TextUtils;

import com.cylara.utils.StreamSdkW;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FilePacket {

    public String fileId;
    public String filePath;
    public int command;

    public String extra;

    public long fileSize;
    public long offset;

    public byte[] fileIdBytes;
    public byte[] filePathBytes;
    public byte[] extraBytes;

    public final byte[] chunk;
    public final ByteBuffer buffer;

    /**
     * @param buffer Used as is when not null
     * @param chunk  Wrapped into the buffer only if buffer is null
     */
    public FilePacket(ByteBuffer buffer, byte[] chunk) {
        // A supplied buffer wins and chunk is then ignored. With both null, neither exists, which
        // is enough for parse and key but not for reading or writing.
        if (buffer != null || chunk == null) {
            this.chunk = null;
            this.buffer = buffer;
        } else {
            this.chunk = chunk;
            this.buffer = ByteBuffer.wrap(chunk);
        }
        // A buffer passed in may have been set to little-endian; forcing big-endian keeps both
        // ends of the wire in agreement.
        if (this.buffer != null) {
            this.buffer.order(ByteOrder.BIG_ENDIAN);
        }
    }

    private ByteBuffer readHeader() {
        // Lengths are read as signed shorts, and the strings are decoded with the platform default
        // charset, matching getBytes on the writing side.
        command = buffer.getShort();
        fileSize = buffer.getLong();
        offset = buffer.getLong();
        fileIdBytes = new byte[buffer.getShort()];
        buffer.get(fileIdBytes);
        fileId = new String(fileIdBytes);
        filePathBytes = new byte[buffer.getShort()];
        buffer.get(filePathBytes);
        filePath = new String(filePathBytes);
        return buffer;
    }

    public ByteBuffer read() {
        readHeader();

        // Only eof and error messages carry trailing text. For a 303 chunk the buffer is returned
        // positioned at the start of the file data.
        switch (command) {
            case 305: // eof request
            case 306: // eof response
                readExtra();
                break;
            case 307: // error response
                readError();
                break;
        }
        return buffer;
    }

    public ByteBuffer readExtra() {
        short extraLength = buffer.getShort();
        if (extraLength > 0) {
            extraBytes = new byte[extraLength];
            buffer.get(extraBytes);
            extra = new String(extraBytes);
        }
        return buffer;
    }

    public ByteBuffer writeKnock() {
        return writeHeader((short) 301);
    }

    public ByteBuffer writeKnockRsp() {
        return writeHeader((short) 302);
    }

    public ByteBuffer writeChunk() {
        return writeHeader((short) 303);
    }

    public ByteBuffer writeChunkRsp() {
        return writeHeader((short) 304);
    }

    public ByteBuffer writeEof() {
        return writeHeaderWithExtra((short) 305);
    }

    public ByteBuffer writeEofRsp() {
        return writeHeaderWithExtra((short) 306);
    }

    private ByteBuffer writeHeaderWithExtra(short command) {
        writeHeader(command);
        // Without extra text a zero length is written, which readExtra reads back as leaving extra
        // unset.
        if (extraBytes != null) {
            buffer.putShort((short) extraBytes.length);
            buffer.put(extraBytes);
        } else {
            buffer.putShort((short) 0);
        }
        return buffer;
    }

    private ByteBuffer writeHeader(short command) {
        ((Buffer) buffer).clear();
        buffer.putShort(command);
        buffer.putLong(fileSize);
        buffer.putLong(offset);
        buffer.putShort((short) fileIdBytes.length);
        buffer.put(fileIdBytes);
        buffer.putShort((short) filePathBytes.length);
        buffer.put(filePathBytes);
        return buffer;
    }

    public ByteBuffer readError() {
        short length = buffer.getShort();
        if (length > 0) {
            extraBytes = new byte[length];
            buffer.get(extraBytes);
            extra = new String(extraBytes);
        }
        return buffer;
    }

    public ByteBuffer writeError() {
        writeHeader((short) 307);
        buffer.putShort((short) extraBytes.length);
        buffer.put(extraBytes);
        return buffer;
    }

    public FilePacket(File file, String extra) {
        // 32 << 10 = 32768 bytes; a whole chunk message, header included, must fit in this array.
        this((ByteBuffer) null, new byte[32 << 10]);
        filePathBytes = (filePath = file.getAbsolutePath()).getBytes();
        fileSize = file.length();
        // The id is a hash of "path;size", so the same path with a different size gets a different
        // id.
        fileIdBytes = (fileId = fileKey(filePath, fileSize)).getBytes();
        this.extra = extra;
        if (!TextUtils.isEmpty(extra)) {
            extraBytes = this.extra.getBytes();
        }
    }

    public FilePacket(FilePacket basePacket) {
        // Gets its own 32 KiB buffer but shares the base packet's byte arrays by reference, so it
        // can write messages without touching the base's buffer.
        this((ByteBuffer) null, new byte[32 << 10]);
        fileId = basePacket.fileId;
        filePath = basePacket.filePath;
        extra = basePacket.extra;
        fileIdBytes = basePacket.fileIdBytes;
        filePathBytes = basePacket.filePathBytes;
        extraBytes = basePacket.extraBytes;
        offset = basePacket.offset;
        fileSize = basePacket.fileSize;
    }

    public static String fileKey(String filePath, long fileSize) {
        return StreamSdkW.hash(filePath + ";" + fileSize);
    }

    public boolean parse(String fileKey) {
        byte[] bytes = StreamSdkW.base64Decode(fileKey);
        if (bytes != null) {
            // A limit of -1 keeps trailing empty fields, so an empty extra still yields four
            // parts. fileId is not part of the key and stays unset.
            final String parts[] = new String(bytes).split(";", -1);
            if (parts != null && parts.length >= 4) {
                fileSize = Long.valueOf(parts[0]);
                offset = Long.valueOf(parts[1]);
                filePath = parts[2];
                extra = parts[3];
                return true;
            }
        }
        return false;
    }

    public String key() {
        // For example, size 1048576, offset 65536, path /sdcard/a.mp4 and a null extra encode
        // "1048576;65536;/sdcard/a.mp4;", which parse reads back with extra as an empty string.
        return StreamSdkW.base64Encode((fileSize + ";" + offset + ";" + filePath + ";"
                + (extra != null ? extra : "")).getBytes());
    }

    @Override
    public String toString() {
        return fileId + "," + filePath + "," + fileSize + "," + offset;
    }
}
