/*
 * Models a microphone device (device id 2) whose control messages are built by command number and
 * whose audio is forwarded as frames. createProto turns commands 1, 2 and 3 into OpenMic, CloseMic
 * and SetMicParams, and each of them encodes a header with bit 0x1000 added to its command.
 * SetMicParams parses the requested rate and channel layout and, when encoded, stores them in the
 * enclosing microphone's sampleRate and channelCount. OpenMic later passes those stored values to
 * microphoneOnOpened. Frames given to sendFrame go to injectData, and FrameData puts a payload
 * behind a fixed header.
 */
package com.huawei.cph;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;

import java.nio.Buffer;
import java.nio.ByteBuffer;

abstract public class VmiMicrophone extends VmiDevice {
    /**
     * Both start at zero, so an OpenMic encoded before any SetMicParams reports 0 for rate and
     * channels.
     */
    public int sampleRate, channelCount;

    public VmiMicrophone() {
        // Device id 2 matches the deviceId that FrameData writes into its header.
        super(VmiMicrophone.class.getSimpleName(), 2);
    }

    public static int getSampleRate(VmiMicrophone microphone) {
        return microphone.sampleRate;
    }

    public static int getChannelCount(VmiMicrophone microphone) {
        return microphone.channelCount;
    }

    /**
     * Setters return the value they stored so they can be used inline.
     */
    public static int setSampleRate(VmiMicrophone microphone, int sampleRate) {
        microphone.sampleRate = sampleRate;
        return sampleRate;
    }

    public static int setChannelCount(VmiMicrophone microphone, int channelCount) {
        microphone.channelCount = channelCount;
        return channelCount;
    }

    public class OpenMic extends VmiProto {
        public short reserved;
        public short reserved2;

        @Override
        public int encode(ByteBuffer buffer) {
            try {
                reserved = 0;
                reserved2 = 0;
                writeHeader(buffer);
                return buffer.position();
            } finally {
                // Because this is in finally, microphoneOnOpened runs after buffer.position() has
                // been taken for the return value. It still runs if writing the header throws, for
                // example on a full buffer.
                microphoneOnOpened(getSampleRate(VmiMicrophone.this), getChannelCount(VmiMicrophone.this));
            }
        }

        @Override
        public void writeHeader(ByteBuffer header) {
            // Adds bit 0x1000 to the command set from the request, so 1 becomes 0x1001; OR-ing
            // again leaves it unchanged, so encoding twice gives the same value.
            command |= 0x1000;
            // 20 bytes: the 16-byte base header plus the two reserved shorts.
            payloadLength = 20;
            super.writeHeader(header);
            header.putShort(reserved);
            header.putShort(reserved2);
        }

        @Override
        public String describeDetails() {
            return this + ","
                    + reserved + ","
                    + reserved2;
        }
    }

    public class CloseMic extends VmiProto {
        public short reserved;

        @Override
        public int encode(ByteBuffer buffer) {
            try {
                reserved = 0;
                writeHeader(buffer);
                return buffer.position();
            } finally {
                microphoneOnClosed();
            }
        }

        @Override
        public void writeHeader(ByteBuffer header) {
            command |= 0x1000;
            // 18 bytes: the 16-byte base header plus one reserved short.
            payloadLength = 18;
            super.writeHeader(header);
            header.putShort(reserved);
        }

        @Override
        public String describeDetails() {
            return this + ","
                    + reserved;
        }
    }

    public class SetMicParams extends VmiProto {
        public short mode;
        public short channelConfig;
        public short reserved;
        public short bitsPerSample;
        public int sampleRate;

        @Override
        public int encode(ByteBuffer buffer) {
            // Uses the rate parsed by readHeader, so readHeader must run before encode or a rate
            // of 0 is stored.
            setSampleRate(VmiMicrophone.this, sampleRate);
            // channelConfig 12 means two channels; every other value, including 0, is taken as one
            // channel.
            setChannelCount(VmiMicrophone.this, channelConfig == 12 ? 2 : 1);

            reserved = 0;
            writeHeader(buffer);
            return buffer.position();
        }

        @Override
        public void writeHeader(ByteBuffer header) {
            command |= 0x1000;
            // Only the reserved short follows the header; the parsed parameters are not written
            // back.
            payloadLength = 18;
            super.writeHeader(header);

            header.putShort(reserved);
        }

        @Override
        public void readHeader(ByteBuffer header) {
            super.readHeader(header);

            mode = header.getShort();
            // The wire order is mode, bitsPerSample, sampleRate, channelConfig, which differs from
            // the field order above.
            bitsPerSample = header.getShort();
            // Masking reads the short as unsigned, so a rate of 48000, which arrives as -17536, is
            // restored to 48000.
            sampleRate = header.getShort() & 0xFFFF;
            channelConfig = header.getShort();
        }

        @Override
        public String describeDetails() {
            return this + ","
                    + reserved;
        }

        @Override
        public String describe() {
            return this + ","
                    + mode + ","
                    + bitsPerSample + ","
                    + sampleRate + ","
                    + channelConfig;
        }
    }

    public static class FrameData extends VmiProto {
        public final ByteBuffer payload;

        public FrameData(ByteBuffer payload) {
            messageType = 0x01;
            command = 0x10;
            deviceId = 2;
            subType = 0;

            this.payload = payload;
        }

        @Override
        public void writeHeader(ByteBuffer header) {
            // Header plus the remaining payload bytes, e.g. a 960-byte chunk gives 976.
            payloadLength = 16 + payload.remaining();
            super.writeHeader(header);
            // put consumes the payload, so a second writeHeader would see zero remaining bytes.
            header.put(payload);
            ((Buffer) header).flip();
        }
    }

    abstract public void microphoneOnOpened(int sampleRate, int channelCount);

    abstract public void microphoneOnClosed();

    @Override
    public VmiProto createProto(int command) {
        // Unknown commands yield null, which callers have to handle.
        switch (command) {
            case 1:
                return new OpenMic();
            case 2:
                return new CloseMic();
            case 3:
                return new SetMicParams();
        }
        return null;
    }

    @Override
    public VmiProto createFrameData(ByteBuffer payload) {
        return new FrameData(payload);
    }


    @Override
    public boolean sendFrame(FrameSample frame) {
        return injectData(frame.data);
    }

    @Override
    public boolean sendFrame(StreamSample frame) {
        return injectData(frame.data);
    }
}
