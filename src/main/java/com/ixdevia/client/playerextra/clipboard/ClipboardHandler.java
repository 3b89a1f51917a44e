/*
 * Keeps the local clipboard and a remote peer in step in both directions, moving text in numbered
 * parts. Incoming parts come through handle and collect in buffer; the last part becomes the
 * primary clip. A local clip change is split by StreamSdkQ, and each piece goes to the listener
 * labelled "index/total". lastText holds the last text applied from remote, so the clip-change
 * callback that the write itself triggers does not send that text back.
 */
package com.ixdevia.client.playerextra.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdevia.client.playerextra.BaseHandler;
import com.ixdevia.client.playerextra.utils.StreamSdkQ;

public class ClipboardHandler extends BaseHandler implements ClipboardManager.OnPrimaryClipChangedListener {
    public final ClipboardManager clipboard;

    public String lastText = null;
    public StringBuilder buffer = new StringBuilder();

    public ClipboardHandler(Context context, BaseHandler.Listener listener) {
        super(listener);
        type = "onRemoteClipChanged";
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The listener stays registered until release removes it.
        clipboard.addPrimaryClipChangedListener(this);
    }

    @Override
    public void release() {
        clipboard.removePrimaryClipChangedListener(this);
        super.release();
    }

    @Override
    public void handle(JSONObject jsonObject) {
        String part = jsonObject.optString("part");
        String message = jsonObject.optString("message");

        if (clipboard == null || TextUtils.isEmpty(part) || TextUtils.isEmpty(message)) {
            Log.e("ClipboardAction", "set remote PrimaryClip error: mClipboard = " + clipboard);
            return;
        }

        // part is "index/total", e.g. "2/3". Anything that doesn't split into exactly two pieces
        // is ignored, and a non-numeric index makes parseInt throw.
        String[] parts = part.split("/");
        if (parts.length != 2) return;

        int i = Integer.parseInt(parts[0]);
        // Part 1 starts a new message and discards anything left over from an unfinished one.
        if (i == 1) buffer.delete(0, buffer.length());

        buffer.append(message);
        // A message is complete when the index string equals the total, e.g. "3/3". Since buffer
        // only appends, parts must arrive in order.
        if (parts[0].equals(parts[1])) {
            String text = buffer.toString();
            buffer.delete(0, buffer.length());
            // Text equal to what was last applied is not set again, and lastText stays unchanged.
            if (text.equals(lastText)) return;

            ClipData clip = ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip(clip);
            lastText = text;
        }
    }

    @Override
    public void onPrimaryClipChanged() {
        if (clipboard == null) {
            return;
        }

        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() <= 0) {
            Log.e("ClipboardAction", "onPrimaryClipChanged error: clipData = " + clipData + (clipData != null ? ", item count = " + 0 : ""));
            return;
        }

        CharSequence text = clipData.getItemAt(0).getText();
        if (text == null) return;

        String current = text.toString();
        // Skipping text equal to lastText is what stops remote text from being echoed back.
        if (TextUtils.isEmpty(current) || current.equals(lastText)) {
            return;
        }

        // Each entry of the returned list is sent as its own message labelled (i+1)/size, e.g.
        // "2/3" for the second of three, which is the format handle reassembles.
        List<String> list = StreamSdkQ.StreamSdkQ(current, 800);
        int size = list.size();

        for (int i = 0; i < size; i++) {
            String s = list.get(i);
            if (TextUtils.isEmpty(s)) continue;

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", type);
                jsonObject.put("part", (i + 1) + "/" + size);
                jsonObject.put("message", s);
                listener.onMessage(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
