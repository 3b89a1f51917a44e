/*
 * Drives one streaming session as a singleton built on the inherited
 * com.cylara.acsdk.player.StreamSdkQ class. Status codes arrive in StreamSdkW(int, int, AcsArgs)
 * and errors arrive in StreamSdkQ(int, String); each is turned into a UI message through postToUi,
 * or into a CloudAppClientInternal callback through reportError and postTermination, which rewrite
 * raw codes as 5021xxx failure codes. Retries run on the main-looper handler: scheduleRetry queues
 * retryRunnable, which copies the current request bundle, calls setupStream and then doRetry to
 * relaunch with "retry" set. The static streamReady and stopFlag, the retryPaused flag and
 * RequestRouter's current bundle are the state these paths share. Room-control calls run on the
 * executor from com.cylara.utils.StreamSdkO, and each one reports a JSON result through
 * dispatchResult.
 */
package com.zallevan.client.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.launch.LaunchCost;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.queue.AcsQueue;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.trace.TraceConfig;
import com.zallevan.client.utils.Utils;
import com.zallevan.client.utils.upload.UploadHelper;
import com.cylara.acsdk.AppSdk;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.adapter.StreamSdkW;
import com.cylara.acsdk.media.FilterCallback;
import com.cylara.acsdk.player.StreamSdkR;
import com.cylara.acsdk.player.StreamSdkT;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.utils.Log;
import com.ixdevia.client.playerextra.PlayerExpand;
import com.galravex.telribex.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * It is used to conduct media stream request and interface notification
 */
public final class AcsPlayerService extends com.cylara.acsdk.player.StreamSdkQ implements StreamSdkR, PlayerExpand.Callback {

    private static final String TAG = "AcsPlayerService";

    /**
     * Set true by status 13; set false by terminate and by StreamSdkQ(Bundle) before each launch.
     * isInRoom, isStreamReady, needBackup and getRoomSession all read it. It is static, so every
     * instance shares it.
     */
    public static volatile AtomicBoolean streamReady = new AtomicBoolean(false);

    /**
     * Set by stopRetry and changed only through setStopFlag. While it is true, retryRunnable and
     * doRetry call StreamSdkE(false) and return instead of relaunching. scheduleRetry does not
     * clear it, so a retry queued after stopRetry still stops unless setStopFlag(false) runs
     * first.
     */
    public static volatile AtomicBoolean stopFlag = new AtomicBoolean(false);

    /**
     * Receives ext messages and room latency directly when the request bundle is a customize one
     * (Utils.isCustomize). Otherwise these go to the UI as messages.
     */
    public final CloudAppClientInternal clientInternal = new CloudAppClientInternal();

    /**
     * Bound to the main looper. It hosts retryRunnable and takes the deferred sends of postToUi
     * and postArgsToUi when no separate UI handler is in place.
     */
    public Handler mDefaultUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by status 14 and cleared by status 13.
     */
    public AtomicBoolean pausedFlag = new AtomicBoolean(false);

    /**
     * Created lazily on the main thread by setupStream. It is refreshed 600 ms after status 5 or a
     * resume, and it receives data from dispatchPlayerData.
     */
    public PlayerExpand mPlayerExpand = null;

    /**
     * PlayerExpand.Callback hook: the JSON goes to the same
     * StreamSdkW.StreamSdkU().StreamSdkQ(JSONObject) call used by sendPeerMessageWithFlag and
     * sendUserData.
     */
    @Override
    public void sendExtraData(JSONObject jsonObject) {
        StreamSdkW.StreamSdkU().StreamSdkQ(jsonObject);
    }

    public AtomicBoolean autoRetryFlag = new AtomicBoolean(false);

    // A failure went to the callback (handleFailure); a later terminate message is then not reported again
    public volatile boolean failureReported;

    /**
     * When true, retryRunnable and doRetry return at once. scheduleRetry resets it to false before
     * queuing the runnable.
     */
    public volatile boolean retryPaused;

    // direct and share launches: the stream's address comes with the bundle
    public volatile boolean directMode;

    /**
     * Fallback copy of the request bundle. retryRunnable refills it before each doRetry, and
     * doRetry uses it only when RequestRouter's current bundle is null or empty.
     */
    public Bundle requestBundle;

