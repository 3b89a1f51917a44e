package com.zallevan.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.trace.BaseElkTracer;
import com.zallevan.client.trace.TraceType;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerClientTestBase.Engine.class)
public class PlayerSessionTest extends PlayerClientTestBase {

    @Test
    public void inSessionCallsReachTheEngineSessionAndTheKeepAliveTimeTheBackend() throws Exception {
        connect();
        CloudAppClient.sendExtMessageToCloud("hello");
        CloudAppClient.sendKeyEvent(4);
        CloudAppClient.pauseStreaming(true);
        CloudAppClient.setSpecifyFrameAspect(true, 2);
        CloudAppClient.startScreenRecord("http://127.0.0.1/record", null);
        final List<String> afk = new CopyOnWriteArrayList<>();
        CloudAppClient.setKeepingTime(600, new IRequestListener() {
            public void onError(String s) { afk.add("error:" + s); }
            public void onSuccess(String s) { afk.add("ok"); }
        });

        await(() -> afk.contains("ok") && Engine.calls.contains("pause:true"));
        assertEquals("600", player.afkTimes.get(device));
        assertTrue(Engine.calls.toString(), Engine.calls.stream().anyMatch(c -> c.startsWith("extend:")
                && c.contains("\"adjustKeepingTime\"") && c.contains("\"keeping_time\":600"))); // the cloud is told the same time
        assertTrue(Engine.calls.contains("extend:hello"));
        assertTrue(Engine.calls.contains("keys:[4]"));
        assertTrue(Engine.calls.stream().anyMatch(c -> c.startsWith("extend:") && c.contains("\"setFrameAspect\"")));
        assertTrue(Engine.calls.stream().anyMatch(c -> c.startsWith("extend:") && c.contains("\"startScreenRecord\"")));

        CloudAppClient.stop();
        await(() -> Engine.calls.contains("stop:17"));
    }

    @Test
    public void aPoorNetworkReportRunsItsRetryAtOnce() throws Exception {
        connect();
        AcsPlayerService service = AcsPlayerService.getInstance();
        nativeEvent(-992, "");
        for (int i = 0; i < 500 && !service.mDefaultUIHandler.hasCallbacks(service.retryRunnable); i++) Thread.sleep(10);
        assertTrue(service.mDefaultUIHandler.hasCallbacks(service.retryRunnable));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(service.mDefaultUIHandler.hasCallbacks(service.retryRunnable));
    }

    @Test
    public void aTraceWithoutAPhoneIdIsSentWithItsDeviceId() throws Exception {
        Bundle trace = new Bundle();
        trace.putString("userDeviceId", "dev-9");
        new BaseElkTracer().markTraceData(TraceType.CACHE, trace);
        Supplier<Optional<JSONObject>> sent = () -> backend.traces.values().stream().flatMap(List::stream)
                .filter(t -> "dev-9".equals(t.optString("userDeviceId"))).findFirst();
        await(() -> sent.get().isPresent());
        assertEquals("dev-9", sent.get().get().getString("userPhoneId"));
    }

    @Test
    public void roomRightsGoToTheBackendAndTheRoomUpdateToTheCallback() throws Exception {
        connect();
        JSONObject room = player.rooms.values().iterator().next();
        JSONObject members = room.getJSONObject("members");
        members.put("visitor-1", "");

        CloudAppClient.rightsAdd("visitor-1", "control");
        await(() -> heard.stream().anyMatch(h -> h.contains("rightsAdd") && h.contains("\"result\":true")));
        assertEquals("control", members.getString("visitor-1"));

        CloudAppClient.rightsCancel("visitor-1", "control");
        await(() -> heard.stream().anyMatch(h -> h.contains("rightsCancel") && h.contains("\"result\":true")));
        assertEquals("", members.getString("visitor-1"));

        CloudAppClient.rightsAudit("control", "visitor-1", 1, "player-1");
        await(() -> heard.stream().anyMatch(h -> h.contains("rightsAudit")));
        assertEquals("control", members.getString("visitor-1"));

        CloudAppClient.rightsApply("control", "visitor-1", room.getString("roomPlayerSession"));
        await(() -> heard.stream().anyMatch(h -> h.contains("rightsApply") && h.contains("\"result\":true")));

        CloudAppClient.rightsAdd("stranger", "control");
        await(() -> heard.stream().anyMatch(h -> h.contains("rightsAdd") && h.contains("\"result\":false")));

        nativeEvent(2103, "{\"roomSession\":\"r1\",\"members\":2}");
        await(() -> heard.contains("onRoomInfoUpdate:{\"roomSession\":\"r1\",\"members\":2}"));

        CloudAppClient.roomClose();
        await(() -> heard.stream().anyMatch(h -> h.contains("roomClose") && h.contains("\"result\":true")));
        assertTrue(player.rooms.isEmpty());
    }
}
