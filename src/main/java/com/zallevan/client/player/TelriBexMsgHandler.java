/*
 * Keeps one WebSocket per configured cloud device, used to request screenshots and to pass side
 * messages, and drives all of it through one background Handler thread. The public methods mostly
 * post numbered messages, and handleMessage runs setup, start, stop, the keep-alive loop and
 * screenshot requests on that thread. doSetup fills devices from a JSON list and then calls
 * start(). That starts a self-rescheduling keep-alive tick that opens a DeviceSocket per device,
 * plus a timed message that asks every connected socket for a screenshot. Screenshot frames are
 * written to the device's file and reported upward. Close code 4000, failure frames and socket
 * errors feed back as messages. With group control on, touch samples are copied to every device.
 */
package com.zallevan.client.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.launch.PortsHelper;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.player.TouchListener;
import com.cylara.acsdk.transport.WsTransport;
import com.cylara.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云机用户消息服务处理类
 */
public class TelriBexMsgHandler implements Handler.Callback {
    private static final String TAG = "TelriBexMsgHandler";

    /**
     * Set by doStart and cleared by doStop and by the auth-failure and screenshot-failure
     * messages. keepAlive and sendScreenShot stop rescheduling themselves once it is false.
     */
    private boolean running = false;
    private String userId;
    private String token;
    /**
     * Zero or less turns off the repeating all-device screenshot request, so only the first
     * request sent by doStart goes out.
     */
    private int screenshotIntervalSeconds = 5; // 请求截图间隔，单位：秒
    private static final byte[] ENCODED_SALT = "SIGN_SALT_PLACEHOLDER".getBytes();

    /**
     * Computed once at class initialisation from ENCODED_SALT. connectDevice appends it to the
     * token to sign the headers and also uses it as the first argument when encrypting each header
     * value.
     */
    private static String signSalt = com.cylara.utils.StreamSdkF.StreamSdkW(ENCODED_SALT);
    /**
     * Holds the scalar top-level keys of the last setup config. sendScreenShot copies every one of
     * them into each screenshot request header, and doStop empties it.
     */
    private Map<String, Object> extraParams = new HashMap<>();
    /**
     * Keyed by userPhoneId. A later entry with the same id replaces an earlier one. Read by
     * keepAlive, saveScreenShot and the group-control touch listener.
     */
    private final Map<String, TelriBexMsgHandler.DeviceInfo> devices =
            new ConcurrentHashMap<>();
    /**
     * Keyed by the same userPhoneId as devices. It is a concurrent map because
     * isSpecifyDevConnected, disconnectSpecifyDev and broadcast read it from the caller's thread,
     * while the handler thread adds and removes entries.
     */
    private final Map<String, TelriBexMsgHandler.DeviceSocket> connections =
            new ConcurrentHashMap<>();

    private final HandlerThread handlerThread;
    private final Handler handler;

    /**
     * Set when any socket closes with code 4000. Until the next doSetup resets it, keepAlive skips
     * every device, so no socket is reconnected.
     */
    private boolean kickedOut;
    /**
     * Read from the config in doSetup. When true, each socket that opens registers the touch
     * listener that copies input to all devices.
     */
    private boolean groupControl;

    /**
     * Relies on class initialisation, so the single instance and its handler thread are created on
     * the first call to get() or getInstance().
     */
    public static class InstanceHolder {
        public static final TelriBexMsgHandler INSTANCE
                = new TelriBexMsgHandler();

        public static TelriBexMsgHandler get() {
            return INSTANCE;
        }
    }

    public static TelriBexMsgHandler getInstance() {
        return InstanceHolder.get();
    }


