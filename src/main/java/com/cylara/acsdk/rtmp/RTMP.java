/*
 * Wraps a native RTMP connection and the packet structures passed to it. An instance is built from
 * a URL, connected with connect, then polled with isReadable and read, or fed with write, and
 * ended with close. Native status codes become results: -10000 and -30000 from send or read raise
 * IOException, and so do negatives other than -20000 from the readability check, with connection
 * state appended. write also gates packets per packet type with two bit masks, so audio is refused
 * until its config frame has passed, and non-key video until both its config and a key frame have
 * passed.
 */
package com.cylara.acsdk.rtmp;

import com.cylara.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class RTMP
{

    /**********************************************************************
     *
     * Chunk
     *
     *********************************************************************/
    public static class Chunk
    {
        public static native void nativeClassInit();

        public final byte[] c_header = new byte[18];
        public int c_chunkSize;
        public int c_headerSize;
        public ByteBuffer c_chunk;
    }

    /**********************************************************************
     *
     * Packet
     *
     *********************************************************************/
    public static class Packet
    {
        public static native void nativeClassInit();

        public int frameType;

        public byte m_headerType;

        public byte m_packetType;
        public byte m_hasAbsTimestamp;                      // use absolute timestamp?
        public int m_nChannel;
        public long m_nTimeStamp;                           // timestamp
        public int m_nInfoField2;
        public int m_nBodySize;
        public int m_nBytesRead;
        public Chunk m_chunk;
        public final ByteBuffer m_body = null;

        public native void nativeFree();

        public native boolean nativeAlloc(int size);
        /**
         * Clears the header fields and the body's position and limit, but leaves frameType and
         * m_chunk as they were, so a reused packet keeps its previous frameType.
         */
        public void reset()
        {
            m_headerType = 0;
            m_packetType = 0;
            m_hasAbsTimestamp = 0;
            m_nChannel = 0;
            m_nTimeStamp = 0;
            m_nInfoField2 = 0;
            m_nBodySize = 0;
            m_nBytesRead = 0;

            if (m_body != null)
            {
                m_body.clear();
            }
        }

        /**
         * Copies every header field except m_chunk and, when both packets have a body, the first
         * m_nBodySize bytes of the source body. The destination body is left flipped, ready to
         * read from 0, and the source's position and limit are restored afterwards. m_nBodySize
         * must not exceed the source capacity, and the bytes must fit this body, or the buffer
         * calls throw.
         */
        public Packet copyFrom(Packet src)
        {
            frameType = src.frameType;
            m_headerType = src.m_headerType;
            m_packetType = src.m_packetType;
            m_hasAbsTimestamp = src.m_hasAbsTimestamp;
            m_nChannel = src.m_nChannel;
            m_nTimeStamp = src.m_nTimeStamp;
            m_nInfoField2 = src.m_nInfoField2;
            m_nBodySize = src.m_nBodySize;
            m_nBytesRead = src.m_nBytesRead;

            if (m_body != null && src.m_body != null)
            {
                int src_position = src.m_body.position();
                int src_limit = src.m_body.limit();
                m_body.clear();
                src.m_body.position(0).limit(src.m_nBodySize);
                m_body.put(src.m_body).flip();
                src.m_body.position(src_position).limit(src_limit);
            }
            return this;
        }

        public Packet()
        {

        }
        public Packet(int size)
        {
            nativeAlloc(size);
        }

        @Override
        public String toString()
        {
            return String.format("%d,%d,%d,%d,%d",
                frameType, m_headerType, m_packetType, m_nTimeStamp, m_nBodySize);
        }
    }


    /**********************************************************************
     *
     * RTMP
     *
     *********************************************************************/

    // enables logging of every written packet
    public static boolean debugLog = false;

    private static final String TAG = "RTMP";
    public final long mNativeHandle;
    public native static long nativeAlloc();
    private native void nativeFree();

    private native int nativeConnect(String url, int windowSize, boolean isPublish);
    private native int nativeIsReadable(int timeoutMs);
    public native int nativeSendMetadata(ByteBuffer header, ByteBuffer metadata);
    private native int nativeSendPacket(Packet packet);
    public static native void nativeClassInit();
    public static native String nativeAuthSign(String user);
    public static native int nativeAvcType(ByteBuffer nalu);
    private native int nativeReadPacket(Packet packet);
    private native void nativeClose();
    private native boolean nativeIsConnected();
    private native boolean nativeIsStreamConnected();

    public final String url;
    public RTMP(String url)
    {
        this.url = url;
        this.mNativeHandle = nativeAlloc();
    }

    public void close()
    {
        nativeClose();
    }

    public boolean isConnected()
    {
        return nativeIsConnected();
    }

    @Override
    public String toString()
    {
        return "[" + url + "]";
    }

    public boolean connect(int windowSize)
    {
        return connect(windowSize, false);
    }

    public boolean connect(int windowSize, boolean isPublish)
    {
        // The gating masks are cleared on every connect, so a new session must again see config
        // and key frames before ordinary frames are sent.
        keyFrameFlags = 0;
        configFlags = 0;
        return 1 == nativeConnect(url, windowSize, isPublish);
    }

    public boolean isReadable(int timeSpanMs) throws IOException
    {
        int nRead = nativeIsReadable(timeSpanMs);
        // -20000 returns false just as 0 does, without raising; any positive count means readable.
        if (nRead == -20000)
        {
            return false;
        }
        else if (nRead < 0)
        {
            throw new IOException(toString() + "Connection lost. " + nRead + "," + nativeIsConnected() + "," + nativeIsStreamConnected());
        }
        else
        {
            return nRead > 0;
        }
    }

    public boolean write(Packet packet) throws IOException
    {
        // no thread safe

        byte type = packet.m_packetType;
        // frameType 3: config frame, 1: key frame, 0: other frame
        if (packet.frameType == 3)
        {
            // A repeated config for the same packet type is skipped without sending and is still
            // reported as success.
            if (hasBit(configFlags, type))
            {
                Log.warn(TAG, toString() + "already has config(" + type + ")");
                return true;
            }
            // The bit is set before sending, so it stays set even if the native send fails.
            configFlags = setBit(configFlags, type);
        }
        else if (packet.frameType == 1)
        {
            // Any key frame marks its packet type, audio included, though only video consults
            // keyFrameFlags below.
            keyFrameFlags = setBit(keyFrameFlags, type);
        }

        // packet type 8: audio, 9: video
        if (type == 8)
        {
            if (!hasBit(configFlags, type))
            {
                Log.warn(TAG, toString() + "config(" + type + ") not found");
                return false;
            }
        }
        else if (type == 9)
        {
            if (!hasBit(configFlags, type))
            {
                Log.warn(TAG, toString() + "config(" + type + ") not found");
                return false;
            }
            else if (!hasBit(keyFrameFlags, type) && packet.frameType == 0)
            {
                Log.warn(TAG, toString() + "keyFrame(" + type + ") not found");
                return false;
            }
        }

        // Packet types other than 8 and 9 get here without any config or key-frame check.
        if (debugLog) Log.info(TAG, toString() + packet.toString());
        if (packet.frameType == 3)
        {
            Log.info(TAG, toString() + "write cfgFrame=" + packet.toString());
        }
        else if (packet.frameType == 1)
        {
            Log.info(TAG, toString() + "write keyFrame=" + packet.toString());
        }


        int nWrite = nativeSendPacket(packet);
        // Only these two codes raise; any other result except 1, other negatives included, just
        // returns false.
        if (nWrite == -10000 || nWrite == -30000)
        {
            throw new IOException(toString() + "Connection lost. " + nWrite + "," + nativeIsConnected() + "," + nativeIsStreamConnected());
        }
        return nWrite == 1;
    }

    public Packet read(Packet packet) throws IOException
    {
        // Header fields are cleared first so a failed read leaves no values from the previous
        // packet; the same object comes back on success, null when the native read gives 0 or a
        // non-fatal negative code.
        packet.reset();

        int nRead = nativeReadPacket(packet);
        if (nRead == -10000 || nRead == -30000)
        {
            throw new IOException(toString() + "Connection lost. " + nRead + "," + nativeIsConnected() + "," + nativeIsStreamConnected());
        }
        return nRead <= 0 ? null : packet;
    }

    /**
     * Bit n of each mask records packet type n, as tested by hasBit and set by setBit.
     */
    public int keyFrameFlags;
    public int configFlags;

    public static boolean hasBit(int mask, byte bit)
    {
        // Java uses only the low five bits of the shift count, so types 8 and 9 map to 256 and
        // 512, while a type of 40 would land on bit 8.
        int flag = 1 << bit;
        return (mask & flag) == flag;
    }

    public static int setBit(int mask, byte bit)
    {
        return mask | (1 << bit);
    }

}
