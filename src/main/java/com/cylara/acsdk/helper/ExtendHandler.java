/*
 * Routes incoming JSON messages to callbacks chosen by their "action" field, and sends JSON
 * commands out through StreamSdkW.StreamSdkU().StreamSdkQ. The constructor fills the listeners map
 * with default handlers for sensor, location, room, frame-aspect and profile actions. setListener
 * can replace or remove any of them. dispatch parses a plain JSON string and dispatchFileMessage
 * parses a "filename;json" pair. Both look up the action, ignore actions with no handler, and log
 * any exception, including those raised inside a handler. The static send helpers each build an
 * action object and hand it to the same outbound call.
 */
package com.cylara.acsdk.helper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.StreamSdkE;
import com.cylara.acsdk.adapter.StreamSdkW;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.media.FilterCallback;
import com.cylara.acsdk.sensor.SensorControl;
import com.cylara.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExtendHandler {
    /**
     * Is passed to SensorControl.dispatch when location events arrive.
     */
    public final Handler handler;
    /**
     * Holds one callback per action string; putting the same action again replaces the earlier
     * callback.
     */
    public final Map<String, FilterCallback<JSONObject>> listeners = new HashMap<>();

    public ExtendHandler(Context context, Handler handler) {
        this.handler = handler;
        // Registering here means the defaults exist before any dispatch, and a later setListener
        // with the same action overrides them.
        registerListeners();
    }

    /**
     * Wraps the caller's object under "data" with the action "_extraMessage".
     */
    public static void sendExtraMessage(JSONObject message) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "_extraMessage");
            json.put("data", message);

            StreamSdkW.StreamSdkU().StreamSdkQ(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendIntArray(int[] buffer) {
        StreamSdkW.StreamSdkU().StreamSdkQ(buffer);
    }

    public static void reboot() {
        try {
            // Sends a fixed payload; any exception is swallowed without logging.
            JSONObject json = new JSONObject("{\"action\":\"reboot\"}");
            StreamSdkW.StreamSdkU().StreamSdkQ(json);
        } catch (Exception e) {
        }
    }

    private Handler getHandler() {
        return handler;
    }

    public static void startGame(String packageName) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "_cp_startGame");
            // A null or empty package leaves out the "pkg" key, so the command carries only the
            // action.
            if (!TextUtils.isEmpty(packageName)) {
                json.put("pkg", packageName);
            }

            StreamSdkW.StreamSdkU().StreamSdkQ(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dispatchFileMessage(String message) {
        try {
            // The split keeps an entry only when it yields exactly two parts. For example,
            // "a.txt;{\"action\":\"x\"}" reaches handler x with filename "a.txt", while JSON
            // containing ';' or "a.txt;" alone is dropped silently.
            String[] items = message.split(";");  // 消息格式 filename;json
            if (items != null && items.length == 2) {
                JSONObject json = new JSONObject(items[1]);
                json.put("filename", items[0]);

                // getString throws when "action" is missing, and that exception is logged by the
                // catch below.
                String action = json.getString("action");
                FilterCallback<JSONObject> listener = listeners.get(action);
                if (null != listener) {
                    listener.call(json);
                }
            }
        } catch (Exception e) {
            Log.error("ExtendHandler", e.toString());
            e.printStackTrace();
        }
    }

    public void dispatch(String message) {
        try {
            JSONObject json = new JSONObject(message);

            // The same lookup as dispatchFileMessage, but with no added filename field.
            String action = json.getString("action");
            FilterCallback<JSONObject> listener = listeners.get(action);
            if (null != listener) {
                listener.call(json);
            }
        } catch (Exception e) {
            Log.error("ExtendHandler", e.toString());
            e.printStackTrace();
        }
    }

    public static void sendCloudAppMessage(String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "_sdk2cloudapp");
            // Sends the text as a plain string value, not as parsed JSON.
            json.put("message", message);

            StreamSdkW.StreamSdkU().StreamSdkQ(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null listener removes the action, so later messages with that action are ignored.
     */
    public void setListener(String action, FilterCallback<JSONObject> listener) {
        if (null == listener) {
            listeners.remove(action);
        } else {
            listeners.put(action, listener);
        }
    }

    private void registerListeners() {
        listeners.put("android.intent.action.DYNAMIC_SENSOR_REGISTER", new FilterCallback<JSONObject>() {
            @Override
            public void call(JSONObject data) {
                SensorControl.registerFromJson(data);
            }
        });

        listeners.put("android.intent.action.DYNAMIC_SENSOR_UNREGISTER", new FilterCallback<JSONObject>() {
            @Override
            public void call(JSONObject data) {
                SensorControl.unregisterFromJson(data);
            }
        });

        listeners.put("android.intent.action.LOCATION_EVENT", new FilterCallback<JSONObject>() {
            @Override
            public void call(JSONObject data) {
                // Forwards the whole message together with the handler given to the constructor.
                SensorControl.dispatch(getHandler(), data);
            }
        });

        listeners.put("appMessage", new FilterCallback<JSONObject>() {
            @Override
            public void call(JSONObject data) {
                Log.info("ExtendHandler", data.toString());
            }
        });

        listeners.put("platformMessage", new FilterCallback<JSONObject>() {
            @Override
            public void call(JSONObject message) {
                Log.info("ExtendHandler", message.toString());
            }
        });

        // Finds the member whose id equals the current slot's userId. Its permissions set input
        // control: control 1 enables it, 0 disables it, and a missing or other value (default -1)
        // leaves it unchanged.
        listeners.put("roomUpdateInfo", new FilterCallback<JSONObject>() {
            @Override
            public void call(JSONObject message) {
                try {
                    Slot slot = StreamSdkW.StreamSdkU().StreamSdkD();
                    JSONArray members = message.getJSONArray("members");

                    for (int i = 0, size = members.length(); i < size; i++) {
                        JSONObject member = members.getJSONObject(i);
                        // Reads "userId" and falls back to "uid" when that key is absent.
                        String uid = member.optString("userId", member.optString("uid"));
                        if (!TextUtils.isEmpty(uid) && uid.equals(slot.userId)) {
                            JSONObject permission = member.optJSONObject("permissions");
                            if (null != permission) {
                                int control = permission.optInt("control", -1);
                                if (control == 1) {
                                    AcsInputEx.setControllable(true);
                                } else if (control == 0) {
                                    AcsInputEx.setControllable(false);
                                }
                            }

                            // Stops at the first matching member, even when that member has no
                            // permissions object.
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // Rethrows the JSONException unchecked so it leaves call(); the dispatch
                    // methods then catch and log it.
                    throw sneakyThrow(e);
                }
            }
        });

        listeners.put("setFrameAspect", new FilterCallback<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                try {
                    // Acts only when the reply has result true. A value that translateFrameAspect
                    // maps to 0 or less raises the exception, which dispatch logs.
                    if (jsonObject.getBoolean("result")) {
                        String str = jsonObject.getString("value");
                        int frameAspect = MediaInfo.translateFrameAspect(str);
                        if (frameAspect > 0) {
                            StreamSdkE.StreamSdkA(frameAspect);
                            StreamSdkW.StreamSdkU().StreamSdkE(2);
                        } else {
                            throw new RuntimeException("Illegal @frameAspect:" + frameAspect);
                        }
                    }
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
            }
        });

        listeners.put("changeProfileJson", new FilterCallback<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                // An empty or missing "profileJson" passes null to the reload; otherwise the
                // Base64 text is decoded and turned into a string first.
                String profileJson = jsonObject.optString("profileJson");
                AcsConfigEx.nativeReloadProfileJson(TextUtils.isEmpty(profileJson)
                    ? null : new String(com.cylara.utils.StreamSdkW.base64Decode(profileJson)));
                StreamSdkW.StreamSdkU().StreamSdkE(2);
            }
        });
    }

    public static void setFrameAspect(int key) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "setFrameAspect");

            // Keys below 0xF (15) are named aspects converted by aspectToString; a key of 16 or
            // more is sent as its decimal text, for example "16".
            if (key < 0xF) {
                json.put("value", MediaInfo.aspectToString(key));
            } else {    // 自定义宽高
                json.put("value", String.valueOf(key));
            }

            StreamSdkW.StreamSdkU().StreamSdkQ(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFrameAspect(int width, int height) {
        // Converts the pair into a single aspect key first, so it follows the same below-15 rule
        // as the int overload.
        setFrameAspect(MediaInfo.translateFrameAspect(width, height));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception passes through unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)", but the method
        // never actually returns.
        throw (T) thrown;
    }
}
