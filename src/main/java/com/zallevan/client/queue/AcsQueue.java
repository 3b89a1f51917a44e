/*
 * Runs a cloud-app queue session as a message-driven state machine. Public calls post numbered
 * steps 0 to 9 to a worker handler, where each step issues a request through RequestRouter's
 * current request and records a trace mark. Listener events come back as codes in the 10000 range
 * on a main-looper handler. Both handlers use this object as their callback, so handleMessage
 * serves both threads, and the current request's bundle is the state every step reads. A typical
 * path is startQueue to join (step 0), poll for status (step 1), sendQueueTurn or checkQueueToken
 * (steps 7 and 2), onStreaming to launch (step 4), and quitQueue or cancelQueue (steps 6 and 5).
 */
package com.zallevan.client.queue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppQueueListener;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.player.AcsPlayerActivity;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.BSLog;
import com.cylara.utils.Log;

/***
 * 排队流程：请求在工作线程处理，监听回调在主线程分发
 ***/

public final class AcsQueue implements Handler.Callback {

    private static final String TAG = "AcsQueue";
    /**
     * Codes from 10000 up are posted only to mainHandler, while worker steps use bare numbers 0 to
     * 9, so the two ranges never collide in the shared handleMessage.
     */
    private static final int MSG_JOIN_QUEUE = 10000;
    private static final int MSG_QUEUING = 10001;
    private static final int MSG_QUEUE_TURN = 10002;
    private static final int MSG_QUEUE_SWITCH = 10003;
    private static final int MSG_PLAYING = 10004;
    private static final int MSG_QUIT_QUEUE = 10005;
    private static final int MSG_FAILURE = 10006;

    /**
     * Volatile, as the double-checked locking in getInstance needs, so other threads see a fully
     * constructed object.
     */
    public static volatile AcsQueue instance;
    /**
     * Kept across enqueue calls for the same package. Step 0 copies it into the bundle and step 7
     * checks it. It is cleared when the package changes or when that check fails.
     */
    public String queueToken;
    public CloudAppQueueListener listener;
    public HandlerThread queueThread;
    public Handler threadHandler;
    public Handler mainHandler = new Handler(Looper.getMainLooper(), this);
    public PlayerFragment playerFragment;
    public String packageName;
    /**
     * Position in the queue. A value of 0 makes poll query status at once and makes step 9 skip
     * the onQueuing callback.
     */
    public int queueIndex;

    public AcsQueue() {
        BSLog.setup();
        // Reuses the service's looper when it has one, so queue steps run on that thread;
        // otherwise a dedicated thread is started.
        Looper looper = AcsPlayerService.getInstance().getLooper();
        if (looper == null) {
            Log.info(TAG, "========AcsQueue looper is null=========");
            queueThread = new HandlerThread(TAG) {
                @Override
                public void onLooperPrepared() {
                    super.onLooperPrepared();
                    // Rebuilds the handler on the same looper once it is prepared; the assignment
                    // below already covers calls made before this runs.
                    threadHandler = new Handler(getLooper(), AcsQueue.this);
                }
            };
            queueThread.start();
            // getLooper blocks until the thread's looper exists, so threadHandler is set by the
            // time the constructor returns.
            threadHandler = new Handler(queueThread.getLooper(), this); // ready before the first enqueue
        } else {
            threadHandler = new Handler(looper, this);
        }
    }

    private void sendQueuingMessage() {
        Log.info(TAG, "=======sendQueuingMessage=======");
        // Dropping a pending step 9 first keeps at most one position update queued.
        threadHandler.removeMessages(9);
        Message msg = threadHandler.obtainMessage(9);
        msg.sendToTarget();
    }

    private void notifyQuitQueue() {
        if (listener == null) {
            return;
        }
        Bundle bundle = RequestRouter.getCurrentRequest().getBundle();
        listener.onQuitQueue(bundle);
    }