    /**
     * Starts the looper thread before building the Handler, because getLooper() needs a running
     * HandlerThread. Every numbered message then runs on that one thread, in order.
     */
    private TelriBexMsgHandler() {
        handlerThread = new HandlerThread("TelriBexMsgHandler");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper(), this);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 配置截图请求参数
     *
     * @param config 配置参数
     * @param screenshotIntervalSeconds 截图请求间隔，单位：秒
     */
    public synchronized void setup(JSONObject config, int screenshotIntervalSeconds) {
        // Only posts message 100 with the interval in arg1 and the config as obj. The real work
        // happens later in doSetup on the handler thread.
        Log.info("TelriBexMsgHandler", "setup: devices " + config.optJSONArray("devices"));
        handler.sendMessage(Message.obtain(null, 100,
                screenshotIntervalSeconds, 0, config));
    }

    /**
     * 停止截图请求，清空云机参数
     */
    public synchronized void stopAndClearDevices() {
        handler.sendEmptyMessage(101);
    }

    /**
     * 开始请求截图
     */
    public synchronized void start() {
        handler.sendEmptyMessage(102);
    }

    /**
     * 截图请求服务结束、清空云机连接请求
     */
    public synchronized void stop() {
        handler.sendEmptyMessage(103);
    }

    /**
     * 发送截屏消息
     */
    public synchronized void requestScreenShot(int compressRatio, String deviceId) {
        // Posted with a 100 ms delay, with compressRatio in arg1 and force 1 in arg2. In
        // sendScreenShot a positive arg1 selects the configured compressRatio and anything else
        // sends 1. The id must be a connections key, or a "Connection failed" result is
        // dispatched.
        handler.sendMessageDelayed(Message.obtain(null, 105,
                compressRatio, 1, deviceId), 100L);
    }

