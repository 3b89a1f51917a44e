package com.huawei.cph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylara.acsdk.core.MediaInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CPHMediaEngineTest.ShadowCPHMediaEngine.class)
public class CPHMediaEngineTest {
    /** The cloud phone's media engine library: its version and features, and the encoder settings it is handed. */
    @Implements(CPHMediaEngine.class)
    public static class ShadowCPHMediaEngine {
        static String videoSettings;

        @Implementation
        protected static String nativeGetVersion() {
            return "23.009.002";
        }

        @Implementation
        protected static String nativeGetCPHMediaFeatures() {
            return "{\"H264\":true,\"HardEncode\":true,\"FPS_MAX\":60,\"IndependentHardwareEncode\":\"IHE408\"}";
        }

        @Implementation
        protected boolean nativeInitVideo(String settings, boolean fixedFrameRate) {
            videoSettings = settings;
            return true;
        }
    }

    @Test
    public void videoEncoderSettingsFollowTheEngineVersionAndFeatures() throws Exception {
        CPHMediaEngine engine = new CPHMediaEngine(1) {
            @Override
            public void onFrame(Object object) {
            }
        };
        MediaInfo video = new MediaInfo();
        video.codec = 31;
        video.profile = 1;
        video.fps = 33;
        video.bitrate = 4000;
        video.qmax = 60;
        video.width = 720;
        video.height = 1280;
        assertTrue(engine.initVideo(video, new JSONObject()));
        JSONObject settings = new JSONObject(ShadowCPHMediaEngine.videoSettings);
        assertEquals("h264", settings.getString("frame_type"));
        assertEquals(66, settings.getInt("profile"));
        assertEquals(5, settings.getInt("encode_type")); // independent hardware encoder
        assertEquals(4000000, settings.getInt("bitrate"));
        assertEquals(5, settings.getInt("repeat_fps"));
        assertEquals(2, settings.getInt("capture_type")); // portrait frames from 23.003
        // frame rates in steps of 5 from 23.009.002, at most the engine's maximum
        assertEquals(35, CPHMediaEngine.clampFrameRate(33));
        assertEquals(60, CPHMediaEngine.clampFrameRate(90));
    }
}
