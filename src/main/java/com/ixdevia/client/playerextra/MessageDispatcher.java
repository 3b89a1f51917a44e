/*
 * Routes incoming JSON messages to a handler chosen by their "type" string and passes handlers'
 * outgoing messages on to its own listener. The constructor registers a ClipboardHandler with the
 * dispatcher itself as that handler's listener. Outgoing clipboard parts therefore reach
 * onMessage, which drops them when no outer listener is set. release forwards to every registered
 * handler.
 */
package com.ixdevia.client.playerextra;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.ixdevia.client.playerextra.clipboard.ClipboardHandler;

public class MessageDispatcher implements BaseHandler.Listener {

    public Listener listener = null;
    public final Map<String, BaseHandler> handlers = new HashMap<>();

    public MessageDispatcher(Context context, Listener listener) {
        this.listener = listener;

        addDefaultHandlers(context);
    }

    public void release() {
        for (BaseHandler handler : handlers.values()) {
            handler.release();
        }
    }

    /**
     * A message is dropped silently if it is null, has no type, or names a type that no handler is
     * registered for.
     */
    public void dispatch(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        String type = jsonObject.optString("type");
        if (TextUtils.isEmpty(type)) {
            return;
        }

        BaseHandler handler = handlers.get(type);
        if (handler == null) {
            return;
        }

        handler.handle(jsonObject);
    }


    /**
     * Handlers are keyed by handler.type, so registering a second handler with the same type
     * replaces the first.
     */
    private void register(BaseHandler handler) {
        handlers.put(handler.type, handler);
    }

    /**
     * The isEmpty guard makes this register the default handler only when the map is still empty.
     */
    private void addDefaultHandlers(Context context) {
        if (handlers.isEmpty()) {
            register(new ClipboardHandler(context, this));
        }
    }

    @Override
    public void onMessage(JSONObject msg) {
        if (listener == null) {
            return;
        }

        listener.onMessage(msg);
    }


    public interface Listener {
        void onMessage(JSONObject msg);
    }

}
