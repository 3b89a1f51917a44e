package com.huawei.cph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cylara.acsdk.core.FrameSample;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import com.cylara.utils.BSLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VmiMicrophoneTest {
    final List<VmiProto> sent = new ArrayList<>();
    final List<String> events = new ArrayList<>();

    final VmiMicrophone mic = new VmiMicrophone() {
        @Override
        public void microphoneOnOpened(int sampleRate, int channelCount) {
            events.add("open " + sampleRate + "/" + channelCount);
        }

        @Override
        public void microphoneOnClosed() {
            events.add("close");
        }

        @Override
        public boolean send(ByteBuffer buffer) {
            VmiProto p = new VmiProto();
            p.readHeader(buffer);
            sent.add(p);
            return true;
        }
    };

    static ByteBuffer message(int command, short... payload) {
        VmiProto p = new VmiProto();
        p.command = (short) command;
        p.deviceId = 2;
        ByteBuffer b = ByteBuffer.allocate(64);
        p.writeHeader(b);
        for (short s : payload)
            b.putShort(s);
        b.flip();
        return b;
    }

    @Before
    public void setUp() {
        BSLog.setup();
    }

    @Test
    public void cloudPhoneOpensTheMicrophoneAndReceivesFrames() {
        // mode, bits per sample, sample rate, channel config (12 = stereo)
        mic.onReceive(message(3, (short) 0, (short) 16, (short) 44100, (short) 12));
        mic.onReceive(message(1));
        assertEquals("[open 44100/2]", events.toString());
        assertEquals(0x1003, sent.get(0).command);
        assertEquals(0x1001, sent.get(1).command);

        FrameSample frame = new FrameSample();
        frame.data = ByteBuffer.wrap(new byte[100]);
        mic.sendFrame(frame);
        VmiProto data = sent.get(2);
        assertEquals(0x10, data.command);
        assertEquals(116, data.payloadLength);

        mic.onReceive(message(2));
        assertEquals("close", events.get(1));
    }

    @Test
    public void unknownCommandIsNotAnswered() {
        assertFalse(mic.onReceive(message(9)));
        assertEquals(0, sent.size());
    }
}
