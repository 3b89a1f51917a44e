package com.ixdevia.client.playerextra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixdevia.client.playerextra.gamepad.GamepadHandler;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayerExtraTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

    private static JSONObject clip(String part, String message) throws Exception {
        return new JSONObject().put("type", "onRemoteClipChanged").put("part", part).put("message", message);
    }

    @Test
    public void remoteClipboardPartsReachTheClipboard() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        PlayerExpand expand = new PlayerExpand(context, sent::add);

        expand.postData(clip("1/2", "hello "));
        expand.postData(clip("2/2", "world"));
        ShadowLooper.idleMainLooper();

        assertEquals("hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        sent.clear();
        expand.refresh();   // the same text is not sent back
        assertTrue(sent.isEmpty());
    }

    @Test
    public void localClipIsSentInPartsOf800() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        new MessageDispatcher(context, sent::add);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 1000; i++) text.append((char) ('a' + i % 26));

        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        ShadowLooper.idleMainLooper();

        assertEquals(2, sent.size());
        assertEquals("1/2", sent.get(0).getString("part"));
        assertEquals(800, sent.get(0).getString("message").length());
        assertEquals(text.substring(800), sent.get(1).getString("message"));
    }

    @Test
    public void gamepadKeyIsMappedToATouchByItsJsonMap() throws Exception {
        File map = new File(Environment.getExternalStorageDirectory(),
                "qcom/" + context.getPackageName() + "/mapping.pad.json");
        map.getParentFile().mkdirs();
        Files.write(map.toPath(), ("{\"width\":1000,\"height\":500,\"mapping\":[{\"mapId\":1,\"desc\":\"A\","
                + "\"eventType\":2,\"keyCode\":" + KeyEvent.KEYCODE_BUTTON_A + ",\"x\":300,\"y\":200}]}")
                .getBytes(StandardCharsets.UTF_8));

        List<byte[]> events = new ArrayList<>();
        GamepadHandler handler = new GamepadHandler(context, "pad", (bytes, size) -> {
            byte[] copy = new byte[size];
            System.arraycopy(bytes, 0, copy, 0, size);
            events.add(copy);
        });
        for (int i = 0; i < 200 && handler.mGamepadMapping.mappingItems.isEmpty(); i++) Thread.sleep(10);

        long now = SystemClock.uptimeMillis();
        assertTrue(handler.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0)));
        assertTrue(handler.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0)));

        assertEquals(2, events.size());
        ByteBuffer down = ByteBuffer.wrap(events.get(0)).order(ByteOrder.BIG_ENDIAN);
        assertEquals(1, down.get(4)); // a touch, not a key
        assertEquals(MotionEvent.ACTION_DOWN, down.getInt(13));
        assertEquals(0.3f, down.getFloat(19), 1e-6);
        assertEquals(0.4f, down.getFloat(23), 1e-6);
        assertEquals(MotionEvent.ACTION_UP, ByteBuffer.wrap(events.get(1)).getInt(13));
        handler.release();
        assertTrue(handler.mGamepadMapping.mappingItems.isEmpty());
    }
}
