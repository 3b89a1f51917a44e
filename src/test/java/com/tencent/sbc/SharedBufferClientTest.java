package com.tencent.sbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cylara.acsdk.core.FrameSample;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SharedBufferClientTest.ShadowSharedBufferClient.class)
public class SharedBufferClientTest {
    /** The shared-buffer service's side: records the buffer each pushed frame carries. */
    @Implements(SharedBufferClient.class)
    public static class ShadowSharedBufferClient {
        static final List<ByteBuffer> pushed = new ArrayList<>();

        @Implementation
        protected int nativePushFrame(FrameSample frame) {
            pushed.add(frame.data);
            return frame.data.capacity();
        }
    }

    @Test
    public void cameraOpensAndI420FramesArePushedAsNv21() {
        final List<String> events = new ArrayList<>();
        SharedBufferClient client = new SharedBufferClient() {
            @Override
            public void cameraOnOpened(int facing, int width, int height, int fps) {
                events.add("camera " + facing + " " + width + "x" + height + "@" + fps);
            }
        };
        client.onNotifyCallback(SharedBufferClient.kVirCamera, 2, 1280, 720, 30);
        assertEquals("[camera 1 1280x720@30]", events.toString());

        FrameSample frame = new FrameSample();
        frame.type = 106;
        frame.width = 4;
        frame.height = 2;
        frame.planeWidth = 4;
        ByteBuffer i420 = ByteBuffer.allocateDirect(12);
        frame.data = i420;
        assertEquals(12, client.pushFrame(frame));
        assertSame(client.nb, ShadowSharedBufferClient.pushed.get(0));
        assertSame(i420, frame.data);
    }
}