    public static AcsQueue getInstance() {
        // Checked again inside the lock, so two threads racing here build only one instance.
        if (instance == null) {
            synchronized (AcsQueue.class) {
                if (instance == null) {
                    instance = new AcsQueue();
                }
            }
        }
        return instance;
    }

    private void startStreaming(Bundle bundle) {
        Log.info(TAG, "[trace] startStreaming ");
        // Both the no-queue path in startQueue and step 4 reach the launcher through here, always
        // with workmode set to 1.
        bundle.putInt("workmode", 1);
        PlayerLauncher.getInstance().launch(bundle);
    }

    private void notifyQueuing() {
        if (listener == null) {
            return;
        }
        Bundle bundle = RequestRouter.getCurrentRequest().getBundle();
        listener.onQueuing(bundle, queueIndex);
    }

    public void poll() {
        // Removing a pending step 1 keeps repeated poll calls from stacking status queries.
        threadHandler.removeMessages(1);
        Log.info(TAG, "============polling===========");
        // At position 0 the status query goes out at once. Otherwise it waits 10 seconds while
        // listeners get the current position now. For example, queueIndex 4 gives
        // onQueuing(bundle, 4) at once and a query 10000 ms later.
        if (queueIndex == 0) {
            threadHandler.sendMessage(threadHandler.obtainMessage(1, RequestRouter.getCurrentRequest().getBundle()));
        } else {

            threadHandler.sendMessageDelayed(threadHandler.obtainMessage(1, RequestRouter.getCurrentRequest().getBundle()), 10000L);
            sendQueuingMessage();
        }
    }

    public void sendRefusedQueue() {
        threadHandler.removeMessages(3);
        Log.info(TAG, "============refusedQueue===========");
        Message msg = threadHandler.obtainMessage(3, RequestRouter.getCurrentRequest().getBundle());
        msg.sendToTarget();
    }

    public void quitQueue(boolean force) {
        threadHandler.removeMessages(1);
        Log.info(TAG, "============quitQueue===========");
        // force is boxed into msg.obj. Step 6 always sends the quit request but notifies
        // onQuitQueue only when force is true.
        Message msg = threadHandler.obtainMessage(6, force);
        msg.sendToTarget();
    }

    public CloudAppQueueListener getListener() {
        return listener;
    }

    public void enqueue(Bundle bundle) {
        // A missing pkgName reads as empty. Since packageName starts null, the first call always
        // takes the package-change branch.
        String currentPackageName = bundle.getString("pkgName", "");
        if (!currentPackageName.equals(packageName)) {
            // A pending step 1 means polling for another package is still active. In that case
            // this call only tells listeners through onSwitchQueue and leaves packageName, the
            // token and the current request untouched.
            if (threadHandler != null && threadHandler.hasMessages(1)) {
                Log.info(TAG, "switch package callbackSwitchPackage");
                threadHandler.removeMessages(1);
                postSwitchQueue(bundle);
                return;
            }
            Log.info(TAG, "switch package normal");
            // A token belongs to one package's queue, so a new package starts without one.
            queueToken = null;
            packageName = currentPackageName;
        }
        RequestRouter.getCurrentRequest().putBundle(bundle);
        if (threadHandler == null) {
            Log.info(TAG, "mThreadHandler is null");
            return;
        }
        // Clears every pending step, including delayed polls, so the fresh join is the only work
        // left.
        threadHandler.removeCallbacksAndMessages(null);

        Message msg = threadHandler.obtainMessage(0);
        msg.sendToTarget();
    }

    public void cancelQueue() {
        playerFragment = null;
        // Unlike quitQueue, step 5 neither traces nor notifies listeners.
        threadHandler.removeMessages(1);
        Log.info(TAG, "============quitQueue===========");
        Message msg = threadHandler.obtainMessage(5);
        msg.sendToTarget();
    }

