package com.cylara.acsdk.rtmp;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The native RTMP connection's side in tests: connects, hands out the FLV tags a test queued and
 * records the packets written to it.
 */
@Implements(RTMP.class)
public class ShadowRTMP {
    public static final ConcurrentLinkedQueue<byte[]> tags = new ConcurrentLinkedQueue<>();
    public static final List<String> written = new CopyOnWriteArrayList<>();
    public static volatile String connectedUrl;

    /** Forgets the connection and the tags and packets of an earlier test. */
    public static void reset() {
        tags.clear();
        written.clear();
        connectedUrl = null;
    }

    static void setBody(RTMP.Packet packet, ByteBuffer body) throws Exception {
        Field f = RTMP.Packet.class.getField("m_body");
        f.setAccessible(true);
        f.set(packet, body);
    }

    @Implementation
    protected int nativeConnect(String url, int windowSize, boolean isPublish) {
        connectedUrl = url;
        return 1;
    }

    @Implementation
    protected boolean nativeIsConnected() {
        return connectedUrl != null;
    }

    @Implementation
    protected int nativeIsReadable(int timeoutMs) {
        return tags.isEmpty() ? -20000 : 1;
    }

    @Implementation
    protected int nativeReadPacket(RTMP.Packet packet) throws Exception {
        byte[] tag = tags.poll();
        setBody(packet, ByteBuffer.wrap(tag));
        packet.m_packetType = 9;
        packet.m_nBodySize = tag.length;
        packet.m_nTimeStamp = 40;
        return tag.length;
    }

    @Implementation
    protected int nativeSendPacket(RTMP.Packet packet) {
        StringBuilder sb = new StringBuilder(packet.m_packetType + "@" + packet.m_nTimeStamp);
        for (int i = 0; i < packet.m_nBodySize; i++)
            sb.append(String.format(" %02x", packet.m_body.get(i)));
        written.add(sb.toString());
        return 1;
    }

    /** The packet's body buffer, which the native side allocates. */
    @Implements(RTMP.Packet.class)
    public static class ShadowPacket {
        @RealObject
        RTMP.Packet packet;

        @Implementation
        protected boolean nativeAlloc(int size) throws Exception {
            setBody(packet, ByteBuffer.allocate(size));
            return true;
        }
    }
}
