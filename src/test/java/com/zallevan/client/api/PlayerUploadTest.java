package com.zallevan.client.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.cylara.acsdk.adapter.JniNative;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.upload.ObsUploader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.DeviceUploadServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerClientTestBase.Engine.class, PlayerUploadTest.Certificates.class})
public class PlayerUploadTest extends PlayerClientTestBase {

    /** A self-signed key store for 127.0.0.1 (PKCS12, password "keypassword"), test data. */
    static final String DEVICE_P12 = "MIIEAAIBAzCCA6oGCSqGSIb3DQEHAaCCA5sEggOXMIIDkzCCASoGCSqGSIb3DQEHAaCCARsEggEXMIIBEzCCAQ8GCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBRqgdoxgm4BTFFa9dXhhr63MOpZSgICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEMhBHlJ9Wha4VwR1meYq9FcEUEqne7q3z22lj63VHNbr5foiTQQR6mWNGmXV7P2G03sH7JMp1kVM23P9gpPPyvqfj0ijJgSNr7Kj2BXaGkCveIvGhhzaBc4QU/eCQKbmcpY5MUAwGwYJKoZIhvcNAQkUMQ4eDABkAGUAdgBpAGMAZTAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk2OTYzODkxMzY4MIICYQYJKoZIhvcNAQcGoIICUjCCAk4CAQAwggJHBgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFL71bFPx172e9R/ELuOXqHXDpPCxAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQQhy2/Zdl7WVfHY17XkA8RoCCAdC5+lSmD2OClPtzg5Kxn5huj6DEyE16xyib6kpA42eypICGhG6LLLepxSMiKU4xgMjdj0j/ZthkUpUlPG6HMW/m30Cjtf0nsxxDcK4NfyqtJCFP+FzIfS+nZIiYhqQvlBX7SpH1Pd/X/QHQytqL3zZ4edbm9gU/FNPZMmifFXmZPKj8lN7kM33ZDqULmMlhKqK7O3/lwIOvHpPP+YZRNiQ2ZNMT4zUvBFTo1doo1BkA6FLZdc6ukyC7wXqpNMpfqtJpn15xqyTFfOMcf2/gW18SkikmJYyMXrLIH30iQJNQdBEWABuP6BLarFNB0sO6z9NXUqClgPxIk/SntZpgBl9amtGBXhaSLyjpFWythqbHiZTyJEn9BwSS3ruy9gc+aYETiYhUCiF9/66I00tp8rRPdiCCEvBstaUw3YoGfZa/BerdWSImLa/0gjYQUFUQOPZ5x3KFNpD2FqPRoFma6J8NISfRI4o/F9cN4LFYeETAcN2+Vn6WHjIFrv2FDAw8ekBFAjpyhE9213Q9X7UWt1oJLfzCyMEd63I3QbHuu66TdQsSwibuV5SsWATUvOyCDO4U3z9UNTEZ9eQ2xVWR7S9K8xu+8NCEZRb0xrHE3AfG7TBNMDEwDQYJYIZIAWUDBAIBBQAEIH//g2vjUrzir1ZvsXcT9Ll/H1Gg/fIQMwF3gijZ9PwIBBTHf5DZsHpNTTmojismnKLH3MpT7gICJxA=";

    public static KeyStore deviceKeys() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(Base64.getDecoder().decode(DEVICE_P12)), "keypassword".toCharArray());
        return ks;
    }

    /** The native library's wss key store: here the device's own, so that the client trusts it. */
    @Implements(JniNative.class)
    public static class Certificates {
        @Implementation
        protected static KeyStore wssKeyStore(String cacert, boolean alt) throws Exception {
            return deviceKeys();
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anApkGoesOverTheDevicesLftsSocketWithProgressAndItsInstallResult() throws Exception {
        File deviceDir = tmp.newFolder("device");
        DeviceUploadServer device = DeviceUploadServer.begin(RuntimeEnvironment.getApplication(), deviceDir, deviceKeys(), "keypassword");
        try {
            byte[] apk = new byte[300 * 1024];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
            File file = tmp.newFile("game.apk");
            Files.write(file.toPath(), apk);
            SpUtils.addUserPhoneInfo("dev-7", "127.0.0.1", device.getPort() - 1, "box-7"); // the LFTS socket is aport + 1

            final List<String> events = new CopyOnWriteArrayList<>();
            CloudAppClient.uploadFile("dev-7", file.getPath(), "com.example.game", true, new IRequestListener() {
                public void onError(String s) { events.add("error:" + s); }
                public void onSuccess(String s) { events.add("success:" + s); }
                public void onProgress(String model, float progress) { events.add("progress"); }
            });

            await(() -> events.stream().anyMatch(e -> e.startsWith("error") || e.startsWith("success") && e.contains("com.example.game")));
            assertTrue(events.toString(), events.stream().noneMatch(e -> e.startsWith("error")));
            assertTrue(events.contains("progress"));
            assertEquals(1, device.received.size());
            assertArrayEquals(apk, Files.readAllBytes(new File(device.received.get(0)).toPath()));
            assertTrue(device.paths.get(0).startsWith("/setup/lfts"));
        } finally {
            device.stop();
        }
    }

    @Test
    public void aSixthPackageIsRefusedAndNotQueuedWhileFiveUploadsAreQueued() throws Exception {
        DeviceUploadServer device = DeviceUploadServer.begin(RuntimeEnvironment.getApplication(), tmp.newFolder("device"), deviceKeys(), "keypassword");
        try {
            SpUtils.addUserPhoneInfo("dev-8", "127.0.0.1", device.getPort() - 1, "box-8");
            Bundle sync = new Bundle();
            sync.putString("userPhoneId", "dev-8");
            CloudAppClient.SyncAllUpload(sync); // the upload channel to the device
            await(() -> ObsUploader.isWsClientReady("dev-8"));
            for (int i = 0; i < 5; i++) { // five uploads still queued for the device
                ObsUploader.getUploadSet("dev-8").add(new JSONObject().put("userPhoneId", "dev-8").put("pkgName", "com.example.queued" + i)
                        .put("filePath", "/sdcard/queued" + i + ".apk").put("fileMimeType", "APK").toString());
            }
            File file = tmp.newFile("sixth.apk");
            Files.write(file.toPath(), new byte[1024]);

            final List<String> events = new CopyOnWriteArrayList<>();
            CloudAppClient.uploadFile("dev-8", file.getPath(), "com.example.sixth", true, new IRequestListener() {
                public void onError(String s) { events.add("error:" + s); }
                public void onSuccess(String s) { events.add("success:" + s); }
            });

            await(() -> !events.isEmpty());
            assertTrue(events.toString(), events.get(0).startsWith("error:") && events.get(0).contains("[10002]"));
            assertTrue(ObsUploader.isNotInQueue("dev-8", "com.example.sixth"));
        } finally {
            ObsUploader.getUploadSet("dev-8").clear();
            device.stop();
        }
    }
}
