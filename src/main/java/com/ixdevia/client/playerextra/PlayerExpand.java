package com.ixdevia.client.playerextra;

import android.content.Context;

import com.ixdevia.client.playerextra.clipboard.ClipboardHandler;

import org.json.JSONObject;

/**
 * The player's extra channel: messages from the cloud device (postData) go to their handlers
 * (clipboard, ...); what the handlers send back goes out through the callback.
 */
public final class PlayerExpand implements MessageDispatcher.Listener {

    public final Callback callback;
    public final MessageDispatcher dispatcher;

    public PlayerExpand(Context context, Callback callback) {
        this.callback = callback;
        this.dispatcher = new MessageDispatcher(context, this);
    }

    /** Hands a message from the cloud device to its handler. */
    public void postData(JSONObject data) {
        dispatcher.dispatch(data);
    }

    /** Sends the local state again (the clipboard's current text) once the stream is up. */
    public void refresh() {
        for (BaseHandler handler : dispatcher.handlers.values()) {
            if (handler instanceof ClipboardHandler) {
                ((ClipboardHandler) handler).onPrimaryClipChanged();
            }
        }
    }

    public void release() {
        dispatcher.release();
    }

    @Override
    public void onMessage(JSONObject msg) {
        callback.sendExtraData(msg);
    }

    public interface Callback {
        void sendExtraData(JSONObject jsonObject);
    }
}