    /**
     * 发送消息
     * @param extendMsg 消息
     * @param userPhoneId 目标设备id
     * */
    public synchronized void sendExtendMessage(String extendMsg, String userPhoneId) {
        // Nests the text as {action:_sdk2cloudapp, message} inside {action:extend_message, boxid,
        // data}. Without a boxid, doSendExtendMessage drops the message, so an empty userPhoneId
        // means nothing is sent.
        try {
            JSONObject data = new JSONObject();
            data.putOpt("action", "_sdk2cloudapp");
            data.putOpt("message", extendMsg);

            JSONObject msg = new JSONObject();
            msg.putOpt("action", "extend_message");
            if (!TextUtils.isEmpty(userPhoneId))
                msg.putOpt("boxid", userPhoneId);
            msg.putOpt("data", data);

            handler.sendMessage(Message.obtain(null, 107, msg));
            Log.info("TelriBexMsgHandler", "sendExtendMessage on screenshot socket " + msg.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息，注意：这里是请求截图的发送端发送
     * @param extendMsg 消息
     * @param userPhoneId 目标设备id
     * */
    public synchronized void sendExtraMessage(JSONObject extendMsg, String userPhoneId) {
        // Same routing as sendExtendMessage: the frame goes only to the socket named by boxid, and
        // only if it is connected when message 107 runs.
        try {
            JSONObject msg = new JSONObject();
            msg.put("action", "_extraMessage");
            if (!TextUtils.isEmpty(userPhoneId)) {
                msg.put("boxid", userPhoneId);
            }
            msg.put("data", extendMsg);

            handler.sendMessage(Message.obtain(null, 107, msg));
            Log.info("TelriBexMsgHandler", "sendExtraMsgToCloudService on screenshot socket " + msg.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends the message with its flag to every connected device. */
    public synchronized void broadcast(JSONObject data, int flag) {
        // Posts one message 107 per device id present in connections at call time. All of them
        // share the same data object. A socket that is not connected when its message runs is
        // skipped.
        for (String userPhoneId : connections.keySet()) {
            try {
                JSONObject msg = new JSONObject();
                msg.put("action", "_extraMessage");
                msg.put("boxid", userPhoneId);
                msg.put("flag", flag);
                msg.put("data", data);
                handler.sendMessage(Message.obtain(null, 107, msg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 指定云机的截图连接是否已建立
     *
     * @param userPhoneId 云机ID
     */
    public boolean isSpecifyDevConnected(String userPhoneId) {
        // Runs on the caller's thread against the concurrent map. A socket that exists but has not
        // finished opening reports false.
        WsTransport connection = connections.get(userPhoneId);
        if (connection != null && connection.isConnected()) {
            Log.info("TelriBexMsgHandler", "isSpecifyDevConnected return true ");
            return true;
        }
        Log.info("TelriBexMsgHandler", "isSpecifyDevConnected return false ");
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The return value of true marks every message as consumed, including unknown codes.
        switch (msg.what) {
            case 100: // 配置
                doSetup((JSONObject) (msg.obj), msg.arg1);
                break;
            case 102: // 开始
                doStart();
                break;
            case 103: // 停止
                doStop(false);
                break;
            case 101: // 停止并清空云机
                doStop(true);
                break;
            case 104: // 保活
                keepAlive();
                break;
            case 105: // 请求截图
                // The instanceof check also rejects null, so a message without a device id does
                // nothing.
                if ((null != msg.obj) && (msg.obj instanceof String)) {
                    sendScreenShot(msg.arg1, msg.arg2, (String) msg.obj);
                }
                break;
            case 106: // 截图已保存
                if ((null != msg.obj) && (msg.obj instanceof String)) {
                    CloudAppClientInternal.postScreenshotUpdate( (String) msg.obj);
                }
                break;
            case 107: // 发送扩展消息
                if ((null == msg.obj) || !(msg.obj instanceof JSONObject)) {
                    break;
                }
                doSendExtendMessage((JSONObject) msg.obj);
                break;
            case 109: // 连接断开
                onDeviceDisconnected((String) msg.obj);
                break;
            case 108: // 鉴权失败
                // Clearing running ends the keep-alive and periodic screenshot loops at their next
                // run, because both return early when running is false.
                running = false;
                CloudAppClientInternal.postScreenshotAuthFailed(msg.obj instanceof String
                        ? (String) msg.obj : "auth failed");
                break;
            case 120: // 截图失败
                running = false;
                CloudAppClientInternal.dispatchScreenshotFailed( msg.obj instanceof String
                        ? (String) msg.obj : "screenshot failed" );
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Plain holder for one parsed device entry. Instances are written only in doSetup and only
     * read afterwards.
     */
    private static class DeviceInfo {
        String userPhoneId;
        String address;
        int port;
        String screenshotPath;
        String deviceId;
    }

    /**
     * 截图请求代表类
     */
    public class DeviceSocket extends WsTransport {
        private final Object connectLock = new Object();

        /**
         * Reused for every binary frame and grown to fit the largest payload seen so far. Only the
         * first length bytes of a frame are meaningful.
         */
        private byte[] payloadBuffer = new byte[10240];
        /**
         * Time of the last non-certificate error. keepAlive waits
         * msgTryKeepErrorDevicesAliveInterval after it before reconnecting this device. Zero means
         * the device is retried at once.
         */
        private long lastFailTime = 0;
        final String deviceKey;
        /**
         * Flipped by handleError after a certificate-path handshake failure, so the next openTLS
         * passes the other value to JniNative.StreamSdkQ.
         */
        private boolean useOldCert;

        public DeviceSocket(String deviceKey) {
            super();
            this.deviceKey = deviceKey;
        }

        /**
         * 建立TLS连接
         */
        private void openTLS() {
            try {
                Log.info(TAG, "== openTLS == useOldCert:" + useOldCert);
                // Must run before connect(url, headers) so the wss connection uses this key store.
                // Exceptions are only printed, and the connect still proceeds.
                setKeyStore(JniNative.StreamSdkQ(useOldCert), "keypassword");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called from keepAlive on the handler thread, so every call blocks that thread for up to
         * 200 ms.
         */
        public void connect(String address, int port, Map<String, String> headers) {
            Log.info(TAG, "connect to device[%s:%d]", address, port);
            boolean supportTLS = CloudAppClient.isEnableScreenShotTls();
            if (supportTLS) {
                openTLS();
            }
            String urlSession = (supportTLS ? "wss://" : "ws://") + address + ":" + port;
            Log.info(TAG, " open url " + urlSession);
            connect(urlSession, headers);
            // 最多等待200毫秒，连接建立后提前唤醒
            try {
                // handleOpen notifies this lock to end the wait early. A notify that arrives
                // before the wait starts is not remembered, so the wait then runs the full 200 ms.
                synchronized (connectLock) {
                    connectLock.wait(200);
                }
            } catch (Exception e) {
                Log.error(TAG, e.toString());
                e.printStackTrace();
            }
        }

        public void disconnect() {
            close(500L);
        }

        @Override
        public void handleOpen() {
            super.handleOpen();
            synchronized (connectLock) {
                connectLock.notify();
            }
            Log.info(TAG, "websock[%s] connected, send first screenshot msg", deviceKey + ", isGroupControl " + groupControl);
            // Asks this device for a forced screenshot as soon as it opens (arg1 1, arg2 1),
            // rather than waiting for the next periodic all-device request.
            handler.sendMessage(Message.obtain(null, 105, 1, 1, deviceKey));

            if(groupControl) {
                openGroupControlEventChannel();
            }
        }

        @Override
        public void handleClose(int code, String message) {
            Log.info(TAG, "onCloseImpl[%d:%s]", code, message);
            // 4000 is treated as an authentication rejection. Message 108 stops the loops and
            // reports the failure, and kickedOut blocks every reconnection.
            if (4000 == code) {
                kickedOut = true;

                handler.sendMessage(Message.obtain(null, 108, deviceKey));
            }
            // Sent for every close code. The device stays in connections, so keepAlive reconnects
            // it on a later tick.
            handler.sendMessage(Message.obtain(null, 109, deviceKey));
        }

        @Override
        public void handleError(Exception ex) {
            super.handleError(ex);
            boolean handled = false;
            // Only a certificate-path handshake failure toggles the certificate choice. It leaves
            // lastFailTime alone, so the next keep-alive tick retries with the other key store
            // straight away.
            if ((ex instanceof SSLHandshakeException)
                    && ex.getMessage().contains("CertPathValidatorException")) {
                handled = true;
                useOldCert = !useOldCert;
            }
            if (!handled) {
                lastFailTime = System.currentTimeMillis();
            }
        }

        @Override
        public void handleBinary(ByteBuffer buffer) {
            // 消息太短
            if (buffer.remaining() < 4)
                return;

            // The first four bytes are the command, read in the buffer's current byte order.
            // Everything after them is treated as payload.
            int cmd = buffer.getInt();

            // Example: a 10-byte frame gives cmd plus 6 payload bytes, copied into the existing
            // 10240-byte buffer. A 20000-byte payload replaces the buffer with a 20000-byte one.
            int length = buffer.remaining();
            if (length > 0) {
                if (payloadBuffer.length < length) {
                    payloadBuffer = new byte[length];
                }
                buffer.get(payloadBuffer, 0, length);
            }

            if (cmd == 203) { // 截图数据
                // Runs on the thread that delivers socket callbacks. Only the reporting message
                // 106 goes through the handler.
                saveScreenShot(deviceKey, payloadBuffer, length);
            } else if (cmd == 204) { // 截图失败
                if (buffer.remaining() > 0)
                    buffer.position(buffer.position() + buffer.remaining());

                // Message 120 clears running and dispatches a screenshot failure, which ends the
                // periodic request loop.
                handler.sendMessage(Message.obtain(null, 120, deviceKey));
            }
        }

        @Override
        public void handleMessage(JSONObject jsonObject) {
            Log.info(TAG, "onMessageImpl:" +  jsonObject.toString());
            String action = jsonObject.optString("action");
            // Only "maintenance" actions reach the SDK client. Every other JSON message is only
            // logged.
            if("maintenance".equals(action))
            {
                //抛送SDK客户端
                CloudAppClientInternal.sendExtMessage(null, jsonObject.toString());
            }
        }
    }

    /**
     * Does nothing beyond logging. Reconnection relies on the device still being listed in
     * connections when keepAlive runs.
     */
    private void onDeviceDisconnected(String deviceKey) {
        Log.info("TelriBexMsgHandler", "device[" + deviceKey + "] websock disconnect.");
        // 重连由 keepAlive() 统一处理
    }

    private void doSetup(JSONObject config, int intervals) {
        Log.debug("TelriBexMsgHandler", "groupCtrl- doSetup: devices " + config.optJSONArray("devices"));
        // Closes every socket and clears devices and extraParams first, so a new setup fully
        // replaces the previous device set.
        doStop(true);

        userId = config.optString("userId");
        token = config.optString("token");
        groupControl = config.optBoolean("groupControl", false);
        // An empty token is replaced here, so the token header and the signing key never start
        // from an empty value.
        if (TextUtils.isEmpty(token)) {
            token = "DEFAULT_TOKEN_PLACEHOLDER";
        }
        kickedOut = false;
        // Only scalar values are kept, so the devices array is skipped. Keys such as userId, token
        // and groupControl also end up in every screenshot header.
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = config.opt(key);
            if (value instanceof JSONArray || value instanceof JSONObject)
                continue;
            extraParams.put(key, value);
        }

        JSONArray devList = config.optJSONArray("devices");
        if (devList == null) {
            return;
        }
        int len = devList.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = devList.optJSONObject(i);
            if (object == null)
                continue;
            TelriBexMsgHandler.DeviceInfo device = new TelriBexMsgHandler.DeviceInfo();
            device.userPhoneId = object.optString("userPhoneId");
            device.screenshotPath = object.optString("screenshotPath");
            device.address = object.optString("address");
            // The screenshot socket uses the port after "aport". For example, aport 9000 gives
            // 9001. A missing aport gives 0 + 1 = 1, which still passes the port check below.
            device.port = object.optInt("aport") + 1;

            Bundle bundle = PlayerLicenseCache.getInstance().getBundleFromCache(device.userPhoneId);
            if (bundle != null) {
                // A positive port derived from the cached bundle overrides the aport-based value.
                // Zero or less keeps it.
                int concurrentPort = PortsHelper.getSortedPublicPort(bundle);
                Log.info("TelriBexMsgHandler", "doSetup: " + device.userPhoneId + " port: " + concurrentPort);
                if (concurrentPort > 0) {
                    Log.info("TelriBexMsgHandler", "doSetup update port use portmaps ");
                    device.port = concurrentPort;
                }
            }

            device.deviceId = object.optString("deviceId");
            if (TextUtils.isEmpty(device.deviceId)) {
                device.deviceId = object.optString("devId");
            }

            // Falls back to deviceId, or to devId when deviceId is empty, and writes the id back
            // into the config entry.
            if (TextUtils.isEmpty(device.userPhoneId)) {
                device.userPhoneId = device.deviceId;
                try {
                    object.put("userPhoneId", device.userPhoneId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Entries missing an id, a screenshot path or an address are dropped silently, so
            // later lookups by id find nothing for them.
            if (TextUtils.isEmpty(device.userPhoneId)
                    || TextUtils.isEmpty(device.screenshotPath)
                    || TextUtils.isEmpty(device.address) || device.port <= 0)
                continue;
            else
                devices.put(device.userPhoneId, device);
        }
        screenshotIntervalSeconds = intervals;
        // kick start device keep alive
        start();
    }

    /**
     * Removes pending 104 and 105 messages first, so calling start twice does not run two
     * keep-alive loops or two screenshot chains.
     */
    private void doStart() {
        Log.info("TelriBexMsgHandler", "doStart enter");
        running = true;
        // keepAlive measures its first two seconds from this timestamp to decide how fast to
        // retry.
        startTime = System.currentTimeMillis();
        handler.removeMessages(104);
        handler.removeMessages(105);
        handler.sendEmptyMessage(104);
        // The first all-device request is forced (arg2 1) and delayed one second, which gives
        // keep-alive time to open sockets.
        handler.sendMessageDelayed(Message.obtain(null, 105, 1, 1, "SCREEN_SHOT_ALL"), 1000);
        Log.info("TelriBexMsgHandler", "doStart leave");
    }

    private void doStop(boolean clearDevice) {
        Log.info("TelriBexMsgHandler", "doStop enter");

        running = false;

        handler.removeMessages(104);
        handler.removeMessages(105);

        // Each socket is closed if connected and removed while iterating. The clear that follows
        // drops any entry added concurrently.
        Iterator<Map.Entry<String, TelriBexMsgHandler.DeviceSocket>> iterator
                = connections.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TelriBexMsgHandler.DeviceSocket> entity = iterator.next();
            TelriBexMsgHandler.DeviceSocket websock = entity.getValue();
            if (websock.isConnected())
                websock.disconnect();
            iterator.remove();
        }
        connections.clear();
        extraParams.clear();
        if (clearDevice)
            devices.clear();

        Log.info("TelriBexMsgHandler", "doStop leave");
    }

    private long startTime;
    /**
     * 检查设备连接状态并重连
     */
    private void keepAlive() {
        if (!running)
            return;

        long nowTime = System.currentTimeMillis();

        // A device with no socket yet is connected at once. One with a socket waits until its last
        // error is older than the configured retry interval. connectDevice returns early for
        // sockets that are already connected.
        Collection<DeviceInfo> vals = devices.values();
        for (DeviceInfo info : vals) {
            if (kickedOut)
                continue;
            TelriBexMsgHandler.DeviceSocket connection = connections.get(info.userPhoneId);
            if (connection != null) {
                if (nowTime - connection.lastFailTime
                        < SdkInitConfig.getConfigItem().msgTryKeepErrorDevicesAliveInterval)
                    continue;
                connectDevice(info);
            } else {
                connectDevice(info);
            }
        }
        // Example: a tick 1500 ms after doStart retries in 100 ms, and a tick at 2500 ms waits
        // msgKeepDevicesAliveInterval.
        long interval = System.currentTimeMillis() - startTime < 2000 ?
                100 : SdkInitConfig.getConfigItem().msgKeepDevicesAliveInterval;
        handler.sendEmptyMessageDelayed(104, interval);
    }

    /**
     * 连接获取截图的云机
     * @param info 云机信息
     */
    private void connectDevice(DeviceInfo info) {
        // A DeviceSocket is created once per id and reused across reconnects, so lastFailTime and
        // useOldCert carry over between attempts.
        TelriBexMsgHandler.DeviceSocket websock = connections.get(info.userPhoneId);
        if (websock == null) {
            websock = new TelriBexMsgHandler.DeviceSocket(info.userPhoneId);
            connections.put(info.userPhoneId, websock);
        }
        if (websock.isConnected())
            return;
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(userId))
            headers.put("userid", userId);
        if (!TextUtils.isEmpty(token))
            headers.put("token", token);
        if (!TextUtils.isEmpty(info.deviceId))
            headers.put("deviceId", info.deviceId);
        if (!TextUtils.isEmpty(info.userPhoneId))
            headers.put("userPhoneId", info.userPhoneId);
        headers.put("timestamp", "" + System.currentTimeMillis());

        // The signature is computed over a copy of the plaintext headers, and keyset is added only
        // afterwards, so the signature does not cover itself.
        String signToken = token + signSalt;
        String keyset = com.cylara.utils.StreamSdkW.sign(new HashMap<>(headers),
                signToken, false, false);
        headers.put("keyset", keyset);
        // 加密所有非空请求头的值
        for ( Map.Entry<String, String> entry : headers.entrySet()) {
            String value = entry.getValue();
            if(!TextUtils.isEmpty(value)) {
                String newValue = com.cylara.utils.StreamSdkW.encrypt(signSalt, value);
                headers.put(entry.getKey(), newValue);
            }
        }

        websock.connect(info.address, info.port, headers);
    }

    private void doSendExtendMessage(JSONObject msg) {
        try {
            if (msg == null) {
                return;
            }
            if (connections == null) {
                return;
            }
            String userPhoneId = msg.optString("boxid");
            Log.info("TelriBexMsgHandler", "doSendExtendMessage " + userPhoneId);
            // Messages without a boxid, or aimed at a socket that is missing or not connected, are
            // dropped without notice.
            if (TextUtils.isEmpty(userPhoneId)) {
                return;
            }
            TelriBexMsgHandler.DeviceSocket websocket = connections.get(userPhoneId);
            if (websocket == null || !websocket.isConnected()) {
                return;
            }
            websocket.send(msg.toString());
            Log.info("TelriBexMsgHandler", "doSendExtendMessage send success " + msg.toString());
        } catch (Exception e) {
            Log.error("TelriBexMsgHandler", "doSendExtendMessage error " + e.getMessage());
        }
    }

    /**
     * The first argument picks the compression (positive means the configured compressRatio,
     * otherwise 1). force is sent as given. userPhoneId is either a connections key or
     * SCREEN_SHOT_ALL.
     */
    private void sendScreenShot(int isStopCap, int force, String userPhoneId) {
        if ("SCREEN_SHOT_ALL".equals(userPhoneId)) {
            // Clearing queued 105 messages keeps a single periodic chain. It also discards any
            // queued single-device request.
            handler.removeMessages(105);
        }

        try {
            JSONObject header = new JSONObject();
            header.putOpt("action", "screenshot");
            for (String key : extraParams.keySet()) {
                Object val = extraParams.get(key);
                if (val != null) {
                    header.putOpt(key, val);
                }
            }

            // Overrides the compressRatio copied from extraParams. For example, a configured 50
            // stays 50 when isStopCap is 1 and becomes 1 when it is 0.
            header.putOpt("compressRatio", isStopCap > 0 ? extraParams.get("compressRatio") : 1);
            header.putOpt("force", force);

            if (TextUtils.isEmpty(userPhoneId) || "SCREEN_SHOT_ALL".equals(userPhoneId)) {
                // An empty connection map reports a failure. Sockets that exist but are not
                // connected are skipped without any report.
                if (connections == null || connections.isEmpty()) {
                    CloudAppClientInternal.dispatchScreenshotFailed("Missing required parameters. ");
                } else {
                    Iterator<TelriBexMsgHandler.DeviceSocket> connectionIterator = connections.values().iterator();
                    while (connectionIterator.hasNext()) {
                        WsTransport socket = connectionIterator.next();
                        if (socket.isConnected()) {
                            socket.send(header.toString());
                        }
                    }
                }
            } else {
                TelriBexMsgHandler.DeviceSocket connection = connections.get(userPhoneId);
                if (connection == null || !connection.isConnected()) {
                    Log.info("TelriBexMsgHandler", "sendScreenShotMsg failed specify to " + userPhoneId);
                    CloudAppClientInternal.dispatchScreenshotFailed("Connection failed");
                } else {
                    Log.info("TelriBexMsgHandler", "sendScreenShotMsg specify to " + connection.deviceKey);
                    connection.send(header.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!running) return;

        // Repeats only the all-device request. With the default 5 seconds the next one comes 5000
        // ms later, with force 0.
        if ("SCREEN_SHOT_ALL".equals(userPhoneId) && screenshotIntervalSeconds > 0) {
            handler.sendMessageDelayed(Message
                    .obtain(null, 105, 1, 0, "SCREEN_SHOT_ALL"),
                    screenshotIntervalSeconds * 1000L);
        }
    }

    /**
     * Overwrites the device's screenshot file with the first len bytes. Frames from an id that is
     * not in devices are ignored.
     */
    private void saveScreenShot(String userPhoneId, byte[] data, int len) {
        if (devices == null) {
            Log.info("TelriBexMsgHandler", "updateScreenShot mDevs == null return");
            return;
        }

        TelriBexMsgHandler.DeviceInfo info = devices.get(userPhoneId);
        if (info == null)
            return;

        String path = info.screenshotPath;
        if (TextUtils.isEmpty(path)) {
            Log.error("TelriBexMsgHandler", "Screenshot path is invalid for device " + userPhoneId);
            return;
        }

        File file = new File(path);
        BufferedOutputStream output = null;
        FileOutputStream fos = null;

        try {
            if (!file.exists()) {
                // Creates the parent directories when the file is missing. FileOutputStream
                // truncates an existing file, so each screenshot replaces the previous one.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            output = new BufferedOutputStream(fos);
            output.write(data, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            com.cylara.utils.FileHelper.close(fos);
        }

        // Reports the update upward as "userPhoneId,screenshotPath", which message 106 passes
        // unchanged to postScreenshotUpdate.
        handler.sendMessage(Message.obtain(null, 106,
                info.userPhoneId + "," + info.screenshotPath));
    }

    /**
     * 断开指定云机连接
     *
     * @param userId 云机用户ID
     */
    public boolean disconnectSpecifyDev(String userId) {
        // Closes the socket but leaves it in connections. While running, a later keep-alive tick
        // may therefore reconnect it.
        if (!TextUtils.isEmpty(userId)) {
            if (null != connections && connections.size() > 0) {
                TelriBexMsgHandler.DeviceSocket entity = connections.get(userId);
                if (null != entity) {
                    Log.info("TelriBexMsgHandler", "disconnectSpecifyDev " + userId);
                    entity.disconnect();

                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 指定发送特定userPhoneId设备
     *
     * @param userPhoneId 特定用户云机ID
     * @param bf  已经封装好的ByteBuffer数据结构
     */
    private void sendBufferEvent(String userPhoneId, ByteBuffer bf) {
        if (TextUtils.isEmpty(userPhoneId) || bf == null)
            return;

        if (connections != null)
        {
            // Runs on whatever thread delivers touch samples, and reads the concurrent map
            // directly rather than going through the handler.
            WsTransport websocket = connections.get(userPhoneId);
            if (websocket != null) {
                if (websocket.isConnected())
                {
                    Log.info("TelriBexMsgHandler", "groupCtrl- sendBufferEvent userPhoneId: " +userPhoneId);
                    websocket.send(bf);
                }
            }
        }
    }

    private void openGroupControlEventChannel() {
        Log.info("TelriBexMsgHandler", "openGroupControlEventChannel begin ");

        // Installed when a socket opens with group control on. Each sample is serialized into its
        // own 256-byte buffer for every device and sent only to sockets that are connected.
        AcsInputEx.setPlayerListener(new TouchListener() {
            @Override
            public void onTouchSample(AcsInput.TouchSample sample) {
                if (sample == null) {
                    return;
                }
                if (devices == null || devices.size() == 0) {
                    return;
                }
                Collection<DeviceInfo> vals = devices.values();
                for (DeviceInfo info : vals) {
                    if (info == null) {
                        continue;
                    }
                    if(!TextUtils.isEmpty(info.userPhoneId)) {
                        Log.info("TelriBexMsgHandler", "groupCtrl- openGroupControlEventChannel onTouch userPhoneId: " + info.userPhoneId);
                        ByteBuffer bf = ByteBuffer.allocate(256);
                        sample.serialize(bf);
                        sendBufferEvent(info.userPhoneId, bf);
                    }
                }

            }
        });
    }
}
