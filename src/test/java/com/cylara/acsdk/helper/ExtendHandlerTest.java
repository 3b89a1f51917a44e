package com.cylara.acsdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.core.Slot;
import com.cylara.utils.BSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ExtendHandlerTest.Engine.class, ExtendHandlerTest.EngineConfig.class})
public class ExtendHandlerTest {

    /** Records what the Java side hands to the native engine's entry points. */
    @Implements(AcsPlayer.class)
    public static class Engine {
        static final List<String> extends2 = new ArrayList<>();
        static final List<Integer> profiles = new ArrayList<>();

        @Implementation
        protected static void nativeExtend2(String extras) {
            extends2.add(extras);
        }

        @Implementation
        protected static void nativeReqProfile(int profile) {
            profiles.add(profile);
        }

        @Implementation
        protected static Slot nativeSlotinfo() {
            Slot slot = new Slot();
            slot.userId = "u7";
            return slot;
        }
    }

    @Implements(AcsConfig.class)
    public static class EngineConfig {
        static final List<String> writes = new ArrayList<>();

        @Implementation
        protected static void nativeWriteInt(int group, String name, int value) {
            writes.add(group + ":" + name + "=" + value);
        }
    }

    @Before
    public void setUp() {
        BSLog.setup();
        Engine.extends2.clear();
        Engine.profiles.clear();
        EngineConfig.writes.clear();
    }

    private static JSONObject sent(int i) throws Exception {
        return new JSONObject(Engine.extends2.get(i));
    }

    @Test
    public void startGameRebootFrameAspectAndCloudAppMessagesReachTheEngine() throws Exception {
        ExtendHandler.startGame("com.example.game");
        ExtendHandler.reboot();
        ExtendHandler.setFrameAspect(0x1080);
        ExtendHandler.sendCloudAppMessage("hi app");

        assertEquals(4, Engine.extends2.size());
        assertEquals("_cp_startGame", sent(0).getString("action"));
        assertEquals("com.example.game", sent(0).getString("pkg"));
        assertEquals("reboot", sent(1).getString("action"));
        assertEquals("setFrameAspect", sent(2).getString("action"));
        assertEquals(String.valueOf(0x1080), sent(2).getString("value"));
        assertEquals("_sdk2cloudapp", sent(3).getString("action"));
        assertEquals("hi app", sent(3).getString("message"));
    }

    @Test
    public void incomingMessagesApplyFrameAspectAndControl() {
        ExtendHandler handler = new ExtendHandler(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));

        handler.dispatch("{\"action\":\"setFrameAspect\",\"result\":true,\"value\":\"16\"}");
        assertEquals("[4:frameAspect=16]", EngineConfig.writes.toString());
        assertEquals("[2]", Engine.profiles.toString());

        handler.dispatch("{\"action\":\"setFrameAspect\",\"result\":true,\"value\":\"0\"}"); // refused
        assertEquals(1, EngineConfig.writes.size());

        AcsInputEx.setControllable(true);
        handler.dispatch("{\"action\":\"roomUpdateInfo\",\"members\":[{\"uid\":\"u1\",\"permissions\":{\"control\":0}}]}");
        assertTrue(AcsInputEx.controllable);
        handler.dispatch("{\"action\":\"roomUpdateInfo\",\"members\":[{\"uid\":\"u7\",\"permissions\":{\"control\":0}}]}");
        assertFalse(AcsInputEx.controllable);

        List<JSONObject> got = new ArrayList<>();
        handler.setListener("custom", got::add);
        handler.dispatchFileMessage("a.txt;{\"action\":\"custom\"}");
        assertEquals("a.txt", got.get(0).optString("filename"));
        AcsInputEx.setControllable(true);
    }
}
