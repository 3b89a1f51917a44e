package com.cylara.acsdk.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.acsdk.media.FramePool;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkF;
import com.cylara.utils.StreamSdkO;
import com.galravex.telribex.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamSdkQ implements Handler.Callback,
        AcsPlayer.PlayCallback, AcsPlayer.RecordCallback {
    public static final String TAG = "AcsPlayerDaemon";

    private static final int STATE_NONE = 0;
    private static final int STATE_SETUP = 1;
    private static final int STATE_LAUNCH = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_TERMINATE = 4;
    private static final int STATE_RELEASE = 5;
    public static final String[] STATE_NAMES = { "NONE", "SETUP", "LAUNCH", "PLAYING", "TERMINATE", "RELEASE" };

    private static final int PIPE_AUDIO = 1;
    private static final int PIPE_VIDEO = 2;

    // Messages handled on the daemon thread
    private static final int MSG_PLAYER_EVENT = 901;
    private static final int MSG_PLAYER_SETUP = 1000;
    private static final int MSG_PLAYER_RELEASE = 1001;
    private static final int MSG_PLAYER_BINDVIEW = 1002;
    private static final int MSG_PLAYER_PAUSE = 1003;
    private static final int MSG_PLAYER_LAUNCH = 1004;
    private static final int MSG_PLAYER_TERMINATE = 1005;
    private static final int MSG_SENSOR_DATA = 1006;
    private static final int MSG_PLAYER_MTU = 1008;
    private static final int MSG_PLAYER_NOOP = 1010;

    public int mState = STATE_NONE;
    public StreamSdkR mPlayerListener;
    public StreamSdkT mStatusListener;
    public Handler mUiHandler;
    public Handler mWorkerHandler;
    public View mBoundView;
    public boolean mPaused;
    public int mErrorCode;
    public final com.cylara.acsdk.media.FilterManager mPrimaryPipe = new com.cylara.acsdk.media.FilterManager();
    public final com.cylara.acsdk.media.FilterManager mSecondaryPipe = new com.cylara.acsdk.media.FilterManager();
    public int mCachedMediaId;
    public com.cylara.acsdk.helper.ExtendHandler mHelper;
    public final MediaInfo mVideoInfo = new MediaInfo();
    public com.cylara.acsdk.perflog.PerflogUploader mPerfLogger;
    public long mStartTimeMs;
    public long mTerminatedTimeMs;
    public int mValidPortCount;
    public com.cylara.acsdk.helper.MtuTester mMtuTester;

    public final InputListener mInputListener = new InputListener() {
        @Override
        public boolean onKey(View v, KeyEvent event) {
            AcsInputEx.handleKeyEvent(event);
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AcsInputEx.handleTouchEvent(event);
            return true;
        }
    };

    public final HandlerThread mDaemonThread = new HandlerThread("AcsPlayerDaemon") {
        @Override
        public void onLooperPrepared() {
            com.cylara.acsdk.adapter.StreamSdkW.StreamSdkT();
            com.cylara.acsdk.adapter.StreamSdkE.StreamSdkR(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.devType));
            com.cylara.acsdk.helper.DeviceHelper.reportDevice();
            com.cylara.acsdk.sensor.LocationControl.warmUpLocation();
        }

        @Override
        public void run() {
            super.run();

            // the looper has quit: unbind, terminate and release what is left
            StreamSdkQ.this.StreamSdkW(mBoundView = null);
            StreamSdkQ.this.StreamSdkU();
            StreamSdkQ.this.StreamSdkT();
            com.cylara.acsdk.adapter.StreamSdkW.StreamSdkW();
        }
    };

    private void scheduleHelperUpdate() {
        Slot s = com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkD();
        if ((s.admin || s.id == 0) && com.cylara.acsdk.AppSdk.getSdkState().isAutoFocus()) {
            StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
                @Override
                public void run() {
                    com.cylara.acsdk.helper.DeviceHelper.uploadCameraInfo();
                }
            });
        }
    }

    @Override
    public final void StreamSdkQ(int pipe, MediaInfo info) {
        Bundle resParam = info.writeBundle(pipe, new Bundle());
        if (AcsCore.hasBitOne(pipe)) {
            com.cylara.acsdk.adapter.StreamSdkW.StreamSdkW(info.codec);
            int mediaId = com.cylara.acsdk.media.FilterManager.getAudioPlayFeature();
            if (mCachedMediaId != mediaId) {
                mPrimaryPipe.clear(pipe);
                mCachedMediaId = mediaId;
                mPrimaryPipe.setFeature(mCachedMediaId);
            }
        }
        mPrimaryPipe.init(pipe, StreamSdkQ(pipe, resParam));
    }

    // Adds the configured decoder options for a playback pipe.
    public static Bundle StreamSdkQ(int pipe, Bundle filter) {
        com.cylara.acsdk.SdkState.PerfConfig cs = com.cylara.acsdk.AppSdk.getSdkState().getPerfConfig();
        if (cs.preLollipop) {
            final String mediaCodecForceSyncMode = "mediaCodecForceSyncMode";
            filter.putBoolean(mediaCodecForceSyncMode, true);
        }
        if (pipe == PIPE_VIDEO) {
            if (cs.preMarshmallow) {
                final String key = "mediaCodecDisableRotation";
                filter.putBoolean(key, true);
            }
            if (cs.optimized) {
                final String key = "GLESYuv";
                filter.putBoolean(key, true);
            }
        }

        return filter;
    }

    @Override
    public final void StreamSdkE(int pipe) {
        mPrimaryPipe.release(pipe);
    }

    @Override
    public final void StreamSdkQ(int pipe, StreamSample e) {
        mPrimaryPipe.process(pipe, (Object) e);

        StreamSdkR sl = mPlayerListener;
        if (sl != null) {
            sl.StreamSdkW(pipe, e);
        }
    }

    @Override
    public void StreamSdkW(int pipe) {
        mSecondaryPipe.start(pipe);

        if (pipe == PIPE_VIDEO) {
            if (com.cylara.acsdk.AppSdk.getSdkState().isAutoExposure()) {
                mSecondaryPipe.setUICallback(pipe, mInputListener);
            } else {
                mPrimaryPipe.setUICallback(pipe, mInputListener);
            }
        }
    }

    @Override
    public void StreamSdkR(int pipe) {
        if (pipe == PIPE_VIDEO) {
            if (com.cylara.acsdk.AppSdk.getSdkState().isAutoExposure()) {
                mSecondaryPipe.clearUICallback(pipe);
            } else {
                mPrimaryPipe.clearUICallback(pipe);
            }
        }
        mSecondaryPipe.stop(pipe);
        mSecondaryPipe.release(pipe);
        mSecondaryPipe.clear(pipe);
        StreamSdkT sl = mStatusListener;
        if (sl != null) {
            sl.StreamSdkQ(pipe);
        }
    }

    @Override
    public void StreamSdkQ(int pipe, JSONObject json) {
        if (pipe == PIPE_AUDIO) {
            String[] perms = new String[]{"android.permission.RECORD_AUDIO"};
            if (com.cylara.acsdk.AppSdk.hasPermissions(perms)) {
                try {
                    JSONObject av = json.getJSONObject("data");
                    Bundle resParam = MediaHelper.jsonToBundle(av, new Bundle());
                    mSecondaryPipe.clear(pipe);
                    mSecondaryPipe.setFeature(com.cylara.acsdk.media.FilterManager.getAudioRecordFeature());
                    mSecondaryPipe.setRecordCallback(pipe, mStatusListener);
                    mSecondaryPipe.init(pipe, StreamSdkW(pipe, resParam));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mPlayerListener.StreamSdkQ(new PermissionListener() {
                    @Override
                    public void permissionGranted(String[] permissions) {
                        StreamSdkQ.this.StreamSdkQ(pipe, json);
                    }

                    @Override
                    public void permissionDenied(String[] permissions) {

                    }
                }, perms);
            }
        } else if (pipe == PIPE_VIDEO) {
            String[] perms = new String[]{"android.permission.CAMERA"};
            if (com.cylara.acsdk.AppSdk.hasPermissions(perms)) {
                try {
                    JSONObject av = json.getJSONObject("data");
                    Bundle resParam = MediaHelper.jsonToBundle(av, new Bundle());
                    mSecondaryPipe.clear(pipe);
                    mSecondaryPipe.setFeature(com.cylara.acsdk.media.FilterManager.getCameraRecordFeature());
                    mSecondaryPipe.setRecordCallback(pipe, mStatusListener);
                    mSecondaryPipe.init(pipe, StreamSdkW(pipe, resParam));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                View v = com.cylara.acsdk.AppSdk.getSdkState().isAutoExposure() ? mBoundView : null;
                if (v != null) {
                    mSecondaryPipe.bindCameraView(v);
                }
            } else {
                mPlayerListener.StreamSdkQ(new PermissionListener() {
                    @Override
                    public void permissionGranted(String[] permissions) {
                        StreamSdkQ.this.StreamSdkQ(pipe, json);
                    }

                    @Override
                    public void permissionDenied(String[] permissions) {

                    }
                }, perms);
            }
        }
        StreamSdkT sl = mStatusListener;
        if (sl != null) {
            sl.StreamSdkW(pipe);
        }
    }

    @Override
    public final void StreamSdkQ(int code, int pipe, AcsPlayer.AcsArgs args) {
        AcsPlayer.AcsArgs copy = args.clone();
        mWorkerHandler.sendMessage(Message.obtain(null, MSG_PLAYER_EVENT, code, pipe, copy));
    }

    // Returns the name of the current state.
    public final String StreamSdkS() {
        return STATE_NAMES[mState];
    }


    private Message obtainUiMessage(int what, int arg1, int arg2, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        return msg;
    }

    // Posts a message to the UI handler.
    public final void StreamSdkQ(Message msg) {
        StreamSdkQ(msg, 0L);
    }

    public final void StreamSdkQ(Message msg, long delay) {
        if (mUiHandler != null) {
            mUiHandler.sendMessageDelayed(msg, delay);
        } else {
            Log.warn(TAG, "ignore UI message: { what=" + msg.what
                    + " arg1=" + msg.arg1 + " arg2=" + msg.arg2 + " obj=" + msg.obj + " }");
        }
    }

    // Sets the handler that receives UI events.
    public final void StreamSdkQ(Handler uiHandler) {
        mUiHandler = uiHandler;
        Log.warn(TAG, "mUiHandler = " + mUiHandler);
    }

    // Starts the daemon thread if needed and queues the player setup.
    public final synchronized boolean StreamSdkQ(StreamSdkR pl, StreamSdkT sl) {
        Log.warn(TAG, "[" + "setup" + "] mState = " + StreamSdkS());
        if (mState != STATE_NONE && mState != STATE_RELEASE) {
            return false;
        }
        mPlayerListener = pl;
        mStatusListener = sl;
        if (!mDaemonThread.isAlive()) {
            mDaemonThread.start();
            mWorkerHandler = new Handler(mDaemonThread.getLooper(), this);
            mHelper = new com.cylara.acsdk.helper.ExtendHandler(com.cylara.utils.StreamSdkQ.StreamSdkQ(), mWorkerHandler);
        }
        mState = STATE_SETUP;
        return mWorkerHandler.sendEmptyMessage(MSG_PLAYER_SETUP);

    }

    // Player setup, runs on the daemon thread.
    public void StreamSdkY() {
        Log.info(TAG, "[handlePlayerSetup] enter");
        com.cylara.acsdk.adapter.StreamSdkW.StreamSdkW(-1);
        com.cylara.acsdk.adapter.StreamSdkW.StreamSdkI();
        mPrimaryPipe.setFeature(mCachedMediaId = com.cylara.acsdk.media.FilterManager.getAudioPlayFeature());
        mPrimaryPipe.setFeature(com.cylara.acsdk.media.FilterManager.getVideoPlayFeature());
        mPrimaryPipe.invoke(PIPE_VIDEO, com.cylara.acsdk.media.codec.BaseVideoDecoder.class, "setPlayCallback", mPlayerListener);
        Log.info(TAG, "[handlePlayerSetup] leave");
    }

    // Player release, runs on the daemon thread.
    public void StreamSdkT() {
        Log.info(TAG, "[handlePlayerRelease] enter");
        mWorkerHandler.removeMessages(MSG_SENSOR_DATA);
        mPrimaryPipe.clear(PIPE_AUDIO);
        mPrimaryPipe.clear(PIPE_VIDEO);
        FramePool.logSizes();

        mState = STATE_RELEASE;
        Log.info(TAG, "[handlePlayerRelease] leave");
    }

    // Binds the render view; the actual binding happens on the daemon thread.
    public final synchronized boolean StreamSdkQ(View view) {
        boolean diff = view != mBoundView;
        Log.info(TAG, "[" + "bindview" + "] mState = " + StreamSdkS() + ", " + view + ", " + diff);
        mBoundView = view;
        if (mDaemonThread.isAlive()
                && diff) {
            Message msg = Message.obtain(null, MSG_PLAYER_BINDVIEW, view);
            return mWorkerHandler.sendMessage(msg);
        } else {
            return false;
        }
    }

    // View binding, runs on the daemon thread.
    public void StreamSdkW(View view) {
        Log.info(TAG, "[handleBindView] enter. " + view);
        if (com.cylara.acsdk.AppSdk.getSdkState().isAutoExposure()) {
            mSecondaryPipe.bindCameraView(view);
        } else {
            mPrimaryPipe.bindVideoView(view);
        }
        Log.info(TAG, "[handleBindView] leave. " + view);
    }

    // Queues the launch, delayed if the last session terminated too recently.
    public final synchronized boolean StreamSdkE(Bundle resParam) {
        Log.info(TAG, "[launch] mState = " + StreamSdkS() + ", " + "202504221345");
        com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkQ((AcsPlayer.PlayCallback) this);
        com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkQ((AcsPlayer.RecordCallback) this);

        if (mState == STATE_SETUP && mDaemonThread.isAlive()){
            AcsInput.resetTrackers();
            com.cylara.acsdk.helper.TraceLogger.getInstance().log("[launch]" + "202504221345" + " " + resParam.toString());

            mState = STATE_LAUNCH;
            mErrorCode = 0;
            Message msg = Message.obtain();
            msg.what = MSG_PLAYER_LAUNCH;
            msg.setData(new Bundle(resParam));

            if (mBoundView != null) {
                Log.info(TAG, "[" + "launch" + "] rebind " + mBoundView);
                mWorkerHandler.sendMessage(Message.obtain(null,
                        MSG_PLAYER_BINDVIEW, mBoundView));
            }

            mWorkerHandler.removeMessages(msg.what);
            final long delayConf = com.cylara.acsdk.AppSdk.getSdkState().getPerfConfig().timestamp;
            if (delayConf > 0 && mTerminatedTimeMs > 0) {
                final long delayed = delayConf - (Clock.uptimeMillis() - mTerminatedTimeMs);
                if (delayed > 0) {
                    resParam.putLong("launchDelayed", delayed);
                    Log.info(TAG, "[launch] delayed = " + delayed);
                    return mWorkerHandler.sendMessageDelayed(msg, delayed);
                }
            }
            return mWorkerHandler.sendMessage(msg);
        }
        return false;
    }

    // Player launch, runs on the daemon thread.
    public boolean StreamSdkQ(Bundle resParam) {
        Log.info(TAG, "[handlePlayerLaunch] enter. " + resParam);
        com.cylara.acsdk.sensor.LocationControl.warmUpLocation();
        com.cylara.acsdk.helper.DeviceHelper.updateNetworkConfig();
        applyLaunchParams(resParam);
        com.cylara.acsdk.SdkState.applyPerfBundle(resParam);
        mPerfLogger = new com.cylara.acsdk.perflog.PerflogUploader(com.cylara.utils.StreamSdkQ.StreamSdkQ(), resParam);

        com.cylara.acsdk.sensor.SensorControl.setListenerEnabled(false);
        com.cylara.acsdk.adapter.StreamSdkE.StreamSdkQ(resParam);
        boolean result = com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkQ(resParam, mWorkerHandler);
        Log.info(TAG, "IPlayer.launch(" + com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkO() + ") = " + result);
        if (result) {
            mState = STATE_PLAYING;
            mStartTimeMs = System.currentTimeMillis();
        } else {
            StreamSdkQ(-1000, R.string.invalid_params);
        }
        Log.info(TAG, "[handlePlayerLaunch] leave. " + resParam);
        return mState == STATE_PLAYING;
    }

    private void applyLaunchParams(Bundle resParam) {
        if (StreamSdkF.StreamSdkW(resParam.getString("userId"))) {
            resParam.putString("userId", com.cylara.utils.StreamSdkE.StreamSdkT());
        }
        if (StreamSdkF.StreamSdkW(resParam.getString("pkgs"))) {
            resParam.putString("pkgs", com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.app_qcom));
        }
        mValidPortCount = -1;
        String ports = resParam.getString("ports", resParam.getString("portmaps"));
        if (!StreamSdkF.StreamSdkW(ports)) {
            try {
                JSONArray j0 = new JSONArray(ports);
                final JSONArray ja = AcsConfig.sortByLocalPort(j0);
                mValidPortCount = ja.length();
                JSONObject compositePort = ja.getJSONObject(0);
                resParam.putInt("aport", compositePort.getInt("publicPort"));
                resParam.remove("vport");
                com.cylara.acsdk.helper.TraceLogger.getInstance().log("validPorts:" + mValidPortCount + ", streamingPort:" + compositePort);
            } catch (Exception e) {
                Log.error(TAG, e.toString());
                e.printStackTrace();
            }
        }
        if (com.cylara.acsdk.adapter.StreamSdkW.StreamSdkE() == 0
                && mMtuTester == null
                && resParam.getBoolean("enableMTUTest")) {
            mMtuTester = new com.cylara.acsdk.helper.MtuTester(resParam.getString("address"), false) {
                @Override
                public void logMtu(String host, int size) {
                    super.logMtu(host, size);
                    com.cylara.acsdk.helper.TraceLogger.getInstance().log("MTUTest:" + host + "," + size);
                    Message msg = Message.obtain(null, MSG_PLAYER_MTU, size, 0);
                    StreamSdkQ.this.mWorkerHandler.sendMessage(msg);
                }

                @Override
                public void logAddress(String host) {
                    super.logAddress(host);
                    com.cylara.acsdk.helper.TraceLogger.getInstance().log("MTUTest:" + host + "," + "timeout");
                }
            };
        }
    }

    // Pauses or resumes both playback and capture.
    public final void StreamSdkW(boolean pause) {
        StreamSdkW(pause, PIPE_VIDEO | PIPE_AUDIO);
    }

    public final void StreamSdkW(boolean pause, int pipeFlags) {
        Log.warn(TAG, "[" + "pause" + "] mState = " + StreamSdkS());
        if (StreamSdkP() && mDaemonThread.isAlive()) {
            Message msg = Message.obtain(null, MSG_PLAYER_PAUSE, (pause ? 1 : 0), pipeFlags);
            mWorkerHandler.sendMessage(msg);
        }
    }

    // Pause handling, runs on the daemon thread.
    public void StreamSdkQ(boolean pause, int pipeFlags) {
        Log.info(TAG, "[handlePlayerPause] enter. " + pause);

        if ((pipeFlags & PIPE_VIDEO) == PIPE_VIDEO) {
            mPaused = pause;
            com.cylara.acsdk.sensor.SensorControl.setListenerEnabled(pause);
            if (com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkQ(pause)) {
                mPrimaryPipe.setPaused(PIPE_AUDIO, pause);
                mPrimaryPipe.setPaused(PIPE_VIDEO, pause);
                if (!pause) {
                    com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkA();
                }
            }
        }

        if ((pipeFlags & PIPE_AUDIO) == PIPE_AUDIO) {
            mSecondaryPipe.setPaused(PIPE_AUDIO, pause);
            mSecondaryPipe.setPaused(PIPE_VIDEO, pause);
        }

        Log.info(TAG, "[handlePlayerPause] leave. " + pause);
    }

    // Whether the player is playing.
    public final boolean StreamSdkP() {
        return mState == STATE_PLAYING;
    }

    // Whether playback is paused.
    public final boolean StreamSdkO() {
        return mPaused;
    }

    // Terminates and closes the session.
    public final void StreamSdkD() {
        StreamSdkE(true);
    }

    // Queues unbind, terminate and release on the daemon thread.
    public final synchronized void StreamSdkE(boolean close) {
        Log.info(TAG, "[" + "terminate" + "] mState = " + StreamSdkS() + ", " + "close = " + close);
        if (mState == STATE_SETUP || mState == STATE_LAUNCH || StreamSdkP()) {
            if (close) {
                com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkQ(17,
                        (String) null);
            }
            if (mDaemonThread.isAlive()) {
                if (mWorkerHandler.hasMessages(MSG_PLAYER_LAUNCH)) {
                    Log.info(TAG, "[" + "terminate" + "] remove " + MSG_PLAYER_LAUNCH);
                    mWorkerHandler.removeMessages(MSG_PLAYER_LAUNCH);
                }
                mState = STATE_TERMINATE;
                mWorkerHandler.sendEmptyMessage(MSG_PLAYER_BINDVIEW);
                mWorkerHandler.sendEmptyMessage(MSG_PLAYER_TERMINATE);
                mWorkerHandler.sendEmptyMessage(MSG_PLAYER_RELEASE);
            }
        }
    }

    // Player termination, runs on the daemon thread.
    public void StreamSdkU() {
        Log.info(TAG, "[handlePlayerTerminate] enter");
        mWorkerHandler.removeMessages(MSG_SENSOR_DATA);
        com.cylara.acsdk.sensor.SensorControl.stopAll();

        mPrimaryPipe.stop(PIPE_AUDIO);
        mPrimaryPipe.stop(PIPE_VIDEO);
        mPrimaryPipe.clearUICallback(PIPE_VIDEO);
        mPrimaryPipe.clearPlayCallback(PIPE_AUDIO);
        mPrimaryPipe.clearPlayCallback(PIPE_VIDEO);

        mSecondaryPipe.stop(PIPE_AUDIO);
        mSecondaryPipe.stop(PIPE_VIDEO);
        mSecondaryPipe.clearUICallback(PIPE_VIDEO);
        mSecondaryPipe.clearRecordCallback(PIPE_AUDIO);
        mSecondaryPipe.clearRecordCallback(PIPE_VIDEO);

        com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkP();
        mVideoInfo.reset();

        mPerfLogger = null;
        mPaused = false;
        mState = STATE_TERMINATE;
        Log.info(TAG, "[handlePlayerTerminate] leave");
    }

    // Returns the current video info.
    public final MediaInfo StreamSdkF() {
        return mVideoInfo;
    }

    // Sends a request through the helper once it exists.
    public final void StreamSdkQ(String api, com.cylara.acsdk.media.FilterCallback<JSONObject> rl) {
        if (mHelper != null) {
            mHelper.setListener(api, rl);
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PLAYER_EVENT: {
                AcsPlayer.AcsArgs arg = (AcsPlayer.AcsArgs)msg.obj;
                StreamSdkW(msg.arg1, msg.arg2, arg);
            } break;
            case MSG_PLAYER_SETUP:
                StreamSdkY();
                break;
            case MSG_PLAYER_LAUNCH: {
                Bundle params = msg.getData();
                StreamSdkQ(params);
            } break;
            case MSG_PLAYER_PAUSE:
                StreamSdkQ(msg.arg1 == 1, msg.arg2);
                break;
            case MSG_PLAYER_TERMINATE:
                StreamSdkU();
                break;
            case MSG_PLAYER_RELEASE:
                StreamSdkT();
                break;
            case MSG_PLAYER_BINDVIEW:
                StreamSdkW((View) msg.obj);
                break;
            case MSG_PLAYER_MTU:
                StreamSdkY(msg.arg1);
                break;
            case MSG_PLAYER_NOOP:
                StreamSdkI();
                break;
            case MSG_SENSOR_DATA:
                com.cylara.acsdk.sensor.SensorControl.dispatch(null, (JSONObject) msg.obj);
                break;
            default:
                break;
        }
        return true;
    }

    // Handles a player event on the daemon thread.
    public void StreamSdkW(int code, int pipe, AcsPlayer.AcsArgs arg) {
        switch (arg.code) {
            case -999:
            case -988:
                StreamSdkT(pipe);
                handleError(arg.code, null);
                break;
            case -996:
            case -995:
            case -994:
            case -993:
            case 2:
            case 17:
            case 1001:
            case 1003:
            case 1004:
            case 1006:
            case 1007:
            case 1008:
            case 1015:
            case 1016:
            case 1017:
            case 1018:
                handleError(arg.code, null);
                break;
            case -989: {
                String msg = arg.value + "," + arg.msg;
                handleError(arg.code, msg);
            } break;
            case 5:
                scheduleHelperUpdate();
                com.cylara.acsdk.sensor.SensorControl.deliverLastLocation();
                break;
            case 6:
                handleError(arg.value, arg.msg);
                break;
            case 9: {
                MediaInfo mediaInfo = com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkQ(PIPE_VIDEO);
                Log.info(TAG, "[videoFormat][" + mVideoInfo.toCsv(PIPE_VIDEO) + "," + mVideoInfo.qmax + "]"
                        + "[" + mediaInfo.toCsv(PIPE_VIDEO) + "," + mediaInfo.qmax + "]");

                if (mediaInfo.differs(PIPE_VIDEO, mVideoInfo)) {
                    mVideoInfo.copyFrom(PIPE_VIDEO, mediaInfo);
                    com.cylara.acsdk.adapter.StreamSdkE.StreamSdkW(mVideoInfo);
                    StreamSdkQ(obtainUiMessage(1204, mVideoInfo.qmax, 0, null));
                }
            } break;
            case 10: {
                MediaInfo mediaInfo = com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkQ(PIPE_VIDEO);
                com.cylara.acsdk.adapter.StreamSdkE.StreamSdkW(mediaInfo);
                Log.info(TAG, "[displayFormat][" + mVideoInfo.orientation + "," + mVideoInfo.qmax + "]"
                        + "[" + mediaInfo.orientation + "," + mediaInfo.qmax + "] mPaused=" + mPaused);
                if (!mPaused && mediaInfo.orientation > 0) {
                    if (mediaInfo.qmax != mVideoInfo.qmax) {
                        Log.info(TAG, "orientation:" + mVideoInfo.orientation + "->" + mediaInfo.orientation
                                + ", " + "rotation:" + (mVideoInfo.qmax >> 8) + "->" + (mediaInfo.qmax >> 8));
                        mVideoInfo.orientation = mediaInfo.orientation;
                        mVideoInfo.qmax = mediaInfo.qmax;
                        mPrimaryPipe.changeOrientation(mediaInfo.frameOrientation, mVideoInfo.qmax);
                        StreamSdkQ(obtainUiMessage(1204, mVideoInfo.qmax, 0, null));
                    }
                    if (mPlayerListener != null) {
                        mPlayerListener.StreamSdkQ(mediaInfo.orientation);
                    }
                }
                } break;
            case 11:
            case 2106:
                mPlayerListener.StreamSdkQ(arg.msg);
                break;
            case 13: {
                Log.info(TAG, "-- onInitialized --");
                if (mPlayerListener != null) {
                    mPlayerListener.StreamSdkQ();
                }
            } break;
            case 14:
                if (mMtuTester != null) {
                    mMtuTester.stop();
                    mMtuTester = null;
                }
                mTerminatedTimeMs = Clock.uptimeMillis();
                Log.info(TAG, "-- onTerminated --");
                if (mPlayerListener != null) {
                    mPlayerListener.onTerminated();
                }
                break;
            case 15: {
                Log.info(TAG, "-- onFirstFrame --");
                StreamSdkR sl = mPlayerListener;
                if (sl != null) {
                    sl.StreamSdkE();
                }
                com.cylara.acsdk.helper.MtuTester mt = mMtuTester;
                if (mt != null) {
                    mt.start();
                }
                com.cylara.acsdk.sensor.SensorControl.deliverLastLocation();
                AcsInputEx.resetWithVersion();
                break;
            }
            case 18: {
                mSecondaryPipe.requestIframe();
            } break;
            case 25:
                mHelper.dispatch(arg.msg);
                break;
            case 26:
                StreamSdkQ(obtainUiMessage(1213, 0, 0, arg.msg));
                break;
            case 27:
                mStatusListener.StreamSdkQ(pipe, arg.value);
                break;
            case 28:
            case 30:
                StreamSdkQ(obtainUiMessage(1219, 0, 0, arg.msg));
                break;
            case 29:
                handleRecordFinished(pipe, arg.msg);
                break;
            case 31: {
                mPrimaryPipe.notifyBuffering(PIPE_VIDEO);
            } break;
            case 2001:
                handlePlayerProfile(arg.msg);
                break;
            case 2004:
                handleShown(arg.msg);
                break;
            case 2008:
                StreamSdkQ(obtainUiMessage(1217, 0, 0, arg.msg));
                break;
            case 2102:
                handleChatMessage(arg.msg);
                break;
            default:
                break;
        }
    }

    // Switches the video socket type after a connection error, unless one or two valid ports were given.
    public void StreamSdkT(int pipe) {
        if (pipe == PIPE_VIDEO) {
            int portCount = mValidPortCount;
            if (portCount < 0 || portCount > 2) {
                int fallbackType = com.cylara.acsdk.AppSdk.getSdkState().getPerfConfig().displayPerf;
                if (fallbackType <= 0) {
                    fallbackType = 6;
                }
                AcsConfigEx.AcsCfgNetwork network = AcsConfigEx.readNetwork();
                String oldType = network.vSockType;
                int videoSockType = network.videoSockType;
                if (videoSockType == fallbackType) {
                    com.cylara.acsdk.adapter.StreamSdkE.StreamSdkW(pipe, 1);
                    Log.info(TAG, "vsockType: " + oldType + " --> " + AcsConfigEx.readNetwork().vSockType);
                } else if (videoSockType == 1) {
                    com.cylara.acsdk.adapter.StreamSdkE.StreamSdkW(pipe, fallbackType);
                    Log.info(TAG, "vsockType: " + oldType + " --> " + AcsConfigEx.readNetwork().vSockType);
                }
            }
        }
    }

    private final void handleError(int code, String msg) {
        synchronized (this) {
            if (mErrorCode == 0) {
                mErrorCode = code;

                if (msg == null) {
                    msg = AcsConfigEx.nativeTranslate(code);
                }

                Log.info(TAG, "-- onError -- "+code+","+msg);
                com.cylara.acsdk.helper.TraceLogger.getInstance().log("-- onError -- "+code+","+msg);
                com.cylara.acsdk.helper.TraceLogger.getInstance().notifyListener(code);
                StreamSdkR sl = mPlayerListener;
                if (sl != null) {
                    sl.StreamSdkQ(code, msg);
                }

                Message uimsg = obtainUiMessage(1201, code, 0, msg);
                StreamSdkQ(uimsg);
                StreamSdkE(false);
            } else {
                Log.warn(TAG, "ignore UI message: { code=" + code + " msg=" + msg + " }");
            }
        }
    }

    // Reports an error with a message taken from the string resources.
    public final void StreamSdkQ(int code, int msgId) {
        String errMsg = com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(msgId);
        handleError(code, errMsg);
    }

    private void handleShown(String msg) {
        try {
            JSONObject j0 = new JSONObject(msg);
            int shown = j0.getInt("shown");
            if (shown > 0) {
                StreamSdkQ(obtainUiMessage(1218, 0, 0, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Applies the measured MTU, runs on the daemon thread.
    public void StreamSdkY(int mtu) {
        AcsPlayer.StreamSdkQ(mtu);
        StreamSdkR sl = mPlayerListener;
        if (sl != null) {
            sl.StreamSdkW();
        }
    }

    public void StreamSdkI() {

    }

    private void handlePlayerProfile(String msg) {
        try {
            JSONObject j0 = new JSONObject(msg);
            boolean sdkEvent = j0.has("player");
            if (sdkEvent) {
                com.cylara.acsdk.AppSdk.getPrefs().edit().putString("playerProfile", msg).commit();
                StreamSdkQ(obtainUiMessage(1208, 0, 0, msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleRecordFinished(int pipe, String msg) {
        try {
            if (pipe == PIPE_VIDEO && mPerfLogger != null) {
                final String path = msg.split(";")[0];
                mPerfLogger.upload(new File(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The chat text arrives Base64 encoded.
    private void handleChatMessage(String msg) {
        try {
            JSONObject j0 = new JSONObject(msg);
            com.cylara.acsdk.player.StreamSdkW chat = new com.cylara.acsdk.player.StreamSdkW();
            JSONObject data = j0.getJSONObject("data");
            chat.StreamSdkQ = data.getInt("id");
            chat.StreamSdkW = data.getString("uid");
            String text = data.getString("text");
            chat.StreamSdkE = new String(Base64.decode(text, Base64.DEFAULT));
            StreamSdkR sl = mPlayerListener;
            if (sl != null) {
                sl.StreamSdkQ(chat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the time since launch as hh:mm:ss.
    public final String StreamSdkR() {
        long duration = (System.currentTimeMillis() - mStartTimeMs) / 1000;
        long hours = duration / 3600;
        long minutes = (duration - hours * 3600) / 60;
        long seconds = duration % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    // Adds the configured encoder options for a capture pipe.
    public static Bundle StreamSdkW(int pipe, Bundle filter) {
        com.cylara.acsdk.SdkState.PerfConfig cs = com.cylara.acsdk.AppSdk.getSdkState().getPerfConfig();
        if (cs.preLollipop) {
            final String key = "mediaCodecForceSyncMode";
            filter.putBoolean(key, true);
        }
        final String codec = "codec";
        filter.putInt(codec, AcsCore.hasBitOne(pipe) ? 61 : 31);

        return filter;
    }
}
