package com.sq.sdk.cloudgame.ui;

import static com.sq.sdk.cloudgame.CloudGameTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.core.Slot;
import com.galravex.telribex.R;
import com.king.zxing.CaptureActivity;
import com.king.zxing.util.CodeUtils;
import com.sq.sdk.cloudgame.CloudGameTestEnv;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.SPlatform;
import com.sq.sdk.cloudgame.SdkConfig;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.ui.ctrl.TphdControlBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a cloud device's room as a QR code, scanning it, and joining its live room. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveRoomJoinTest.DeviceSlot.class)
public class LiveRoomJoinTest {

    /** The native engine's own seat in the joined room (the cloud device tells it once the stream is up). */
    @Implements(AcsPlayer.class)
    public static class DeviceSlot {
        @Implementation
        protected static Slot nativeSlotinfo() {
            Slot slot = new Slot();
            slot.id = 2;
            slot.userId = "u2";
            return slot;
        }
    }

    CloudGameTestEnv env;
    Activity game;
    String device;

    @Before
    public void setUp() throws Exception {
        env = CloudGameTestEnv.start();
        env.init(new SdkConfig.Builder().setPlatform(SPlatform.PlatformType.CPC));
        device = env.backend.addDevice("u1");
        JSONObject token = env.backend.issueToken("u1");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        env.sdk.start(game, new StartConfig.Builder(token.getString("clientToken"), token.getString("clientSecretKey"), "com.example.game")
                .setUserId("u1").setUserPhoneId(device).setPlatform(SPlatform.PlatformType.CPC)
                .setListener((action, data) -> env.heard.add(action + " " + data)).create());
        shadowOf(game).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        CaptureActivity.cameraFrame = null;
        env.stop();
    }

    static Bitmap qrCode(Dialog dialog) {
        ImageView view = dialog.findViewById(R.id.sq_qr_code);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Jobs 4 and 3: the co-control bar's QR share dialog holds the room's join link, which opens the live room with its members. */
    @Test
    public void sharedQrLinkJoinsTheLiveRoom() throws Exception {
        TphdControlBar.showShareQrCode(game, "room-7");
        String link = CodeUtils.parseCode(qrCode(ShadowDialog.getLatestDialog()));
        assertEquals(TphdControlBar.getCurShareLinkUrl(), link);
        assertTrue(link, env.sdk.verifyJoinLinkParams(link));

        env.sdk.joinCloudGame(game, link, new StartConfig.Builder().setUserId("u2").setJoinLivePlayerUI(true)
                .setListener((action, data) -> env.heard.add(action + " " + data)).create());
        Intent join = shadowOf(game).getNextStartedActivity();
        assertEquals(CloudJoinLivePlayActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("join", join.getStringExtra("method"));
        assertEquals("room-7", join.getStringExtra("roomSession"));
        assertEquals("com.example.game", join.getStringExtra("pkgs"));

        CloudJoinLivePlayActivity live = Robolectric.buildActivity(CloudJoinLivePlayActivity.class, join).setup().get();
        assertEquals(1, live.imMessageAdapter.getItemCount());
        JSONArray members = new JSONArray()
                .put(new JSONObject().put("id", 1).put("uid", "u1").put("token", "t1").put("admin", true))
                .put(new JSONObject().put("id", 2).put("uid", "u2").put("token", "t2"));
        live.onRoomInfoUpdate(new JSONObject().put("action", "roomUpdateInfo").put("members", members).toString());
        assertTrue(live.tphdControlBar.ready);
        assertEquals(2, live.tphdControlBar.getListMemberBean().size());
    }

    /** Job 4: a member asks the room's owner for control; the confirmed request reaches the co-control API and its answer is shown. */
    @Test
    public void memberApplicationForControlReachesTheRoomApi() throws Exception {
        TphdControlBar bar = new TphdControlBar(game);
        bar.addUsers(new JSONObject().put("members", new JSONArray()
                .put(new JSONObject().put("id", 1).put("uid", "u1").put("token", "t1").put("admin", true))
                .put(new JSONObject().put("id", 2).put("uid", "u2").put("token", "t2"))));
        bar.applyControlAuth("t2");
        assertTrue(bar.playerDialog.dialog.isShowing());
        bar.playerDialog.dialog.findViewById(R.id.sq_cloudplay_msg_dialog_confirm).performClick();
        await(() -> env.server.received().stream().anyMatch(r -> r.path.endsWith("/device/share/apply/permission"))
                && ShadowToast.getTextOfLatestToast() != null);
    }

    /** A link without its session, key and token is refused. */
    @Test
    public void malformedLinkIsRefused() {
        assertFalse(env.sdk.verifyJoinLinkParams("https://share.example/game.html?sqcloudsample://open/params?p=com.example.game&d=dev-1"));
        assertFalse(env.sdk.verifyJoinLinkParams(""));
    }

    /** Job 6: the scan screen opens for the game's request code and its result comes back to the player. */
    @Test
    public void scannedCodeReachesThePlayersActivityResult() throws Exception {
        Log.setEnable(true);
        CloudPlayerActivity player = Robolectric.buildActivity(CloudPlayerActivity.class).get();
        shadowOf(env.app).grantPermissions(Manifest.permission.CAMERA);
        env.sdk.startScanQRCode(player, 238);
        Intent scan = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity.cameraFrame = CodeUtils.createQRCode("room-link-1", 200);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(player).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("result ==room-link-1")));
    }
}
