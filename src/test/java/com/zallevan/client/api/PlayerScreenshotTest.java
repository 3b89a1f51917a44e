package com.zallevan.client.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;

import com.zallevan.client.utils.SpUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.DeviceScreenServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerClientTestBase.Engine.class)
public class PlayerScreenshotTest extends PlayerClientTestBase {

    @Test
    public void eachKnownDeviceIsAskedOverItsSocketAndItsImageLandsInTheScreenshotsFolder() throws Exception {
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        DeviceScreenServer screen = DeviceScreenServer.begin(image);
        try {
            CloudAppClient.enableScreenShotTls(false);
            SpUtils.addUserPhoneInfo("dev-9", "127.0.0.1", screen.getPort() - 1, "box-9"); // the socket is aport + 1
            Bundle params = new Bundle();
            params.putString("accessToken", "token-9");
            CloudAppClient.connectWsScreenshotAppRestart(params, null);

            await(() -> heard.contains("onScreenshotUpdate:dev-9"));
            File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                    "screenshots/dev-9.png");
            assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
            assertTrue(screen.requests.get(0).contains("\"action\":\"screenshot\""));
        } finally {
            CloudAppClient.disconnectDevices();
            screen.stop();
        }
    }
}
