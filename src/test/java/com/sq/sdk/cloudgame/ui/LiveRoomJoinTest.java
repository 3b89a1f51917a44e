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
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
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
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.sq.sdk.cloudgame.ui.ctrl.TphdControlBar;
import com.sq.sdk.cloudgame.ui.input.RightIconEditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        static String userId = "u2";
        static boolean admin;

        @Implementation
        protected static Slot nativeSlotinfo() {
            Slot slot = new Slot();
            slot.id = "u2".equals(userId) ? 2 : 1;
            slot.userId = userId;
            slot.permissions = Slot.makePermissions(admin, false);
            return slot;
        }
    }

    CloudGameTestEnv env;
    Activity game;
    String device;
    Intent player;
    Bundle expend = new Bundle();

    @Before
    public void setUp() throws Exception {
        env = CloudGameTestEnv.start();
        env.init(new SdkConfig.Builder().setPlatform(SPlatform.PlatformType.CPC));
        device = env.backend.addDevice("u1");
        JSONObject token = env.backend.issueToken("u1");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        env.sdk.start(game, new StartConfig.Builder(token.getString("clientToken"), token.getString("clientSecretKey"), "com.example.game")
                .setUserId("u1").setUserPhoneId(device).setPlatform(SPlatform.PlatformType.CPC).setExpendParams(expend)
                .setListener((action, data) -> env.heard.add(action + " " + data)).create());
        player = shadowOf(game).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        CaptureActivity.cameraFrame = null;
        DeviceSlot.userId = "u2";
        DeviceSlot.admin = false;
        env.stop();
    }

    static Bitmap qrCode(Dialog dialog) {
        ImageView view = dialog.findViewById(R.id.sq_qr_code);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Audience u2 joins room-7 through its share link, as the game does (no extra start params). */
    CloudJoinLivePlayActivity join() throws Exception {
        String link = TphdControlBar.buildShareLink("room-7", env.sdk.getStartConfig());
        assertTrue(link, env.sdk.verifyJoinLinkParams(link));

        env.sdk.joinCloudGame(game, link, new StartConfig.Builder().setUserId("u2").setJoinLivePlayerUI(true)
                .setListener((action, data) -> env.heard.add(action + " " + data)).create());
        Intent join = shadowOf(game).getNextStartedActivity();
        assertEquals(CloudJoinLivePlayActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("join", join.getStringExtra("method"));
        assertEquals("room-7", join.getStringExtra("roomSession"));
        assertEquals("com.example.game", join.getStringExtra("pkgs"));
        return Robolectric.buildActivity(CloudJoinLivePlayActivity.class, join).setup().get();
    }

    /** The game hears that the room is ready once its members arrive, though the first room update had none. */
    @Test
    public void theGameHearsTheRoomIsReadyWhenItsMembersArriveLate() throws Exception {
        CloudPlayerActivity activity = Robolectric.buildActivity(CloudPlayerActivity.class, player).setup().get();
        activity.sdkCallback.onRoomInfoUpdate(new JSONObject().put("action", "roomUpdateInfo").put("members", new JSONArray()).toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.sdkCallback.onRoomInfoUpdate(members(false).put("action", "roomUpdateInfo").toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(env.heard.toString(), env.heard.stream().anyMatch(heard -> heard.contains("onTphdReady")));
    }

    /** A room's join link opens the live room with its members. */
    @Test
    public void sharedLinkJoinsTheLiveRoom() throws Exception {
        CloudJoinLivePlayActivity live = join();
        assertEquals(1, live.imMessageAdapter.getItemCount());
        live.onRoomInfoUpdate(members(false).put("action", "roomUpdateInfo").toString());
        assertTrue(live.tphdControlBar.ready);
        assertEquals(2, live.tphdControlBar.getListMemberBean().size());
    }

    /** The live room's message box tells its listener of each edit, once before, during and after it. */
    @Test
    public void theMessageBoxTellsItsListenerOfEachEdit() throws Exception {
        CloudJoinLivePlayActivity live = join();
        List<String> calls = new ArrayList<>();
        live.inputText.setOnTextChangeListener(new RightIconEditText.OnTextChangeListener() {
            public void afterTextChanged(Editable s) { calls.add("after:" + s); }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { calls.add("before:" + s); }
            public void onTextChanged(CharSequence s, int start, int before, int count) { calls.add("on:" + s); }
        });
        live.inputText.setText("hi");
        assertEquals(Arrays.asList("before:", "on:hi", "after:hi"), calls);
    }

    /** An audience granted control taps its own avatar; with no extra start params the SDK keeps the right. */
    @Test
    public void audienceTappingItsOwnAuthorizedAvatarKeepsControl() throws Exception {
        CloudJoinLivePlayActivity live = join();
        live.onRoomInfoUpdate(members(true).put("action", "roomUpdateInfo").toString());
        live.tphdControlBar.findViewWithTag("u2").performClick();
        assertTrue(live.tphdControlBar.authorizedTokens.contains("t2"));
    }

    static JSONObject members(boolean memberControls) throws Exception {
        JSONObject member = new JSONObject().put("id", 2).put("uid", "u2").put("token", "t2");
        if (memberControls) member.put("permissions", new JSONObject().put("control", 1));
        return new JSONObject().put("members", new JSONArray()
                .put(new JSONObject().put("id", 1).put("uid", "u1").put("token", "t1").put("admin", true)).put(member));
    }

    void confirm(TphdControlBar bar, String op) {
        bar.playerDialog.dialog.findViewById(R.id.sq_cloudplay_msg_dialog_confirm).performClick();
        await(() -> env.server.received().stream().anyMatch(r -> r.path.endsWith("/share/" + op)) && ShadowToast.shownToastCount() > 0);
        assertEquals(HotFixHandler.getString(R.string.unisdk_toast_operate_success), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    /** The owner shares the screen from the menu, a room is made and its QR code shown; control is granted,
     *  cancelled and granted on a member's application through the avatar bar, and a member applies for it. */
    @Test
    public void sharedScreenRoomAndItsControlRights() throws Exception {
        DeviceSlot.userId = "u1";
        DeviceSlot.admin = true;
        CloudPlayerActivity activity = Robolectric.buildActivity(CloudPlayerActivity.class, player).setup().get();
        activity.controlPanel.floatButton.performClick();
        activity.controlPanel.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_samescreen).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sq_qr_code) != null);
        JSONObject room = env.backend.rooms.get("room-1");
        assertEquals(device, room.getString("userDeviceId"));
        String link = TphdControlBar.getCurShareLinkUrl();
        assertTrue(link, link.contains("s=room-1&") && link.contains("d=" + device + "&"));
        assertTrue(qrCode(ShadowDialog.getLatestDialog()).sameAs(CodeUtils.createQRCode(link, 300)));
        expend.putString("userDeviceShareRoomId", String.valueOf(room.getInt("userDeviceShareRoomId")));

        TphdControlBar bar = activity.tphdControlBar;
        bar.addUsers(members(false));
        bar.findViewWithTag("u2").performClick();
        confirm(bar, "grant/permission");
        assertTrue(room.getJSONObject("control").getBoolean("t2"));
        assertTrue(bar.authorizedTokens.contains("t2"));

        bar.addUsers(members(true));
        bar.findViewWithTag("u2").performClick();
        confirm(bar, "cancel/permission");
        assertFalse(room.getJSONObject("control").getBoolean("t2"));
        assertFalse(bar.authorizedTokens.contains("t2"));

        JSONObject application = members(true).getJSONArray("members").getJSONObject(1);
        bar.onMasterProducerAcquireAuth(new JSONObject().put("from", application)
                .put("to", members(false).getJSONArray("members").getJSONObject(0)).toString());
        confirm(bar, "review/permission");
        assertTrue(room.getJSONObject("control").getBoolean("t2"));

        DeviceSlot.userId = "u2";
        DeviceSlot.admin = false;
        TphdControlBar memberBar = new TphdControlBar(activity);
        memberBar.addUsers(members(false));
        assertFalse(memberBar.isMasterUser());
        memberBar.findViewWithTag("u2").performClick();
        memberBar.playerDialog.dialog.findViewById(R.id.sq_cloudplay_msg_dialog_confirm).performClick();
        await(() -> room.optJSONObject("applications").has("t2"));
        assertEquals("t1", room.getJSONObject("applications").getString("t2"));
    }

    /** A link without its session, key and token is refused. */
    @Test
    public void malformedLinkIsRefused() {
        assertFalse(env.sdk.verifyJoinLinkParams("https://share.example/game.html?sqcloudsample://open/params?p=com.example.game&d=dev-1"));
        assertFalse(env.sdk.verifyJoinLinkParams(""));
    }

    /** The scan screen opens for the game's request code and its result comes back to the player. */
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
