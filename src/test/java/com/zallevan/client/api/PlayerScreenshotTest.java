package com.zallevan.client.api;

import static org.junit.Assert.assertArrayEquals;

import android.os.Bundle;
import android.os.Environment;

import com.zallevan.client.utils.SpUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.DeviceWebSocketServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerClientTestBase.Engine.class)
public class PlayerScreenshotTest extends PlayerClientTestBase {

    @Test
    public void eachKnownDeviceIsAskedOverItsSocketAndItsImageLandsInTheScreenshotsFolder() throws Exception {
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        DeviceWebSocketServer screen = DeviceWebSocketServer.begin();
        try {
            CloudAppClient.enableScreenShotTls(false);
            SpUtils.addUserPhoneInfo("dev-9", "127.0.0.1", screen.getPort() - 1, "box-9"); // the socket is aport + 1
            Bundle params = new Bundle();
            params.putString("accessToken", "token-9");
            CloudAppClient.connectWsScreenshotAppRestart(params, null);
            await(() -> screen.texts.stream().anyMatch(t -> t.contains("\"action\":\"screenshot\"")));
            ByteBuffer frame = ByteBuffer.allocate(4 + image.length).putInt(203).put(image); // the device's answer: 203 and its image
            frame.flip();
            screen.broadcast(frame);

            await(() -> heard.contains("onScreenshotUpdate:dev-9"));
            File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                    "screenshots/dev-9.png");
            assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
        } finally {
            CloudAppClient.disconnectDevices();
            screen.stop();
        }
    }
}
