package com.calvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calvevia.sdk.ChannelHost;
import com.calvevia.sdk.ChannelSdk;
import com.web.WebShowActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import standin.ChannelBackend;
import standin.StandInServer;
import standin.VendorLog;

@RunWith(RobolectricTestRunner.class)
public class GameFunctionTest {
    private ChannelHost host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    @Test
    public void roleUploadSendsTheEncryptedRoleAndRetriesAfterAFailure() throws Exception {
        host = ChannelHost.start(true);
        int before = ChannelHost.requests("/role/register").size();
        ChannelBackend.failNext("/role/register", 1);
        GameFunction.getInstance().channelRegister(new JSONObject().put("role_id", "r42").put("server_id", "3"));
        ChannelHost.until(() -> ChannelHost.requests("/role/register").size() == before + 1);
        ChannelHost.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            return ChannelHost.requests("/role/register").size() == before + 2;
        });
        List<StandInServer.Request> sent = ChannelHost.requests("/role/register");
        JSONObject role = new JSONObject(ChannelBackend.decrypt(sent.get(sent.size() - 1).params().get("message")));
        assertEquals("r42", role.getString("role_id"));

        GameFunction.getInstance().channelRealInformation(new JSONObject().put("role_id", "r42"));
        ChannelHost.until(() -> !ChannelHost.requests("/role/real_information").isEmpty());
    }

    @Test
    public void forumCustomerServiceVoiceAndAdEventsRunToTheirResults() throws Exception {
        host = ChannelHost.start(true);
        shadowOf(host.activity).getNextStartedActivity();
        GameFunction.getInstance().openForum(host.activity, "r42", "Aria", "3", "S3");
        Intent forum = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(WebShowActivity.class.getName(), forum.getComponent().getClassName());
        Uri url = Uri.parse(forum.getStringExtra(WebShowActivity.EXTRA_URL));
        assertEquals(ChannelHost.server.url() + "/forum/login", url.buildUpon().clearQuery().build().toString());
        assertEquals("r42", url.getQueryParameter("role_id"));

        assertTrue(ChannelSdk.getInstance().startChatting(host.activity, "t", "u1", "Aria").startsWith("chat-"));

        int before = VendorLog.all().size();
        GameFunction.getInstance().initYuyin(host.activity, new JSONObject().put("gameId", "1001").put("userId", "u1").put("roleId", "r42"));
        GameFunction.getInstance().changeGuild(new JSONObject().put("operationType", 1).put("guildId", "77"));
        GameFunction.getInstance().sendGDTEvent("purchase", new JSONObject().put("value", 6));
        List<String> calls = VendorLog.all().subList(before, VendorLog.all().size());
        assertEquals("rtc: init game=1001 role=r42 rooms=[]", calls.get(0));
        assertEquals("rtc: op=1 guild:77 rooms=[guild:77]", calls.get(1));
        assertEquals("gdt: purchase {\"value\":6}", calls.get(2));
    }
}