    public void startQueue(PlayerFragment player, Bundle bundle) {
        // With useQueue false the queue is bypassed. The bundle is prepared and launched on the
        // caller's thread, and playerFragment is not stored.
        if (!bundle.getBoolean("useQueue", true)) {
            prepareBundle(player, bundle);
            startStreaming(bundle);
            return;
        }
        this.playerFragment = player;
        enqueue(bundle);
    }

    // The player was released: no queue step is left waiting
    public void release() {
        playerFragment = null;
        if (threadHandler != null) {
            // Only worker steps are dropped; callbacks already posted to mainHandler still reach
            // the listener.
            threadHandler.removeCallbacksAndMessages(null);
        }
    }

    public void switchQueue(Bundle bundle) {
        // Stops polling, any pending join and any earlier switch, so only this switch runs.
        threadHandler.removeMessages(1);
        threadHandler.removeMessages(0);
        threadHandler.removeMessages(8);
        Message msg = threadHandler.obtainMessage(8, bundle);
        msg.sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // Fetched on every message because requests need a Context and this object holds no
            // Context field.
            Context context = com.cylara.utils.StreamSdkQ.StreamSdkQ();
            Log.info(TAG, "=======handleMessage========" + msg.what);
            switch (msg.what) {
                case MSG_JOIN_QUEUE:
                    notifyJoinQueue();
                    break;
                case MSG_QUEUING:
                    notifyQueuing();
                    break;
                case MSG_QUEUE_TURN:
                    // msg.obj carries the autoboxed flag from postQueueTurn.
                    notifyQueueTurn((boolean) msg.obj);
                    break;
                case MSG_QUEUE_SWITCH:
                    notifySwitchQueue((Bundle) msg.obj);
                    break;
                case MSG_PLAYING:
                    notifyPlaying();
                    break;
                case MSG_QUIT_QUEUE:
                    notifyQuitQueue();
                    break;
                case MSG_FAILURE:
                    // arg1 holds the error code and obj holds the text, as packed by postFailure.
                    notifyFailure(msg.arg1, (String) msg.obj);
                    break;
                case 0:
                    //获取队列Token
                    ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.QUEUE, RequestRouter.getCurrentRequest().getBundle(), 0, "MSG_START", 0L);
                    // A rejoin with a stored token sends it along. Without one, any token left in
                    // the reused bundle is removed.
                    if (!TextUtils.isEmpty(queueToken)) {
                        RequestRouter.getCurrentRequest().getBundle().putString("queueToken", queueToken);
                    } else {
                        RequestRouter.getCurrentRequest().getBundle().remove("queueToken");
                    }
                    // onJoinQueue is queued to the main thread before the join request starts, so
                    // the callback does not wait for the request's outcome.
                    postJoinQueue();
                    RequestRouter.init(context);
                    RequestRouter.getCurrentRequest().start(context);
                    break;
                case 1:
                    //获取队列状态
                    ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.QUEUE, RequestRouter.getCurrentRequest().getBundle(), 1, "QUEUING", 0L);
                    RequestRouter.getCurrentRequest().getQueue(context, RequestRouter.getCurrentRequest().getBundle());
                    // After the status request, step 9 reports queueIndex as it then stands.
                    sendQueuingMessage();
                    break;
                case 2:
                    //排队转入自动流程
                    ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.QUEUE, RequestRouter.getCurrentRequest().getBundle(), 2, "QUEUE_TURN", 0L);
                    // msg.obj is the bundle that sendQueueTurn marked; the flag is removed so it
                    // does not stay in the shared bundle.
                    Bundle bundle = (Bundle) msg.obj;
                    boolean immediately = bundle != null && bundle.getBoolean("immediately", false);
                    bundle.remove("immediately");
                    postQueueTurn(immediately);
                    break;
                case 3:
                    RequestRouter.getCurrentRequest().refuseQueue(context, RequestRouter.getCurrentRequest().getBundle());
                    ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.QUEUE, RequestRouter.getCurrentRequest().getBundle(), 3, "refuseQueue", 0L);
                    break;
                case 4:
                    //排队窗口确定
                    ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.QUEUE, RequestRouter.getCurrentRequest().getBundle(), 4, "STREAMING", 0L);
                    // Launches with the fragment stored by onStreaming, then tells listeners
                    // onPlaying.
                    autoStream(context);
                    postPlaying();
                    break;
                case 5:
                    quitQueueRequest(context);
                    break;
                case 6:
                    ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.QUEUE, RequestRouter.getCurrentRequest().getBundle(), 6, "QUIT_QUEUE", 0L);
                    quitQueueRequest(context);
                    // msg.obj is the Boolean force from quitQueue; anything else counts as false.
                    if (msg.obj != null && msg.obj instanceof Boolean && (boolean) msg.obj) {
                        postQuitQueue();
                    }
                    break;
                case 7:

                    // The bundle sent by checkQueueToken is not read here; the stored token is
                    // checked through the current request.
                    boolean canStreaming = RequestRouter.getCurrentRequest().checkQueueToken(context, queueToken);
                    ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.QUEUE, RequestRouter.getCurrentRequest().getBundle(), 7, "canStreaming" + canStreaming, 0L);
                    // A valid token skips the wait and turns immediately. A rejected token is
                    // dropped, and the queue is joined again through step 0 without one.
                    if (canStreaming) {
                        sendQueueTurn(RequestRouter.getCurrentRequest().getBundle(), true);
                    } else {
                        queueToken = null;
                        Message message = threadHandler.obtainMessage(0);
                        message.sendToTarget();
                    }
                    break;
                case 8:
                    try {
                        Context cxt = com.cylara.utils.StreamSdkQ.StreamSdkQ();
                        // The old bundle is still current here, so the quit reaches the old queue
                        // before startQueue installs the new bundle. Failures in this step are
                        // only printed, not sent to listeners.
                        quitQueueRequest(cxt);
                        // Passing null clears playerFragment on the queue path, and a
                        // useQueue-false bundle launches directly from this worker thread.
                        startQueue(null, (Bundle) (msg.obj));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 9:
                    // At position 0 there is nothing to report, so onQueuing is not posted.
                    if (queueIndex == 0) {
                        return true;
                    }
                    postQueuing();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any other step failure becomes an onFailure callback on the main thread.
            reportError(e);
            e.printStackTrace();
        }
        return false;
    }

    public void sendQueueTurn(Bundle bundle, boolean immediately) {
        // The turn has arrived, so polling and position updates stop.
        threadHandler.removeMessages(1);
        threadHandler.removeMessages(9);
        // The flag travels inside the bundle itself; step 2 reads it and removes it.
        bundle.putBoolean("immediately", immediately);
        Message msg = threadHandler.obtainMessage(2, bundle);
        msg.sendToTarget();
    }

    private void postQueuing() {
        mainHandler.obtainMessage(MSG_QUEUING).sendToTarget();
    }

    private void notifySwitchQueue(Bundle bundle) {
        if (listener == null) {
            return;
        }
        listener.onSwitchQueue(bundle);
    }

    private void notifyJoinQueue() {
        if (listener == null) {
            return;
        }
        listener.onJoinQueue(RequestRouter.getCurrentRequest().getBundle());
    }

    private void notifyPlaying() {
        if (listener == null) {
            return;
        }
        listener.onPlaying();
    }

    public void onStreaming(PlayerFragment player) {
        this.playerFragment = player;
        // Stores the fragment for autoStream and queues step 4; that step does not read the bundle
        // in msg.obj.
        threadHandler.obtainMessage(4, RequestRouter.getCurrentRequest().getBundle()).sendToTarget();
    }

    public Bundle prepareBundle(PlayerFragment player, Bundle bundle) {

        // customize is true only for a fragment with a non-null player, and fastLaunch applies
        // only without one. For example, fastLaunch true with a null fragment calls
        // AcsPlayerActivity.fastLaunch.
        boolean isCustomize = false;
        boolean isFastLaunch = bundle.getBoolean("fastLaunch", false);
        if (player != null && player.getPlayer() != null) {
            isCustomize = true;
        }
        bundle.putBoolean("customize", isCustomize);
        bundle.putString("method", "start");
        if (isFastLaunch && !isCustomize) {
            Log.info(TAG, "====fastLaunch====");
            AcsPlayerActivity.fastLaunch(bundle);
        }
        // The same bundle is changed in place and returned.
        return bundle;
    }

    public void checkQueueToken(Bundle bundle) {
        Message msg = threadHandler.obtainMessage(7, bundle);
        msg.sendToTarget();
    }

    public void autoStream(Context context) {
        // Prepares the bundle first, then tells the request about auto streaming, then launches.
        Bundle bundle = prepareBundle(playerFragment, RequestRouter.getCurrentRequest().getBundle());
        RequestRouter.getCurrentRequest().autoStream(context);
        startStreaming(bundle);
    }

    private void notifyQueueTurn(boolean immediately) {
        final Bundle bundle = RequestRouter.getCurrentRequest().getBundle();
        // Any optimalType other than "0" counts as optimal, including a missing key.
        boolean optimal = !"0".equals(bundle.getString("optimalType", ""));
        if (listener == null) {
            return;
        }
        listener.onQueueTurn(bundle, optimal, immediately);
    }

    private void quitQueueRequest(final Context context) {
        final Bundle bundle = RequestRouter.getCurrentRequest().getBundle();
        // There is nothing to quit without request data, or when the request bypassed the queue.
        if (bundle == null || bundle.isEmpty()) {
            return;
        }
        if (!bundle.getBoolean("useQueue", true)) {
            // 非排队模式不进行退出队列请求
            return;
        }
        // Quit failures are printed and swallowed, so switching and cancelling carry on.
        try {
            RequestRouter.getCurrentRequest().quitQueue(context, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postPlaying() {
        mainHandler.obtainMessage(MSG_PLAYING).sendToTarget();
    }

    private void postQuitQueue() {
        mainHandler.obtainMessage(MSG_QUIT_QUEUE).sendToTarget();
    }

    private void notifyFailure(int code, String message) {
        if (listener != null) {
            listener.onFailure(code, message);
        }
        // The client-wide failure dispatch runs whether or not a queue listener is set.
        CloudAppClientInternal.dispatchFailure(code, message);
    }

    private void postJoinQueue() {
        mainHandler.obtainMessage(MSG_JOIN_QUEUE).sendToTarget();
    }

    private void postQueueTurn(boolean immediately) {
        mainHandler.obtainMessage(MSG_QUEUE_TURN, immediately).sendToTarget();
    }

    private void postSwitchQueue(Bundle bundle) {
        mainHandler.obtainMessage(MSG_QUEUE_SWITCH, bundle).sendToTarget();
    }

    private void reportError(Exception e) {
        // Default code for any exception other than AcsPlayerException, which supplies its own
        // code.
        int code = 5021000;
        if (e instanceof AcsPlayerException) {
            code = ((AcsPlayerException) e).getCode();
        }
        postFailure(code, e.getMessage());
    }

    private void postFailure(int code, String message) {
        // arg2 is filler; notifyFailure reads only arg1 and obj.
        mainHandler.obtainMessage(MSG_FAILURE, code, -1, message).sendToTarget();
    }

    public void setQueueToken(String token) {
        // Stored only, and read at the next step 0 or step 7.
        this.queueToken = token;
        Log.info(TAG, "======setQueueToken=====");
    }

    public void setQueueIndex(int index) {
        Log.info(TAG, "======setQueueIndex=====" + index);
        // Affects the next poll delay and whether step 9 posts onQueuing.
        this.queueIndex = index;
    }

    /**
     * 设置AcsQueue 监听
     */
    public void setListener(CloudAppQueueListener listener) {
        // Each main-thread message reads the listener when it is handled, so a listener set later
        // still receives events already posted. With null, only failures still reach
        // CloudAppClientInternal.
        this.listener = listener;
    }

}
