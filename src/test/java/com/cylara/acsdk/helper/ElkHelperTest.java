package com.cylara.acsdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.utils.BSLog;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.StandInServer;
import standin.StreamEngineBackend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ExtendHandlerTest.Engine.class, ElkHelperTest.Profiles.class})
public class ElkHelperTest {

    /** The engine's answer for the video profile in use. */
    @Implements(AcsConfigEx.class)
    public static class Profiles {
        @Implementation
        protected static MediaInfo nativeReadProfile(int index) {
            MediaInfo info = new MediaInfo();
            info.codec = 31;
            info.width = 1280;
            info.height = 720;
            return info;
        }
    }

    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        TraceLogger.getInstance().setListener(null);
    }

    @Test
    public void traceIsUploadedToTheLogIndexOnceWhenTheSessionEnds() throws Exception {
        BSLog.setup();
        server = StandInServer.start();
        StreamEngineBackend.install(server);
        ElkHelper.init("cloudgame", server.url() + "/logs/android/");

        TraceLogger trace = TraceLogger.getInstance();
        trace.reset();
        trace.log("[launch] %s", "room 1");
        trace.notifyListener(14);
        trace.notifyListener(15);   // flushed once per session

        for (int i = 0; i < 300 && server.received().isEmpty(); i++) Thread.sleep(10);
        Thread.sleep(100);
        assertEquals(1, server.received().size());
        String index = StreamEngineBackend.indices.keySet().iterator().next();
        assertTrue(index, index.matches("product_telribex_\\d{8}"));
        List<JSONObject> docs = StreamEngineBackend.indices.get(index);
        JSONObject doc = docs.get(0);
        assertEquals("cloudgame", doc.getString("product"));
        assertEquals(14, doc.getInt("result"));
        assertEquals("u7", doc.getString("userId"));
        assertEquals("0_1280_720_0", doc.getString("profile"));
        assertTrue(doc.getString("traceLog").contains("[launch] room 1"));
    }
}