    /**
     * Posts a PlayerExpand refresh 600 ms later on the inherited worker handler. Nothing is posted
     * while mWorkerHandler is null. Because mPlayerExpand is created by a separate main-thread
     * post, the refresh is skipped if that object still does not exist when the runnable runs.
     */
    private void schedulePlayerCallback() {
        Log.info(TAG, Thread.currentThread().toString());
        if (mWorkerHandler != null)
            mWorkerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPlayerExpand != null) {
                        mPlayerExpand.refresh();
                    }
                }
            }, 600L);
    }

    /**
     * Status callback. With cloud enabled, code -999 is handed to reportError with a null message
     * and the superclass never sees it; postTermination later maps -999 to 5021100. Every other
     * code goes to super first, then through the first-key-frame bookkeeping for code 32, then
     * through the switch below.
     */
    @Override
    public void StreamSdkW(int streamType, int renderType, AcsPlayer.AcsArgs args) {
        int code = args.code;
        Log.info(TAG, "handleNativeNotify code = " + code + ", value " + args.value
                + ", msg " + args.msg);
        if (PlayerLauncher.isCloudEnabled() && (code == -999)) {
            reportError(args.code, null);
            return;
        }
        super.StreamSdkW(streamType, renderType, args);
        // first key frame received
        if (code == 32) {
            // A failure anywhere in this reset-and-trace block is printed only. The upload hook
            // and timing logs after it still run.
            try {
                CacheHelper.getInstance().resetErrDangerousFailTimes();
                RetryHelper.getInstance().clearRetrySuccessFlag();
                RebootHelper.getInstance().reset(PlayerLauncher.getInstance().getRequestBundle());
                CloudAppClientInternal.postSuccess();
                postToUi(code, args.msg);
                LaunchCost.traceCostInPartKey(PlayerLauncher.getInstance().getRequestBundle(), "recv_first_key_frame");
                LaunchCost.endTraceCostTime(PlayerLauncher.getInstance().getRequestBundle(), true, code, "Received key frame");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The userPhoneId of the current request bundle is passed to UploadHelper when the
            // first frame arrives.
            String userPhoneId = RequestRouter.getCurrentRequest().getBundle().getString("userPhoneId");
            UploadHelper.onFirstFrame(userPhoneId);

            // Two elapsed times end here: one since launchMillis and one since startMillis.
            // doRetry resets startMillis, so after a retry the second figure measures from that
            // retry rather than from the first start.
            Log.error(TAG, "[trace] PlayerLauncher cost time [FirstIFrame --> launch]  " + (System.currentTimeMillis() - PlayerLauncher.getInstance().launchMillis) + "ms");

            Log.error(TAG, "[trace] PlayerLauncher cost time [FirstIFrame --> start]  " + (System.currentTimeMillis() - PlayerLauncher.getInstance().startMillis) + "ms");
        }

        switch (code) {
            // -992 queues retryRunnable with no delay. Any retry already pending is removed first.
            case -992:
                scheduleRetry(code, 0);
                break;
            case 5: {
                // Code 5: the PlayerExpand refresh is scheduled, then AcsPlayerActivity starts
                // unless the clone is a customize or fast-launch bundle; those only get UI message
                // 5 with the text. In every case ExpiredTimer starts with the launcher's bundle
                // and the game config is sent.
                Bundle b = Utils.cloneRequestBundle();
                schedulePlayerCallback();
                boolean withoutActivity = Utils.isCustomize(b);
                boolean backgroundMode = Utils.isFastLaunch(b);
                if (!withoutActivity && !backgroundMode) {
                    AcsPlayerActivity.start(b);
                } else {
                    postToUi(code, args.msg);
                }
                ExpiredTimer.getInstance().start(PlayerLauncher.getInstance().getRequestBundle());
                PlayerLauncher.getInstance().sendGameConfigToCloud(b);
                break;
            }
            // 11 carries an ext message. 20 is forwarded to the UI as message 1206 with the same
            // text, and 30 goes out as a user-idle callback.
            case 11:
                handleExtMessage(args.msg);
                break;
            case 20:
                postToUi(1206, args.msg);
                break;
            case 30:
                CloudAppClientInternal.postUserIdle();
                break;
            // 2101 carries slots info in the older format, and 2103 a room-session update.
            case 2101:
                handleSlotsInfoOld(args.msg);
                break;
            case 2103:
                handleRoomSession(args.msg);
                break;
            case 13:
                // 13 marks the stream ready and not paused. 14 only marks it paused; streamReady
                // is left as it is.
                streamReady.set(true);
                pausedFlag.set(false);
                break;
            case 14:
                pausedFlag.set(true);
                break;
            case 15: {
                Bundle bundle = Utils.cloneRequestBundle();
                //如果是direct接口，userId正常传递，走家宽转码，其他接口传入虚拟设备id，走线上转码
                if (!"direct".equals(bundle.getString("method"))) {
                    HttpApiDispatch.reqRecordCodec(bundle);
                }
                // Runs whatever the method is. An empty or missing clientGroupCode is only logged
                // inside postClientGroupCode.
                postClientGroupCode(bundle.getString("clientGroupCode"));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called only from terminate. It first calls StreamSdkE(false) and clears the retrying mark. A
     * retry follows only when the last retry code is retryable and canRetry allows it. Without a
     * retry, stopRetry removes any pending runnable and sets stopFlag. The stored error is
     * reported only when its code is above 0 and its text is non-empty: code 0, or code 1001 with
     * text "", reports nothing. Message 30001 goes out unless the last retry code is -1.
     */
    private void terminatedRetry(boolean uiLaunch) {
        try {
            Log.error(TAG, " ======= terminatedRetry ======== ");
            StreamSdkE(false);
            RetryHelper.getInstance().setRetrying(false);
            int lastRetryCode = RetryHelper.getInstance().getLastRetryCode();
            boolean mIsRetrying = RetryHelper.getInstance().isRetryable(lastRetryCode) && RetryHelper.getInstance().canRetry();
            Log.info(TAG, "============onTerminated  retrying ============" + mIsRetrying + " errCode  == " + lastRetryCode);
            if (!mIsRetrying) {
                stopRetry();
                int code = RetryHelper.getInstance().getLastErrorCode();
                String msg = RetryHelper.getInstance().getLastErrorMsg();
                Log.info(TAG, String.format(" code is %s  , msg is %s ", code, msg));
                if (code > 0 && !TextUtils.isEmpty(msg)) {
                    reportError(code, msg);
                }
                if (-1 != lastRetryCode) {
                    CloudAppClientInternal.mainHandler.obtainMessage(30001).sendToTarget();
                } else {
                    Log.info(TAG, "============callbackTerminatedToUi error code is -1 ============");
                }
            } else {
                Log.info(TAG, " prefer retry isInBackground  " + RetryHelper.getInstance().isInBackground());
                // With a retry in order, it is deferred until resume while the app is in the
                // background; otherwise retryNow runs at once.
                if (RetryHelper.getInstance().isInBackground()) {
                    RetryHelper.getInstance().scheduleRetryOnResume(lastRetryCode);
                } else {
                    RetryHelper.getInstance().retryNow();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Customize bundles get the text through clientInternal; all other bundles get UI message 11.
     */
    private void handleExtMessage(String msg) {
        Log.info("onExtMessage", "=======onExtMessage=======" + msg);
        Bundle bundle = RequestRouter.getCurrentRequest().getBundle();
        if (Utils.isCustomize(bundle)) {
            clientInternal.sendExtMessageWithoutActivity(msg);
        } else {
            postToUi(11, msg);
        }
    }

    /**
     * Pause callback. super runs first, then a PAUSE or RESUME step is traced with the reason
     * code. A resume also schedules the delayed PlayerExpand refresh.
     */
    @Override
    public void StreamSdkQ(boolean pause, int why) {
        super.StreamSdkQ(pause, why);
        Log.info(TAG, "  =====handlePlayerPause=====  " + pause);
        if (pause) {
            ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.PAUSE, Utils.cloneRequestBundle(), why, "handlePlayerPause");
        } else {
            schedulePlayerCallback();
            ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.RESUME, Utils.cloneRequestBundle(), why, "handlePlayerResume");
        }
    }

    /**
     * Registers a "createShortcut" filter through the inherited StreamSdkQ(String,
     * FilterCallback). Each payload goes on as a string action message.
     */
    private void registerShortcut() {
        StreamSdkQ("createShortcut", new FilterCallback<JSONObject>() {
            @Override
            public void call(JSONObject o) {
                Log.info(TAG, o.toString());
                dispatchShortcut(o.toString());
            }
        });
    }

    /**
     * The "roomReqPerm" payload goes both to the UI as message 10003 and to CloudAppClientInternal
     * as a permission request.
     */
    private void registerRoomReqPerm() {
        StreamSdkQ("roomReqPerm", new FilterCallback<JSONObject>() {
            @Override
            public void call(JSONObject o) {
                Log.info(TAG, "roomReqPerm=" + o.toString());
                handleRoomReqPerm(o.toString());
            }
        });
    }

    /**
     * The "roomRspPerm" payload is passed on unchanged as a permission result.
     */
    private void registerRoomRspPerm() {
        StreamSdkQ("roomRspPerm", new FilterCallback<JSONObject>() {
            @Override
            public void call(JSONObject o) {
                Log.info(TAG, "roomRspPerm=" + o.toString());
                handleRoomRspPerm(o.toString());
            }
        });
    }

    /**
     * Compares each member's token with the token of the slot from
     * StreamSdkW.StreamSdkU().StreamSdkD(). Members with an empty token never match. For a match,
     * permissions.control 1 enables input and 0 disables it. A missing control value (default -1)
     * or a missing permissions object falls back to checkPermissions, and any other value, such as
     * 2, changes nothing. handleSlotsInfo runs afterwards even if parsing threw.
     */
    private void registerRoomUpdateInfo() {
        StreamSdkQ("roomUpdateInfo", new FilterCallback<JSONObject>() {
            @Override
            public void call(JSONObject o) {
                Log.info(TAG, "roomUpdateInfo=" + o.toString());

                try {
                    Slot mMySlot = StreamSdkW.StreamSdkU().StreamSdkD();

                    JSONArray array = o.getJSONArray("members");
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject memberObj = array.getJSONObject(i);
                        boolean isAdmin = memberObj.optBoolean("admin");
                        // Example: own token "a" and member
                        // {"token":"a","permissions":{"control":1}} leads to
                        // setControllable(true). The admin flag only matters through
                        // checkPermissions.
                        String adminToken = "";
                        if (isAdmin) {
                            adminToken = memberObj.optString("token");
                        }

                        String controlToken = memberObj.optString("token");
                        if (!TextUtils.isEmpty(controlToken) && controlToken.equals(mMySlot.token)) {
                            Log.info(TAG, " roomUpdateInfo update control " + controlToken);
                            JSONObject permissionsObj = memberObj.optJSONObject("permissions");
                            if (permissionsObj != null) {
                                int control = permissionsObj.optInt("control", -1);

                                if (control == 1) {
                                    // 修改控制权限  打开
                                    AcsInputEx.setControllable(true);
                                } else if (control == 0) {
                                    // 修改控制权限  关闭
                                    AcsInputEx.setControllable(false);
                                } else if (control == -1) {
                                    checkPermissions(isAdmin);
                                }
                            } else {
                                checkPermissions(isAdmin);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                handleSlotsInfo(o.toString());
            }
        });
    }

    private void handleRoomRspPerm(String msg) {
        CloudAppClientInternal.dispatchPermissionResult(msg);
    }

    /**
     * Room-control results end here: each closeRoom, grant, cancel, kick, audit and apply task
     * passes its JSON text on as an HTTP response.
     */
    private void dispatchResult(String json) {
        CloudAppClientInternal.postHttpResponse(json);
    }

    private void handleRoomReqPerm(String msg) {
        postToUi(10003, msg);
        CloudAppClientInternal.dispatchPermissionRequest(msg);

    }

    /**
     * Stores the raw text Base64-encoded under "slots_info", using commit so the write finishes
     * before parsing. It then sends message 1209 with arg1 1 and the parsed object, and passes the
     * raw text on. If the JSON is invalid, the stored copy still changes, but no message or
     * dispatch follows.
     */
    private void handleSlotsInfo(String msg) {
        try {
            Log.info(TAG, "onSlotsInfo = " + msg);
            AppSdk.getPrefs().edit().putString("slots_info", Base64.encodeToString(msg.getBytes(), Base64.DEFAULT)).commit();
            JSONObject jsonObject = new JSONObject(msg);
            Message message = new Message();
            message.obj = jsonObject;
            message.what = 1209;
            message.arg1 = 1;
            StreamSdkQ(message);
            CloudAppClientInternal.dispatchSlotsInfo(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the text under "slots_info_old" the same way. A message is sent only when the JSON's
     * "code" field is 2101; it has the same id 1209 but arg1 0, which separates it from the newer
     * format.
     */
    private void handleSlotsInfoOld(String msg) {
        try {
            Log.info(TAG, "onSlotsInfo = " + msg);
            AppSdk.getPrefs().edit().putString("slots_info_old", Base64.encodeToString(msg.getBytes(), Base64.DEFAULT)).commit();
            JSONObject jsonObject = new JSONObject(msg);
            if (2101 == jsonObject.optInt("code")) {
                Log.info(TAG, jsonObject.toString());
                Message message = new Message();
                message.obj = jsonObject;
                message.what = 1209;
                message.arg1 = 0;
                StreamSdkQ(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Example: "g1" is sent through the static AcsPlayer.StreamSdkQ as
     * {"funcName":"setClientGroupCode","value":"g1"}. Null or empty input returns before any JSON
     * is built.
     */
    private void postClientGroupCode(String clientGroupCode) {
        if (TextUtils.isEmpty(clientGroupCode)) {
            Log.info(TAG, " postClientGroupCode clientGroupCode is null ");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.putOpt("funcName", "setClientGroupCode");
            json.put("value", clientGroupCode);
            AcsPlayer.StreamSdkQ(json.toString());
            Log.info(TAG, " postClientGroupCode is  " + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes only the "data" sub-object on. It is null when that key is absent or not an object,
     * and nothing is sent while mPlayerExpand is null.
     */
    public void dispatchPlayerData(JSONObject dataJ) {
        if (mPlayerExpand != null) {
            mPlayerExpand.postData(dataJ.optJSONObject("data"));
        }
    }

    /**
     * 主动停止重试
     */
    public void stopRetry() {
        // Only a queued retryRunnable is removed; one already running is not interrupted, though
        // it checks stopFlag before relaunching. stopFlag stays true until setStopFlag(false).
        Log.info(TAG, " =======stop====== ");
        if (mDefaultUIHandler != null) {
            //尝试停止重试 循环task内部逻辑
            mDefaultUIHandler.removeCallbacks(retryRunnable);
        }
        //尝试停止当前正在尝试重试的网络调用
        stopFlag.set(true);
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches Holder, and JVM class
     * initialization builds it exactly once.
     */
    public static class Holder {
        public static final AcsPlayerService INSTANCE = new AcsPlayerService();
    }

    public AcsPlayerService() {
    }

    public static AcsPlayerService getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Removes every queued callback and message from mUiHandler, then posts the lazy PlayerExpand
     * creation to the main thread. It registers this object as the StreamSdkR with a null
     * StreamSdkT, then registers the four room and shortcut filters. launchStream and
     * retryRunnable both call it, so these steps repeat on each launch and retry.
     */
    public void setupStream(boolean inBackground) {
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
        mDefaultUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerExpand == null) {
                    mPlayerExpand = new PlayerExpand(com.cylara.utils.StreamSdkQ.StreamSdkQ(), AcsPlayerService.this);
                }
            }
        });
        StreamSdkQ((StreamSdkR) this, (StreamSdkT) null);
        registerRoomUpdateInfo();
        registerRoomReqPerm();
        registerRoomRspPerm();
        registerShortcut();
    }

    public boolean isRetryPaused() {
        return retryPaused;
    }

    public void setRetryPaused(boolean paused) {
        retryPaused = paused;
    }

    public void setDirectMode(boolean direct) {
        directMode = direct;
    }

    /**
     * Reads the same flag as isStreamReady.
     */
    public boolean isInRoom() {
        return streamReady.get();
    }

    // The files of a device in use are stored before their download
    public boolean needBackup() {
        return isStreamReady();
    }

    // Peer messages and user data reach the device as extend JSON through the engine's backend
    public void sendPeerMessage(String key, String data, String extra) {
        sendPeerMessageWithFlag(key, data, 0, extra);
    }

    /**
     * Example: sendPeerMessage("k", "d", "e") sends
     * {"action":"peerMessage","key":"k","data":"d","flag":0,"extra":"e"}. A JSON failure is
     * printed and nothing is sent.
     */
    public void sendPeerMessageWithFlag(String key, String data, int flag, String extra) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "peerMessage");
            json.put("key", key);
            json.put("data", data);
            json.put("flag", flag);
            json.put("extra", extra);
            StreamSdkW.StreamSdkU().StreamSdkQ(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // User data for one member of the room, or for all when the id is empty
    public void sendUserData(String userId, String... data) {
        // The varargs become a JSON array. Example: sendData("a", "b") sends
        // {"action":"userData","userId":"","data":["a","b"]}.
        try {
            JSONObject json = new JSONObject();
            json.put("action", "userData");
            json.put("userId", userId);
            json.put("data", new JSONArray(java.util.Arrays.asList(data)));
            StreamSdkW.StreamSdkU().StreamSdkQ(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendData(String... data) {
        sendUserData("", data);
    }

    public void forwardUserData(String userId, String... data) {
        sendUserData(userId, data);
    }

    public void setStopFlag(boolean stop) {
        stopFlag.set(stop);
    }

    /**
     * Returns the inherited mState, the same value getStreamState gives.
     */
    public int getState() {
        return mState;
    }

    public boolean isStreamReady() {
        return streamReady.get();
    }

    /**
     * Passes the main-looper handler to the inherited StreamSdkQ(Handler). postToUi and
     * postArgsToUi treat a UI handler equal to mDefaultUIHandler like no handler and defer through
     * a post.
     */
    public void attachDefaultHandler() {
        StreamSdkQ(mDefaultUIHandler);
    }

    public void notifyStreamStopped() {
        // UI message 5009 with Integer 0 as its object.
        postToUi(5009, Integer.valueOf(0));
    }

    public Looper getLooper() {
        // Null until the inherited worker handler exists.
        return mWorkerHandler == null ? null : mWorkerHandler.getLooper();
    }

    /**
     * Queues a runnable with an empty body on the worker handler; it does nothing when run.
     * Nothing is queued while the handler is null.
     */
    public void postEmptyTask() {
        if (mWorkerHandler == null) return;
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Both branches end in the same StreamSdkQ(Message) call. Without a distinct UI handler, the
     * send is deferred to a later main-loop turn through mDefaultUIHandler instead of happening in
     * the calling thread.
     */
    private void postArgsToUi(int msgId, int arg1, int arg2) {
        if (mUiHandler == null || mUiHandler == mDefaultUIHandler) {
            Log.info(TAG, " ========  not set ui handle ======= " + msgId);
            mDefaultUIHandler.post(() -> sendArgsNow(msgId, arg1, arg2));
            return;
        }
        StreamSdkQ(Message.obtain(null, msgId, arg1, arg2));
    }

    /**
     * Same routing as postArgsToUi, but the payload travels as the message object instead of two
     * ints.
     */
    public void postToUi(int msgId, Object data) {
        if (mUiHandler == null || mUiHandler == mDefaultUIHandler) {
            Log.info(TAG, " ========  not set ui handle ======= " + msgId);
            mDefaultUIHandler.post(() -> sendMessageNow(msgId, data));
            return;
        }
        StreamSdkQ(Message.obtain(null, msgId, data));
    }

    public void sendErrorMessage(int what, String msg) {
        // Error messages all use id 1201, with the error code in arg1, 0 in arg2 and the text as
        // the object.
        StreamSdkQ(Message.obtain(null, 1201, what, 0, msg));
    }

    private void sendArgsNow(int msgId, int arg1, int arg2) {
        StreamSdkQ(Message.obtain(null, msgId, arg1, arg2));
    }

    private void sendMessageNow(int msgId, Object data) {
        StreamSdkQ(Message.obtain(null, msgId, data));
    }

    /**
     * The copy keeps the caller's bundle unchanged. In the copy, the string "permissions" is
     * replaced by an int. If verification applies (flag on and method "start" or "direct"), it
     * gets Slot.makePermissions(true, true). Otherwise "view,control" gives makePermissions(false,
     * true), while "view" or "" gives 0. Tracing is then reset, setupStream runs, and the
     * superclass launch result is returned.
     */
    public boolean launchStream(Bundle bundle) {
        String method = bundle.getString("method");
        boolean isVerifyTokenByTelribex = CloudAppClientInternal.Flags.VERIFY_TOKEN_BY_TELRIBEX &&
                ("start".equals(method) || "direct".equals(method));

        Log.info(TAG, "AndyFlow ===> go callSuperLaunch"
                + " isVerifyTokenByTelribex " + isVerifyTokenByTelribex
        );
        Bundle bundleClone = new Bundle(bundle);

        if (isVerifyTokenByTelribex) {
            bundleClone.putInt("permissions", Slot.makePermissions(true, true));
        } else {
            String permissions = bundle.getString("permissions", "");
            bundleClone.putInt("permissions", TextUtils.isEmpty(permissions) ? 0 :
                    permissions.contains("control")
                            ? Slot.makePermissions(false, true) : 0);
        }

        com.cylara.acsdk.helper.ElkHelper.init(CloudAppClient.getChannel(), TraceConfig.getTraceHost() + "/");
        com.cylara.acsdk.helper.TraceLogger.getInstance().reset();
        getInstance().setupStream(true);
        ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.ACSDEMO_CALL_LAUNCH, bundleClone, 200, "callSuperLaunch");
        return super.StreamSdkE(bundleClone);
    }

    /**
     * Retry logic encapsulation
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Three checks run in this order: a paused retry does nothing; last retry code -1 does
            // nothing; a set stopFlag calls StreamSdkE(false) and returns.
            if (isRetryPaused()) {
                Log.info(TAG, " retry paused ");
                return;
            }
            int lastRetryCode = RetryHelper.getInstance().getLastRetryCode();
            if (-1 == lastRetryCode) {
                Log.info(TAG, " lastRetryCode  is -1 , no handle  ");
                return;
            }

            if (stopFlag.get()) {
                Log.info(TAG, " stop , no handle  ");
                StreamSdkE(false);
                return;
            }

            Bundle lastBundle = RequestRouter.getCurrentRequest().getBundle();

            Log.info(TAG, " RetryRunnable begin lastBundle " + (lastBundle == null ? null : lastBundle.keySet()));
            if (requestBundle == null) {
                requestBundle = new Bundle();
            }

            // Clearing before putAll keeps keys from a previous retry out of the fallback copy.
            requestBundle.clear();
            requestBundle.putAll(lastBundle);

            Log.info(TAG, " RetryRunnable  lastRetryCode " + lastRetryCode);
            // The delay from onRetryAction, which uses the last error and retry codes, is only
            // passed to postRetry; the relaunch below does not wait for it.
            int delay = Rtsa2StreamHelper.getInstance().onRetryAction(RetryHelper.getInstance().getLastErrorCode(), lastRetryCode);
            AcsPlayerService.getInstance().setupStream(true);
            doRetry();
            postToUi(5014, (Object) null);

            CloudAppClientInternal.postRetry(delay);
        }
    };

    private void notifyError(int code, String msg) {
        sendErrorMessage(code, msg);
    }

    @Override
    public void onTerminated() {
        terminate(true);
    }

    /**
     * The code defaults to 5021000 and the origin code to empty; both are taken from
     * AcsPlayerException or ForceCloseException when present. Example: origin "E12" with message
     * "timeout" gives "[E12] timeout". With a distinct UI handler, the error is sent at once. If
     * mUiHandler is null, the connect-failed text goes through forwardError(-1000), which
     * postTermination turns into 5021001. If mUiHandler is the default handler, notifyError runs
     * 500 ms later.
     */
    public void sendTermination(Exception e) {
        int args = 5021000;// 通用错误码
        String remoteCode = "";
        try {
            if (e instanceof AcsPlayerException) {
                args = ((AcsPlayerException) e).getCode();
                if (!TextUtils.isEmpty(((AcsPlayerException) e).getOriginCode())) {
                    remoteCode = ((AcsPlayerException) e).getOriginCode();
                }
            } else if (e instanceof ForceCloseException) {
                args = ((ForceCloseException) e).getErrCode();
                if (!TextUtils.isEmpty(((ForceCloseException) e).getOriginCode())) {
                    remoteCode = ((ForceCloseException) e).getOriginCode();
                }
            }
        } catch (Exception e1) {
            Log.info(TAG, "sendTermination exception " + e1.getMessage());
        }
        try {
            final String msg = TextUtils.isEmpty(remoteCode) ? e.getMessage() : ("[" + remoteCode + "] " + e.getMessage());
            Log.info(TAG, "sendTermination code mUiHandler " + mUiHandler + " , mDefaultUIHandler " + mDefaultUIHandler);
            if (mUiHandler == null || mUiHandler == mDefaultUIHandler) {
                if (mDefaultUIHandler == null || mUiHandler == null) {
                    forwardError(-1000, "[" + remoteCode + "] " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                } else {
                    final int finalArgs = args;
                    mDefaultUIHandler.postDelayed(() -> notifyError(finalArgs, msg), 500L);
                }
            } else {
                sendErrorMessage(args, msg);
            }
        } catch (Exception e1) {
            Log.error(TAG, "sendTermination exception " + e1.getMessage());
        }
    }

    /**
     * Terminate the stream
     */
    public void terminate(boolean uiLaunch) {
        Log.error(TAG, " ****** onTerminated ******** ");
        PlayerLauncher.getInstance().cancel();
        streamReady.set(false);
        autoRetryFlag.set(false);
        terminatedRetry(uiLaunch);
        //清除所有看门狗
        RetryHelper.getInstance().clearWatchdogs();
    }

    /**
     * Customize bundles get the latency through clientInternal; all others get UI message 5012
     * with a Long.
     */
    public void sendRoomLatency(long latency) {
        Bundle bundle = RequestRouter.getCurrentRequest().getBundle();
        if (Utils.isCustomize(bundle)) {
            clientInternal.sendRoomLatency(latency);
        } else {
            postToUi(5012, Long.valueOf(latency));
        }
    }

    /**
     * Removing first keeps at most one retryRunnable queued on the main handler. retryPaused is
     * cleared so the runnable is not skipped. errCode is only logged, and delay is in
     * milliseconds.
     */
    public void scheduleRetry(int errCode, long delay) {

        Log.info(TAG, String.format(" errCode %s  request retry , delay is %s", errCode, delay));

        mDefaultUIHandler.removeCallbacks(retryRunnable);
        setRetryPaused(false);
        mDefaultUIHandler.postDelayed(retryRunnable, delay);

    }

    public int getStreamState() {
        return mState;
    }

    public boolean isIdle() {
        // Copies mState once, so both comparisons test the same value: state 5 or 0 is idle, and
        // isPlaying needs state 1.
        int state = mState;
        return state == 5 || state == 0;
    }

    public boolean isPlaying() {
        Log.info(TAG, "state is " + mState);
        return mState == 1;
    }

    /**
     * Both values must be non-empty, and a current request with a bundle must exist; otherwise it
     * returns after logging. The bundle is changed in place, reset into RequestRouter, and passed
     * as both arguments to updateUserLicense.
     */
    public void updateTokenAndSecret(String newToken, String newSecret) {
        if (TextUtils.isEmpty(newToken) || TextUtils.isEmpty(newSecret)) {
            Log.info(TAG, " updateTokenAndSecret the params is null return ");
            return;
        }
        if (RequestRouter.getCurrentRequest() == null) {
            Log.info(TAG, " ***** getPlayerRequest is null **** ");
            return;
        }
        Bundle target = RequestRouter.getCurrentRequest().getBundle();
        if (target == null) {
            Log.info(TAG, " ***** bundle is null **** ");
            return;
        }
        target.putString("accessToken", newToken);
        target.putString("secretKey", newSecret);
        RequestRouter.resetBundle(target);
        PlayerLicenseCache.getInstance().updateUserLicense(target, target);
    }

    public void upload(String path, String remoteDir, String remoteName,
                       String targetToken, FileMimeType mimeType, boolean withActivity,
                       IRequestListener requestListener) {
        UploadHelper.upload(path, remoteDir, remoteName,
                targetToken, mimeType, withActivity,
                requestListener);
    }

    public void reportError(int code, String msg) {
        reportErrorMessage(code, msg, true);
    }

    /**
     * With needUrl true, the code string is looked up with the extra true flag first. A non-empty
     * result replaces msg; otherwise the two-argument lookup on the original msg is used. Example:
     * code 1001, msg "x", first lookup "" gives getLocalizedString("1001", "x"). sendErrorMessage
     * is skipped in cloud game mode, but postTermination always runs.
     */
    public void reportErrorMessage(int code, String msg, boolean needUrl) {
        Log.info(TAG, " STATE == " + mState +
                " code is " + code +
                " msg is " + msg +
                ", escape " + needUrl);
        if (needUrl) {
            String oldMsg = msg;
            msg = Utils.getLocalizedString(String.valueOf(code), msg, true);
            if (!TextUtils.isEmpty(msg)) {
                oldMsg = msg;
            } else {
                oldMsg = Utils.getLocalizedString(String.valueOf(code), oldMsg);
            }
            msg = oldMsg;
        }

        if (!PlayerLauncher.getInstance().isCloudGameMode()) {
            sendErrorMessage(code, msg);
        }

        postTermination(code, msg);

    }

    public void reportErrorRes(int code, int resId) {
        // The text comes from getString on the object returned by
        // com.cylara.utils.StreamSdkQ.StreamSdkQ().
        reportError(code, com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(resId));
    }

    public void forwardError(int code, String msg) {
        reportError(code, msg);
    }

    /*
     * Notify UI
     */
    public void postTermination(int code, String msg) {
        try {
            Log.info(TAG, "uiPostTermination CODE is " + code);
            switch (code) {
                case -1000:
                    CloudAppClientInternal.postFailure(5021001, msg);
                    break;
                case -999:
                case -993:
                    CloudAppClientInternal.postFailure(5021100, msg);
                    break;
                case -989:
                    Log.info(TAG, " ACSERR_RTSA_ERROR ");
                    // Code -989 also drops the cached license for the launcher's bundle before the
                    // failure is posted.
                    PlayerLicenseCache.getInstance().removeLicense(PlayerLauncher.getInstance().getRequestBundle());
                    CloudAppClientInternal.postFailure(5021109, msg);
                    break;
                case 2:
                    // A screenshot notification is sent only when the current bundle has both a
                    // screenshot_callback_url and a userPhoneId. "compress" defaults to false only
                    // when that key is missing.
                    Bundle bundle = RequestRouter.getCurrentRequest().getBundle();
                    if (bundle != null
                            && !TextUtils.isEmpty(bundle.getString("screenshot_callback_url"))
                            && !TextUtils.isEmpty(bundle.getString("userPhoneId"))) {

                        if (!bundle.keySet().contains("compress")) {
                            bundle.putBoolean("compress", false);
                        }
                        CloudAppClient.notifyScreenshot(bundle, null);
                    }
                    CloudAppClientInternal.postFailure(5021103, msg);
                    break;
                case 17:
                    CloudAppClientInternal.postFailure(5021008, msg);
                    break;
                case 1001:
                    CloudAppClientInternal.postFailure(5021003, msg);
                    break;
                case 1018:
                    CloudAppClientInternal.postFailure(1018, msg);
                    break;
                case 60110017:
                    CloudAppClientInternal.postFailure(5021018, msg);
                    break;
                case 1003:
                    CloudAppClientInternal.postFailure(5021004, msg);
                    break;
                case 1004:
                    CloudAppClientInternal.postFailure(5021005, msg);
                    break;
                case 10001:
                    CloudAppClientInternal.postFailure(5021010, msg);
                    break;
                case 10002:
                    CloudAppClientInternal.postFailure(5021012, msg);
                    break;
                case -995:
                case -994:
                    CloudAppClientInternal.postFailure(5021104, msg);
                    break;
                case 1006:
                    CloudAppClientInternal.postFailure(1012, msg);
                    break;
                case 1007:
                case 1008:
                    CloudAppClientInternal.postFailure(5021106, msg);
                    break;
                case 1009:
                    CloudAppClientInternal.postFailure(5021105, msg);
                    break;
                case 1011:
                    // Code 1011 replaces the incoming text with the duplicated-user string.
                    CloudAppClientInternal.postFailure(5021009, com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_dialog_duplicated_user));
                    break;
                case 1012:
                    CloudAppClientInternal.postFailure(1012, msg);
                    break;
                case 1013:
                    CloudAppClientInternal.postFailure(5021011, msg);
                    break;
                case 1014:
                    CloudAppClientInternal.postFailure(5021107, msg);
                    break;
                case 60110013:
                    CloudAppClientInternal.postFailure(5021013, msg);
                    break;
                case 60110014:
                    CloudAppClientInternal.postFailure(5021014, msg);
                    break;
                case 60110015:
                    CloudAppClientInternal.postFailure(5021016, msg);
                    break;
                default:
                    CloudAppClientInternal.postFailure(code, msg);
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void StreamSdkE() {
        String userPhoneId = RequestRouter.getCurrentRequest().getBundle().getString("userPhoneId");
        UploadHelper.onStreamStarted(userPhoneId);
        RequestRouter.resetBundle(RequestRouter.getCurrentRequest().getBundle());
        if (CloudAppClientInternal.Flags.ENABLE_MONITOR) {
            LatencyMonitor.start(mStartTimeMs, System.currentTimeMillis());
        }
        try {
            CloudAppClientInternal.dispatchConnectedSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //应用无操作自动关闭
        try {
            CloudAppClientInternal.setIdleTime(PlayerLauncher.getInstance().getRequestBundle().getInt("idleTime", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendDelayedMessage(1202, 100L);
    }

    private void sendDelayedMessage(int msgId, long delayMillis) {
        // Delayed message with a null object, sent through the inherited StreamSdkQ(Message,
        // long).
        StreamSdkQ(Message.obtain(null, msgId, null), delayMillis);
    }

    private void dispatchShortcut(String lable) {
        CloudAppClientInternal.postActionMessage(lable);
    }

    /**
     * Runs on the com.cylara.utils.StreamSdkO executor. Success yields
     * {"action":"roomClose","params":{},"result":true,"message":""}. If kickAllUsers throws, the
     * JSON holds only result false and the exception message. finally dispatches the JSON either
     * way.
     */
    public void closeRoom() {
        com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    boolean result = RequestRouter.getCurrentRequest().kickAllUsers(com.cylara.utils.StreamSdkQ.StreamSdkQ());
                    json.putOpt("action", "roomClose");
                    json.putOpt("params", new JSONObject());
                    json.putOpt("result", result);
                    json.putOpt("message", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        json.putOpt("result", false);
                        json.putOpt("message", e.getMessage());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } finally {
                    dispatchResult(json.toString());
                }
            }
        });
    }

    /**
     * Customize bundles get failure 5021006 with the expired text; all others get UI message
     * 5021006 with Integer 0.
     */
    public void checkExpiredEnd() {
        Bundle b = RequestRouter.getCurrentRequest().getBundle();
        if (Utils.isCustomize(b)) {
            CloudAppClientInternal.postFailure(5021006,
                    com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_expired_end));
        } else {
            postToUi(5021006, Integer.valueOf(0));
        }
    }

    public String getRoomSession() {
        // Empty when not in a room or when the clone has no "roomSession".
        return isInRoom() ? Utils.cloneRequestBundle().getString("roomSession", "") : "";
    }

    private void handleRoomSession(String msg) {
        CloudAppClientInternal.postRoomInfoUpdate(msg);
    }

    public void renewToken(Bundle bundle) {
        // renewalToken runs on the background executor, so the caller does not wait for it.
        com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
            @Override
            public void run() {
                RequestRouter.getCurrentRequest().renewalToken(com.cylara.utils.StreamSdkQ.StreamSdkQ(), bundle);
            }
        });
    }

    /**
     * Runs in the calling thread; grantRightsToTokens calls it from inside executor tasks. It
     * reports "rightsAdd" with the token and permission as params. A failure leaves result false
     * and the exception message, and the JSON is still dispatched.
     */
    private void grantRights(String controlToken, String permission) {
        JSONObject json = new JSONObject();
        try {
            boolean result = RequestRouter.getCurrentRequest().grantCtrl(com.cylara.utils.StreamSdkQ.StreamSdkQ(), controlToken, permission);
            json.putOpt("action", "rightsAdd");
            JSONObject params = new JSONObject();
            params.putOpt("token", controlToken);
            params.putOpt("permissions", permission);
            json.putOpt("params", params);
            json.putOpt("result", result);
            json.putOpt("message", "");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json.putOpt("result", false);
                json.putOpt("message", e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            dispatchResult(json.toString());
        }
    }

    public void cancelRights(final String permission, String... tokens) {
        // Each token gets its own task and its own "rightsCancel" result, so two tokens dispatch
        // two results and no tokens dispatch none.
        for (final String token : tokens) {
            com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    try {
                        boolean result = RequestRouter.getCurrentRequest().countermandCtrl(com.cylara.utils.StreamSdkQ.StreamSdkQ(), token, permission);
                        json.putOpt("action", "rightsCancel");
                        JSONObject params = new JSONObject();
                        params.putOpt("token", token);
                        params.putOpt("permissions", permission);
                        json.putOpt("params", params);
                        json.putOpt("result", result);
                        json.putOpt("message", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            json.putOpt("result", false);
                            json.putOpt("message", e.getMessage());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } finally {
                        dispatchResult(json.toString());
                    }
                }
            });
        }
    }

    /**
     * Grant control rights to the given users.
     *
     * @param permission Permissions to grant.
     * @param tokens     Tokens of the users.
     */
    public void grantRightsToTokens(final String permission, String... tokens) {
        // Like cancelRights, each token becomes one task and one result.
        for (final String token : tokens) {
            com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
                @Override
                public void run() {
                    grantRights(token, permission);
                }
            });
        }
    }

    /**
     * Kick off some visitors.
     *
     * @param tokens List of the kick off targets.
     */
    public void kickVisitors(String... tokens) {
        // Each token becomes a separate "visitorExit" task and result; a failure for one token
        // does not affect the others.
        for (final String token : tokens) {
            com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    try {
                        boolean result = RequestRouter.getCurrentRequest().kickUser(com.cylara.utils.StreamSdkQ.StreamSdkQ(), token);
                        json.putOpt("action", "visitorExit");
                        JSONObject params = new JSONObject();
                        params.putOpt("token", token);
                        json.putOpt("params", params);
                        json.putOpt("result", result);
                        json.putOpt("message", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            json.putOpt("result", false);
                            json.putOpt("message", e.getMessage());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } finally {
                        dispatchResult(json.toString());
                    }
                }
            });
        }
    }

    /**
     * Audit a control rights application.
     *
     * @param applyToken  Token of the applying user.
     * @param permissions Requested permissions.
     * @param result      Audit status.
     * @param owner       Owner of the rights.
     */
    public void auditRights(String applyToken, String permissions, int result, String owner) {
        com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    // The params echo applyToken, rightOwner, permissions and the audit status as
                    // auditStatus, together with the auditCtrl outcome.
                    boolean jsonRet = RequestRouter.getCurrentRequest().auditCtrl(com.cylara.utils.StreamSdkQ.StreamSdkQ(),
                            applyToken, permissions, result, owner);
                    json.putOpt("action", "rightsAudit");
                    JSONObject params = new JSONObject();
                    params.putOpt("applyToken", applyToken);
                    params.putOpt("rightOwner", owner);
                    params.putOpt("permissions", permissions);
                    params.putOpt("auditStatus", result);
                    json.putOpt("params", params);
                    json.putOpt("result", jsonRet);
                    json.putOpt("message", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        json.putOpt("result", false);
                        json.putOpt("message", e.getMessage());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } finally {
                    dispatchResult(json.toString());
                }
            }
        });
    }

    /**
     * Apply for control rights.
     *
     * @param applyToken  Token of the applying user.
     * @param permissions Requested permissions.
     * @param owner       Owner of the rights.
     */
    public void applyRights(String applyToken, String permissions, String owner) {
        com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    boolean result = RequestRouter.getCurrentRequest().acquireCtrl(com.cylara.utils.StreamSdkQ.StreamSdkQ(), applyToken, permissions, owner);
                    json.putOpt("action", "rightsApply");
                    JSONObject params = new JSONObject();
                    // Here the applying token is reported under the key "auditToken", not
                    // "applyToken".
                    params.putOpt("auditToken", applyToken);
                    params.putOpt("rightOwner", owner);
                    params.putOpt("permissions", permissions);
                    json.putOpt("params", params);
                    json.putOpt("result", result);
                    json.putOpt("message", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        json.putOpt("result", false);
                        json.putOpt("message", e.getMessage());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } finally {
                    dispatchResult(json.toString());
                }
            }
        });
    }

    /**
     * Only non-admins are checked. The slot's permissions value becomes a string by concatenation:
     * 0 gives "0", which disables input. Admins and non-zero values leave the controllable state
     * unchanged.
     */
    private void checkPermissions(boolean isAdmin) {
        if (!isAdmin) {
            String permissionStr = "" + StreamSdkW.StreamSdkU().StreamSdkD().permissions;
            if ("0".equals(permissionStr)) {
                //修改控制权限  关闭
                AcsInputEx.setControllable(false);
            }
        }
    }

    /**
     * After super, the launcher is cancelled, the queue released and the expiry timer stopped.
     */
    @Override
    public void StreamSdkT() {
        super.StreamSdkT();
        PlayerLauncher.getInstance().cancel();
        AcsQueue.getInstance().release();
        ExpiredTimer.getInstance().stop();
    }

    /**
     * Before the launch, the cost-trace flag and streamReady are cleared, so nothing from the last
     * session carries over.
     */
    @Override
    public boolean StreamSdkQ(Bundle bundle) {
        CloudAppClientInternal.launchCostTraced.set(false);
        streamReady.set(false);
        UploadHelper.prepare(bundle, null);
        return super.StreamSdkQ(bundle);
    }

    public void onPermissionChanged(boolean granted) {
        // UI message 1203 carries 1 in arg1 for granted and 0 for denied.
        postArgsToUi(1203, granted ? 1 : 0, 0);
    }

    /**
     * Error callback. The helpers are asked in order, and the first that claims the code ends it:
     * auth failure gives 5021301, the Rtsa501 notify check gives 5021302, the 116 check gives
     * 5021009 with the duplicated-user text. A switch code other than -1 gives 5021303 or 5021304;
     * any other such value reports nothing but still returns. Example: 5021009 is not in
     * postTermination's switch, so it reaches postFailure as 5021009.
     */
    @Override
    public void StreamSdkQ(int code, String msg) {
        Log.info(TAG, "onError " + code + ", message " + msg);
        AcsPlayer.AcsArgs args = new AcsPlayer.AcsArgs();
        args.msg = msg;
        if (CacheHelper.getInstance().onAuthFail(code, args)) {
            Log.info(TAG, " isCloud2SdkAutoStreamRetry true");
            reportError(5021301, code + " : " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_msg_auth_failed));
            return;
        }
        if (Rtsa501Helper.getInstance().handleNativeNotify(code, args)) {
            Log.info(TAG, " isRtsa501AutoStreamRetry true");
            reportError(5021302, code + " : " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_msg_auth_failed));
            return;
        }
        if (Rtsa501Helper.getInstance().onRtsa116Error(code, args)) {
            reportError(5021009, com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_dialog_duplicated_user));
            return;
        }
        int switchCode = Rtsa2StreamHelper.getInstance().onRtsaError(code, args);
        if (switchCode != -1) {
            Log.info(TAG, " isNeedRtsa2Stream true code " + switchCode);
            if (switchCode == 5021303) {
                reportError(5021303, "rtsa2stream");
            } else if (switchCode == 5021304) {
                // An empty message falls back to the connect-failed text.
                reportError(5021304, TextUtils.isEmpty(msg)
                        ? com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed) : msg);
            }
            return;
        }
        // Only unclaimed codes reach here. They are recorded by both CacheHelper checks before
        // being reported unchanged.
        CacheHelper.getInstance().onDangerousCodeFail(code, args);
        CacheHelper.getInstance().onAppLaunchFail(code, args);
        reportError(code, msg);
    }

    @Override
    public void StreamSdkQ(int state) {
        // The new state travels in arg1 of UI message 1210.
        postArgsToUi(1210, state, 0);
    }

    @Override
    public void StreamSdkQ(PermissionListener listener, String... permissions) {
        // A custom permission handler is asked first; AppSdk asks only when that call returns
        // false.
        boolean isCustom = CloudAppClientInternal.requestPermissions(listener, permissions);
        Log.info(TAG, "onPermissions isCustom by uplayer " + isCustom);
        if (!isCustom) {
            AppSdk.requestPermissions(listener, permissions);
        }
    }

    // Stops the monitors and the launcher, then terminates and closes the engine's session.
    public void destroy() {
        if (CloudAppClientInternal.Flags.ENABLE_MONITOR) {
            LatencyMonitor.stop();
        }
        PlayerLauncher.getInstance().cancel();
        StreamSdkD();
    }

    /**
     * No-op override, as are the other empty callbacks and onStopped below.
     */
    @Override
    public void StreamSdkQ() {
    }

    @Override
    public void StreamSdkQ(com.cylara.acsdk.player.StreamSdkW chat) {
    }

    public void onStopped() {
    }

    @Override
    public void StreamSdkW() {
    }

    // Messages (status 11) are handled in StreamSdkW(int, int, AcsArgs)
    @Override
    public void StreamSdkQ(String message) {
    }

    @Override
    public void StreamSdkW(int type, StreamSample sample) {
    }

    /**
     * Applies the same three checks as retryRunnable, in the same order, before relaunching.
     */
    private void doRetry() {

        if (isRetryPaused()) {
            Log.info(TAG, " doRetry retry paused ");
            return;
        }
        //如果最后错误码是-1的情况 直接忽略不做处理
        int lastRetryCode = RetryHelper.getInstance().getLastRetryCode();
        if (-1 == lastRetryCode) {
            Log.info(TAG, " doRetry  lastRetryCode  is -1 , no handle  ");
            return;
        }

        if (stopFlag.get()) {
            Log.info(TAG, " doRetry stop , no handle  ");
            StreamSdkE(false);
            return;
        }
        Log.info(TAG, "PlayerLauncher doRetry start "
                + System.currentTimeMillis());
        // Resetting startMillis makes the first-frame log after this retry measure from this
        // point.
        PlayerLauncher.getInstance().startMillis = System.currentTimeMillis();
        Bundle bundle = new Bundle();

        // A bundle that exists but is empty counts as missing, so the saved requestBundle is used.
        if (RequestRouter.getCurrentRequest().getBundle() != null
                && RequestRouter.getCurrentRequest().getBundle().size() != 0) {
            //优先使用当前请求的bundle, 没有就使用保存的bundle
            bundle.putAll(RequestRouter.getCurrentRequest().getBundle());
        } else {
            bundle.putAll(requestBundle);
        }

        Log.info(TAG, "doRetry IN");

        // The copy is marked as a retry. The method value is read and written back unchanged.
        bundle.putBoolean("retry", true);

        Log.info(TAG, bundle.keySet().toString());

        String userId = bundle.getString("userId");
        String token = bundle.getString("token");
        String method = bundle.getString("method");

        Log.info(TAG, "method is " + method);

        bundle.putString("method", method);

        // useQueue false, or absent, launches directly; true hands the bundle to AcsQueue instead.
        if (!bundle.getBoolean("useQueue", false)) {
            PlayerLauncher.getInstance().launch(bundle);
        } else {
            AcsQueue.getInstance().enqueue(bundle);
        }

    }
}
