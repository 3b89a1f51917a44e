/*
 * Pulls an RTMP stream on the filter's handler thread and turns each audio or video packet into a
 * StreamSample for the subclass. start creates the connection and posts message 100, which
 * connects and either retries after 2000 ms or notifies onConnected and posts 101. Message 101
 * waits for data, reads one packet, converts it and reposts itself 2 ms later, while any failure
 * or lost connection calls resetState and returns to message 100. Conversion rewrites the
 * FLV-style tag bodies into a shared direct buffer: AAC config or raw audio frames, and H.264
 * parameter sets or frame NAL units with Annex-B start codes.
 */
package com.cylara.acsdk.rtmp;

import android.os.Message;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.HandlerFilter;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class RtmpPlayer extends HandlerFilter
{
    /**
     * Created by start; the handlers for messages 100 and 101 rely on it being set.
     */
    public RTMP rtmp;
    public abstract void onConnected(String s);
    public abstract void onSample(StreamSample sample);
    public abstract void resetState();

    /**
     * One packet and one sample object are reused for every read, so whatever onSample receives is
     * overwritten by the next packet.
     */
    public final RTMP.Packet readPacket = new RTMP.Packet();
    /**
     * 2 << 20 is 2,097,152 bytes of direct memory holding the converted payload of the current
     * packet; it is cleared before each packet and flipped before onSample, and content that would
     * not fit is rejected as malformed.
     */
    public final ByteBuffer nalBuffer = ByteBuffer.allocateDirect(2 << 20);

    public RtmpPlayer()
    {
        super("RtmpPlay", 0, null);
    }

    @Override
    public void onPrepared()
    {
    }

    @Override
    public void onExit()
    {
    }

    @Override
    public boolean process(Object player)
    {
        return false;
    }

    @Override
    public void stop()
    {
        super.stop();
        // Only a started player has a connection to close, and resetState runs after close so the
        // subclass sees the connection already gone.
        if (rtmp != null)
        {
            rtmp.close();
            resetState();
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // 100: open connection, 101: pull packets
        switch (msg.what)
        {
            case 100: openConnection(); break;
            case 101: pullPackets(); break;
        }
        // Every message, unknown codes included, is reported as handled.
        return true;
    }

    @Override
    public void start()
    {
        // config comes from the base filter; without a URL nothing is scheduled and the player
        // stays idle.
        String url = config.getString("rtmp_pull_url");
        if (url != null && !url.isEmpty())
        {
            rtmp = new RTMP(url);
            sendMessage(100);
        }
        else
        {
            Log.warn(name, "@rtmp_pull_url is empty");
        }
    }

    @Override
    public String toString()
    {
        return rtmp != null && rtmp.url != null ? rtmp.url : super.toString();
    }


    /**
     * Copies length bytes of src starting at absolute index pos to dest's current position,
     * advancing dest's position by length and restoring src's position and limit and dest's limit.
     * Callers check that dest has length bytes left and that pos plus length lies within src,
     * since the limit calls throw otherwise.
     */
    public static void copyBytes(ByteBuffer dest, ByteBuffer src, int pos, int length)
    {
        final int srcPos = src.position(), srcLimit = src.limit();
        final int destPos = dest.position(), destLimit = dest.limit();

        src.position(pos).limit(pos + length);
        dest.limit(destPos + length);
        dest.put(src).limit(destLimit);

        src.position(srcPos).limit(srcLimit);
    }

    public final StreamSample sample = new StreamSample();
    /**
     * Fills the shared sample: packet type 8 goes to track 1, anything else to track 2, and all
     * three perf ticks take the packet timestamp.
     */
    private StreamSample buildSample(RTMP.Packet packet, int type, ByteBuffer payload)
    {
        // packet type 8 is audio (track 1), anything else video (track 2)
        sample.trackId = packet.m_packetType == 8 ? 1 : 2;
        sample.subtype = type;
        sample.data = payload;
        sample.perf.reset();
        sample.perf.ticks[0] = sample.perf.ticks[1] = sample.perf.ticks[2] = packet.m_nTimeStamp;
        return sample;
    }

    private void openConnection()
    {
        // Does nothing when already connected, so no further message is queued from this path.
        if (!rtmp.isConnected())
        {
            try
            {
                // Closed first so connect starts from a closed connection; the window size passed
                // is 200.
                rtmp.close();
                Log.info(name, rtmp + "1-open");
                rtmp.connect(200);
                Log.info(name, rtmp + "2-open, isConnected() = " + rtmp.isConnected());
            }
            catch (Exception e)
            {
                // retried below while not connected
            }
            finally
            {
                // Connection state, not the exception, picks the next step: success notifies the
                // subclass and starts pulling, failure retries this message after 2000 ms.
                if (rtmp.isConnected())
                {
                    onConnected(rtmp.url);
                    sendMessage(101);
                }
                else
                {
                    sendMessageDelayed(100, 2000);
                }
            }
        }
    }

    private void pullPackets()
    {
        if (stopped)
        {
            return;
        }
        // A lost connection resets subclass state and hands control back to message 100; no
        // further 101 is queued on this path.
        if (!rtmp.isConnected())
        {
            resetState();
            sendMessage(100);
            return;
        }

        try
        {
            // Waits up to 200 ms for data; when none arrives the next pull is still scheduled 2 ms
            // later.
            if (rtmp.isReadable(200))
            {
                RTMP.Packet packet = rtmp.read(readPacket);
                if (packet != null && packet.m_body != null)
                {
                    if (packet.m_packetType == 8)
                    {
                        nalBuffer.clear();
                        // Lengths read later with getShort and getInt are big-endian, so the
                        // body's byte order is set before parsing.
                        packet.m_body.order(ByteOrder.BIG_ENDIAN);
                        handleAudio(packet);
                    }
                    else if (packet.m_packetType == 9)
                    {
                        nalBuffer.clear();
                        packet.m_body.order(ByteOrder.BIG_ENDIAN);
                        handleVideo(packet);
                    }
                    // Runs after the handlers have already copied what they need into nalBuffer.
                    packet.nativeFree();
                }
            }
            sendMessageDelayed(101, 2);
        }
        catch (Exception e)
        {
            Log.error(name, e.toString());
            e.printStackTrace();

            resetState();
            sendMessage(100);
        }
    }

    private static boolean inBody(RTMP.Packet packet, int pos, int length)
    {
        // True when bytes pos to pos + length - 1 lie inside the body and the body size fits its
        // capacity. Writing pos <= size - length avoids overflow in pos + length. Example: size
        // 100 accepts pos 96 with length 4 but rejects pos 97; a negative length is always
        // rejected.
        int size = packet.m_nBodySize;
        return pos >= 0 && length >= 0 && size >= 0 && size <= packet.m_body.capacity() && pos <= size - length;
    }

    private void handleAudio(RTMP.Packet packet)
    {
        if (!inBody(packet, 0, 2))
        {
            Log.warn(name, rtmp + "malformed audio packet");
            return;
        }
        // Byte 1 equal to 0 marks a sequence header; otherwise bytes 2 to the end of the body are
        // one raw frame.
        boolean sequenceHeader = packet.m_body.get(1) == 0;

        if (sequenceHeader)
        {
            byte firstByte = packet.m_body.get(0);

            // The first byte splits into format (4 bits), rate (2), size (1) and channel type (1),
            // and only the format is used; 0xAF, for example, gives format 10, rate 3, size 1,
            // type 1.
            int soundFormat = (firstByte & 0xf0) >> 4;
            int soundRate = (firstByte & 0x0c) >> 2;
            int soundSize = (firstByte & 0x02) >> 1;
            int soundType = firstByte & 0x01;

            if (soundFormat == 10)
            {
                //AAC
                if (!inBody(packet, 2, 2) || nalBuffer.remaining() < 2)
                {
                    Log.warn(name, rtmp + "malformed audio packet");
                    return;
                }
                packet.m_body.get(2);
                packet.m_body.get(3);

                // Only the two bytes after the header are copied as the AAC config and sent with
                // subtype 3; formats other than 10 and 11 produce no sample.
                copyBytes(nalBuffer, packet.m_body, 2, 2);
                nalBuffer.flip();
                onSample(buildSample(packet, 3, nalBuffer));
            }
            else if (soundFormat == 11)
            {
                //Speex
                throw new RuntimeException("Unsupported operation");
            }
        }
        else
        {
            // The frame length is m_nBodySize - 2; readPacket is the same object as packet here,
            // since read returns the packet it was given.
            if (!inBody(packet, 2, readPacket.m_nBodySize - 2) || nalBuffer.remaining() < readPacket.m_nBodySize - 2)
            {
                Log.warn(name, rtmp + "malformed audio packet");
                return;
            }
            copyBytes(nalBuffer, packet.m_body, 2, readPacket.m_nBodySize - 2);
            nalBuffer.flip();
            onSample(buildSample(packet, 0, nalBuffer));
        }
    }

    private void handleVideo(RTMP.Packet packet)
    {
        // 0x17: AVC key frame
        if (!inBody(packet, 0, 2))
        {
            Log.warn(name, rtmp + "malformed video packet");
            return;
        }
        boolean keyFrame = 23 == packet.m_body.get(0);
        boolean sequenceHeader = packet.m_body.get(1) == 0;

        // Offsets follow the FLV AVC layout: a 5-byte video tag header, then a decoder
        // configuration record whose SPS count sits at offset 10 and whose first SPS length sits
        // at 11.
        if (sequenceHeader)
        {
            //sps
            int reserved = 11;
            if (!inBody(packet, 10, 1))
            {
                Log.warn(name, rtmp + "malformed video packet");
                return;
            }
            // The low five bits hold the SPS count, so 0xE1 gives 1.
            int sps_number = packet.m_body.get(10) & 0x1F;
            for (int j = 0; j < sps_number; ++j)
            {
                if (!inBody(packet, reserved, 2))
                {
                    Log.warn(name, rtmp + "malformed video packet");
                    return;
                }
                // Lengths are read as signed shorts, so any value of 0x8000 or more comes out
                // negative and inBody rejects it.
                short sps1_length = packet.m_body.getShort(reserved);
                if (!inBody(packet, reserved + 2, sps1_length) || nalBuffer.remaining() < 4 + sps1_length)
                {
                    Log.warn(name, rtmp + "malformed video packet");
                    return;
                }
                // Annex-B start code
                nalBuffer.put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 1);
                reserved += 2;
                copyBytes(nalBuffer, packet.m_body, reserved, sps1_length);
                reserved += sps1_length;
            }
            //pps
            if (!inBody(packet, reserved, 1))
            {
                Log.warn(name, rtmp + "malformed video packet");
                return;
            }
            // The PPS count follows the last SPS; every SPS and PPS goes into one config sample
            // with subtype 3, each behind its own start code.
            int pps_number = packet.m_body.get(reserved) & 0x1F;
            ++reserved;
            for (int j = 0; j < pps_number; ++j)
            {
                if (!inBody(packet, reserved, 2))
                {
                    Log.warn(name, rtmp + "malformed video packet");
                    return;
                }
                short pps1_length = packet.m_body.getShort(reserved);
                if (!inBody(packet, reserved + 2, pps1_length) || nalBuffer.remaining() < 4 + pps1_length)
                {
                    Log.warn(name, rtmp + "malformed video packet");
                    return;
                }

                nalBuffer.put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 1);

                reserved += 2;
                copyBytes(nalBuffer, packet.m_body, reserved, pps1_length);
                reserved += pps1_length;
            }

            nalBuffer.flip();
            onSample(buildSample(packet, 3, nalBuffer));
        }
        else
        {
            if (!inBody(packet, 5, 4))
            {
                Log.warn(name, rtmp + "malformed video packet");
                return;
            }
            // Frame NAL units start after the 5-byte header, each behind a 4-byte big-endian
            // length that is replaced by a start code; a 10-byte unit whose length sits at 5
            // occupies 9 to 18, and the next length is read at 19.
            int pos = 5;
            // The loop ends once fewer than 4 bytes remain, so a trailing fragment shorter than a
            // length field is ignored.
            while (inBody(packet, pos, 4))
            {
                int nalu_length = packet.m_body.getInt(pos);
                // One bad unit abandons the whole packet, units already copied included.
                if (!inBody(packet, pos + 4, nalu_length) || nalBuffer.remaining() < 4 + nalu_length)
                {
                    Log.warn(name, rtmp + "malformed video packet");
                    return;
                }

                nalBuffer.put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 1);

                copyBytes(nalBuffer, packet.m_body, pos + 4, nalu_length);
                pos += 4 + nalu_length;
            }
            nalBuffer.flip();

            // Subtype 1 for key frames and 0 otherwise, the same numbering RTMP.write uses for
            // frameType.
            int subtype = keyFrame ? 1 : 0;
            onSample(buildSample(packet, subtype, nalBuffer));
        }
    }
}
