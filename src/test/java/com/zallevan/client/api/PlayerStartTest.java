package com.zallevan.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.zallevan.client.player.AcsPlayerActivity;
import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.queue.AcsQueueDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ZallevanBackend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerClientTestBase.Engine.class)
public class PlayerStartTest extends PlayerClientTestBase {

    @Test
    public void startAsksForTheDeviceLaunchesThePlayerAndReportsSuccess() throws Exception {
        assertTrue(CloudAppClient.start(null, options()));

        String address = "launch:127.0.0.1:" + backend.phones.get(device).getInt("aport");
        await(() -> Engine.calls.contains(address));
        assertNotNull(server.last("/pool/sqc/start"));
        assertNotNull(server.last("/app/sqc/open/streaming"));

        nativeEvent(5, "");  // connected: the full-screen player opens
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AcsPlayerActivity.class.getName(), started.getComponent().getClassName());

        nativeEvent(32, "");  // first key frame
        await(() -> heard.contains("onSuccess"));
    }

    @Test
    public void aSecondStartReconnectsWithTheCachedLicenceOrIsRefusedWhenTheRoomIsGone() throws Exception {
        connect();
        CloudAppClient.stop();
        await(() -> AcsPlayerService.getInstance().isIdle());
        Engine.calls.clear();

        CloudAppClient.start(null, options());
        await(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("launch:")));
        assertNotNull(server.last("/app/sqc/device/check/reconnect"));
        assertEquals(1, server.received().stream().filter(r -> r.path.equals("/pool/sqc/start")).count());
        CloudAppClient.stop();
        await(() -> AcsPlayerService.getInstance().isIdle());

        player.rooms.clear();
        heard.clear();
        Engine.calls.clear();
        CloudAppClient.start(null, options());
        await(() -> heard.contains("onFailure:5021200"));
        assertTrue(Engine.calls.stream().noneMatch(c -> c.startsWith("launch:")));
    }

    @Test
    public void aQueuedStartShowsTheQueueDialogThenStreamsOnItsTurn() throws Exception {
        Bundle b = options();
        b.putBoolean("useQueue", true);
        CloudAppClient.start(null, b);

        await(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("launch:")));
        assertNotNull(server.last("/app/sqc/join/queue"));
        assertTrue(player.queueTokens.isEmpty()); // the start used the queue's token
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AcsQueueDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("join", dialog.getStringExtra("handle"));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "onPlaying".equals(i.getStringExtra("handle"))));
    }

    @Test
    public void aDeviceTheBackendRefusesEndsInOnFailure() throws Exception {
        Bundle b = options();
        b.putString("userPhoneId", "dev-of-someone-else");
        CloudAppClient.start(null, b);

        await(() -> heard.stream().anyMatch(h -> h.startsWith("onFailure")));
        assertTrue(Engine.calls.isEmpty());
    }

    /** On the CPC backend, the client API checks the user's device and opens its stream, the engine launches
     *  and the first frame reports success; another user's device is refused before any launch. */
    @Test
    public void aCpcStartChecksTheDeviceOpensItsStreamAndLaunchesButNotAnotherUsersDevice() throws Exception {
        CloudAppClient.useCpcApi(true);
        try {
            assertTrue(CloudAppClient.start(null, options()));
            String address = "launch:127.0.0.1:" + backend.phones.get(device).getInt("aport");
            await(() -> Engine.calls.contains(address));
            String phoneApi = ZallevanBackend.PREFIX + "/sc/cp/clientapi/cp/v1/user/phone/";
            assertTrue(server.last(phoneApi + "check/ready").text().contains("\"deviceId\":\"box-" + device + "\""));
            assertTrue(server.last(phoneApi + "open/streaming").text().contains("\"userDeviceId\":\"" + device + "\""));
            nativeEvent(32, "");
            await(() -> heard.contains("onSuccess"));

            CloudAppClient.stop();
            await(() -> AcsPlayerService.getInstance().isIdle());
            Engine.calls.clear();
            Bundle b = options();
            b.putString("userPhoneId", backend.addDevice("u2"));
            CloudAppClient.start(null, b);
            await(() -> heard.stream().anyMatch(h -> h.startsWith("onFailure")));
            assertTrue(Engine.calls.isEmpty());
        } finally {
            CloudAppClient.useCpcApi(false);
        }
    }
}
