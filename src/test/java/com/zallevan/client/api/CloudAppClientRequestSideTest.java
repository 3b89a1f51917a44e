package com.zallevan.client.api;

import static com.zallevan.client.RequestSideStandIn.await;
import static com.zallevan.client.RequestSideStandIn.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.zallevan.client.RequestSideStandIn;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.player.PlayerType;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.trace.TraceType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The request side's jobs through CloudAppClient, as a game calls them, on the stand-in backends. */
@RunWith(RobolectricTestRunner.class)
public class CloudAppClientRequestSideTest {

    private RequestSideStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new RequestSideStandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private List<JSONObject> traces() {
        List<JSONObject> all = new ArrayList<>();
        standIn.backend.traces.values().forEach(all::addAll);
        return all;
    }

    private boolean traced(String method) {
        for (JSONObject t : traces()) {
            if (method.equals(t.optString("method"))) return true;
        }
        return false;
    }

    @Test
    public void initChecksTheWorkerDomainSetsTheSessionAndTracesThenFini() throws Exception {
        CloudAppClient.requestDeviceList(new Bundle(), null); // before init: returns at once
        assertTrue(standIn.server.received().isEmpty());

        standIn.backend.initConfig = new JSONObject().put("fkTenantId", 77).put("channel", "chan");
        standIn.init(true);
        assertTrue(CloudAppClient.hasInit());
        assertEquals(CloudAppEnv.PRO, RequestRouter.getEnv());
        assertEquals("chan", CloudAppClient.getChannel());
        assertEquals(PlayerType.PLAYER_ACS, RequestRouter.getPlayerType());
        assertTrue(traced("init"));
        // the worker-domain check goes on to the server SDK config, whose tenant becomes the member id
        await(() -> standIn.server.last("/cpc_pro/openapi/v1/moStartFlowConfig/getInit"));
        await(() -> "77".equals(RequestRouter.getCurrentRequest().getMemId()));

        CloudAppClient.fini();
        assertTrue(traced("fini"));
    }

    @Test
    public void tracerElkPostsTheTraceToElk() throws Exception {
        standIn.init(false);
        Bundle options = new Bundle();
        options.putString("userId", "u-9");
        assertTrue(CloudAppClient.tracerElk(TraceType.API_REQ, "login", 42, "failed", "stack", options));
        JSONObject last = await(() -> {
            List<JSONObject> all = traces();
            return all.isEmpty() ? null : all.get(all.size() - 1);
        });
        assertEquals("chan", last.getString("channel"));
        assertTrue(last.toString(), last.toString().contains("failed"));
    }

    @Test
    public void sharingRoomsOverCpc() throws Exception {
        standIn.init(true);
        Bundle owner = standIn.user("owner");
        owner.putString("userDeviceId", standIn.backend.addDevice("owner"));
        JSONObject room = new JSONObject(call(l -> CloudAppClient.invokeCloudShareApi(CloudShareApiType.SHARE_API_TYPE_CREATE_SHARE, owner, l))
                .substring(4)).getJSONObject("data");

        Bundle guest = standIn.user("guest");
        guest.putString("roomId", room.getString("roomId"));
        guest.putString("roomKey", room.getString("roomKey"));
        assertTrue(call(l -> CloudAppClient.invokeCloudShareApi(CloudShareApiType.SHARE_API_TYPE_QR_CODE_JOIN_ROOM, guest, l)).startsWith("ok"));

        Bundle list = standIn.user("owner");
        list.putString("roomId", room.getString("roomId"));
        String members = call(l -> CloudAppClient.invokeCloudShareApi(CloudShareApiType.SHARE_API_TYPE_GET_ROOM_MEMBER_LIST, list, l));
        assertTrue(members, members.contains("guest"));
    }

    @Test
    public void clientLogsUploadedToTheTemporaryUrlAndRecorded() throws Exception {
        standIn.init(true);
        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "client.log");
        Files.write(log.toPath(), "log line".getBytes());
        Bundle options = standIn.user("u1");
        options.putString("logFilePath", log.getPath());
        String result = call(l -> CloudAppClient.uploadClientLogs(options, l));
        assertTrue(result, result.startsWith("ok"));
        assertEquals("log line", new String(standIn.backend.objects.get("logs/u1/client.log")));
        assertEquals("logs/u1/client.log", standIn.backend.logRecords.get(0).getString("objectPath"));
    }

    @Test
    public void licenseCacheKeptUntilCleaned() throws Exception {
        standIn.init(false);
        Bundle license = new Bundle();
        license.putString("address", "10.0.0.2");
        license.putInt("aport", 9000);
        license.putString("token", "stream-token");
        PlayerLicenseCache.getInstance().pushLicense("phone-1", license); // as openStreaming does
        assertTrue(CloudAppClient.checkIsHasLicenseCache("phone-1"));
        CloudAppClient.cleanCloudSdkCache("phone-1");
        assertFalse(CloudAppClient.checkIsHasLicenseCache("phone-1"));
    }

    @Test
    public void backupDownloadedAndUnpackedWithoutLocalData() throws Exception {
        standIn.init(false);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : new String[]{"data/app/save.dat", "data/local/tmp.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        standIn.backend.objects.put("backup/u1/com.game.zip", zip.toByteArray());
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "restore/backup.zip");
        target.getParentFile().mkdirs();
        Bundle options = standIn.user("u1");
        options.putString("pkgName", "com.game");
        options.putString("roomSession", "rs-1");
        options.putString("appBackupFileRestorePath", target.getPath());
        CloudAppClient.downloadBackupFiles(options);

        await(() -> standIn.callbacks.contains("onRestoreFilesDownloadComplete " + target.getPath()));
        try (ZipFile restored = new ZipFile(target)) {
            assertTrue(restored.getEntry("data/app/save.dat") != null);
            assertNull(restored.getEntry("data/local/tmp.txt"));
        }
    }
}
