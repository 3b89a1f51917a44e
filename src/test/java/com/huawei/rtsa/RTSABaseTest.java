package com.huawei.rtsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RTSABaseTest.ShadowRTSABase.class)
public class RTSABaseTest {
    /** The native RTSA engine's side of join and leave: records what it was handed. */
    @Implements(RTSABase.class)
    public static class ShadowRTSABase {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected int joinRoom(HRTSAEngineParam.HRTSAInitParam init, HRTSAEngineParam.HRTSAJoinParam param) {
            calls.add("join " + init.grsPath + " " + init.transportMode + " " + param);
            return 0;
        }

        @Implementation
        protected void leaveRoom() {
            calls.add("leave");
        }
    }

    @Test
    public void joinsAndLeavesTheRoom() {
        IHRTSAEngine.genResources(null, "/data/rtsa");
        RTSABase rtsa = new RTSABase("rtsa") {
        };
        Bundle params = new Bundle();
        params.putString("rtsaAppId", "app1");
        params.putString("roomId", "room7");
        params.putString("userId", "u9");
        params.putLong("ctime", 5);
        params.putString("rtsaToken", "tok");
        params.putInt("transportMode", 2);
        assertTrue(rtsa.joinRoom(params));
        rtsa.leaveRoom();
        assertEquals("[join /data/rtsa/ 2 app1,room7,u9,5,tok, leave]", ShadowRTSABase.calls.toString());
    }
}
