package com.sq.sdk.cloudgame;

import static com.sq.sdk.cloudgame.CloudGameTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.king.zxing.util.CodeUtils;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.utils.SpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceWebSocketServer;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotManagerTest {

    CloudGameTestEnv env;
    DeviceWebSocketServer deviceSocket;
    final List<String> game = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        env = CloudGameTestEnv.start();
        env.init(new SdkConfig.Builder().setScreenshotInterval(30));
        CloudAppClient.enableScreenShotTls(false);
        deviceSocket = DeviceWebSocketServer.begin();
    }

    @After
    public void tearDown() throws Exception {
        env.sdk.stopScreenShot();
        deviceSocket.stop();
        env.stop();
    }

    /** The game asks a device for its screenshot; the device's image lands as a PNG and reaches the game once. */
    @Test
    public void deviceScreenshotIsWrittenAndReportedOnce() throws Exception {
        String device = env.backend.addDevice("u1");
        // the device's screenshot socket listens one port above its streaming port
        SpUtils.addUserPhoneInfo(device, "127.0.0.1", deviceSocket.getPort() - 1, "box-1");
        Bundle params = new Bundle();
        params.putInt("screenshotChannel", 1);
        params.putString("userPhoneId", device);
        params.putString("userId", "u1");
        params.putString("accessToken", "ct-1");
        env.sdk.notifyScreenshot(params, (code, data) -> game.add(code + " " + data));

        await(() -> deviceSocket.texts.stream().anyMatch(t -> t.contains("\"screenshot\"")));
        sendScreenshot(device);

        File file = new File(ScreenshotManager.screenshotDir, device + ".png");
        await(() -> !game.isEmpty());
        assertTrue(file.exists());
        JSONObject update = new JSONObject(game.get(0).substring(4));
        assertEquals("onScreenshotUpdate", update.getString("action"));
        assertEquals(file.getPath(), update.getJSONObject("data").getString("path"));
        assertEquals(device, update.getJSONObject("data").getString("deviceId"));

        // the same device again within half the interval is not reported twice
        List<String> again = new CopyOnWriteArrayList<>();
        env.sdk.notifyToUpLayerScreenshotUpdate(device, file.getPath(), (code, data) -> again.add(data));
        assertTrue(again.isEmpty());
    }

    /** Resume reconnects a listed device's screenshot socket after an app restart: its image lands as a PNG and
     *  reaches the game through the init listener; stop closes the device's socket. */
    @Test
    public void resumedDeviceScreenshotIsWrittenAndStopped() throws Exception {
        String device = env.backend.addDevice("u1");
        SpUtils.addUserPhoneInfo(device, "127.0.0.1", deviceSocket.getPort() - 1, "box-1");
        Bundle params = new Bundle();
        params.putString("accessToken", "ct-1");
        env.sdk.resumeScreenshot(params, Collections.singletonList(device));
        await(() -> deviceSocket.texts.stream().anyMatch(t -> t.contains("\"screenshot\"") && t.contains("ct-1")));
        sendScreenshot(device);

        File file = new File(ScreenshotManager.screenshotDir, device + ".png");
        await(() -> env.heard.stream().anyMatch(h -> h.contains("onScreenshotUpdate")));
        assertTrue(file.exists());
        assertTrue(env.heard.stream().anyMatch(h -> h.contains("onScreenshotUpdate") && h.contains(device + ".png")));

        env.sdk.stopScreenShot();
        await(() -> deviceSocket.getConnections().isEmpty());
    }

    void sendScreenshot(String device) {
        Bitmap shot = CodeUtils.createQRCode(device, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteBuffer frame = ByteBuffer.allocate(4 + png.size()).putInt(203).put(png.toByteArray());
        frame.flip();
        deviceSocket.broadcast(frame);
    }
}
