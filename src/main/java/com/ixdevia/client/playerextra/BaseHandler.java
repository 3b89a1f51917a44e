/*
 * Base for JSON message handlers: subclasses set type as their routing key, process incoming
 * messages in handle, and send outgoing ones through listener.
 */
package com.ixdevia.client.playerextra;

import org.json.JSONObject;

public abstract class BaseHandler {

    public String type;
    public Listener listener = null;

    public BaseHandler(Listener listener) {
        this.listener = listener;
    }

    public abstract void handle(JSONObject jsonObject);

    public void release() {
    }


    public interface Listener {
        void onMessage(JSONObject msg);
    }
}
