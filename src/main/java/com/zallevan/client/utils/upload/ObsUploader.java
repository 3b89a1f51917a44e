/*
 * Queues, sends and tracks file and APK uploads to remote devices keyed by userPhoneId, sharing
 * static per-device maps between a background HandlerThread and a main-looper handler. initWs has
 * to run first: it starts the worker thread, whose handler runs uploads and cancels, creates the
 * main-thread handler that turns messages into listener callbacks, and opens an UploadWsClient for
 * the device. doUpload checks a request, records it as JSON text in the device's upload set (saved
 * to SharedPreferences and mirrored to the device), then asks the device over the socket or posts
 * a send to the worker, which hands the file to the device's Lfts sender. Completion, failure and
 * cancel paths remove the record, report to the device and notify both the per-upload listener and
 * the registered listeners.
 */
package com.zallevan.client.utils.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.config.InstallBlackConfig;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.launch.PortsHelper;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.trace.TraceReporter;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.lfts.Lfts;
import com.cylara.utils.Log;
import com.galravex.telribex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so all callers share one uploader; most maps are keyed by
 * userPhoneId and are read and written from the worker thread, the main thread and the caller's
 * thread.
 */
public class ObsUploader extends UploaderBase {

    /**
     * Handler on the upload thread's looper; it is set only from onLooperPrepared and nulled by
     * release, so every sender checks it for null before posting.
     */
    public static Handler wsHandler;
    /**
     * Main-looper handler that turns message codes into listener callbacks; created once by initWs
     * and nulled by release, after which postErrorToUi, updateProgress and postReUpload skip their
     * posts.
     */
    public static Handler uiHandler;
    /**
     * Per-device set of pending upload records, each the JSON text of userPhoneId, pkgName,
     * session, filePath, saveTargetDir and fileMimeType; this set is what saveUploadList writes
     * and syncUploadList sends, and its size limits a device to five records.
     */
    public static volatile ArrayMap<String, Set<String>> uploadSets = new ArrayMap<>();
    /**
     * Worker thread that owns wsHandler's looper; a missing or dead thread is replaced by initWs.
     */
    public static HandlerThread uploadThread;
    /**
     * Per-device map from the uuid returned by Lfts.upload to the model of that transfer;
     * cancelUpload stops transfers by these uuid keys and findUploadModel searches it by package.
     */
    public static volatile ArrayMap<String, Map<String, UploadModel>> uploadModelMaps = new ArrayMap<>();
    /**
     * Sockets per device; initWs stores a client only when setup returns true, and the client's
     * error callback removes it again.
     */
    public static volatile ArrayMap<String, UploadWsClient> wsClients = new ArrayMap<>();
    /**
     * Lfts senders per device; submitFile and createShortcut need an entry for the device, while
     * the methods here only read entries, remove one on socket error or stop them all in release.
     */
    public static volatile ArrayMap<String, Lfts> lftsClients = new ArrayMap<>();
    /**
     * Cached SharedPreferences file name per device, filled by cacheSpName; an empty or missing
     * entry makes saveUploadList and doReUpload fall back to getSpName.
     */
    public static volatile ArrayMap<String, String> spNameMap = new ArrayMap<>();
    /**
     * Registered listeners that receive every progress, success and error delivered by the UI
     * handler, on top of the per-upload listener carried in the message.
     */
    public static volatile List<IRequestListener> listeners = new ArrayList<>();
    /**
     * Models of new tasks keyed as userPhoneId + "_" + pkgName; putUploadModel adds,
     * removeUploadModel takes out, release clears.
     */
    public static volatile ArrayMap<String, UploadModel> uploadModelsByKey = new ArrayMap<>();
    /**
     * 100 * 1000 ms, that is 100 seconds.
     */
    public static int requestTimeout = 100 * 1000;
    /** Upload bit rate in kbps for the LFTS sender (CloudAppClient.setUploadBandwidth); the sender caps it at 80000. */
    public static int bandwidth = 80000;
    /**
     * Partial wake lock created on first acquire by acquireWakeLock and reused for later uploads.
     */
    public static PowerManager.WakeLock wakeLock;

    /**
     * Each resource is made at most once: the thread only when none is alive, the UI handler only
     * when null, and a socket only when the device has none stored. If a client already exists for
     * the device, or userPhoneId is empty, callback is never called, so callers relying on onReady
     * must check isWsClientReady first, as doUpload does.
     */
    public static void initWs(Bundle bundle, UploadWsClient.StatusListener callback) {
        Log.info("OBSUploader", " ---- obs upload init ---- ");
        UploadHelper.getInstance().init();
        Bundle configBundle = new Bundle(bundle);
        // release sets the thread to null, so calling initWs after release starts a fresh thread
        // and a new worker handler.
        if (uploadThread == null || !uploadThread.isAlive()) {
            Log.info("OBSUploader", " ---- new  HANDLER_THREAD ---- ");
            uploadThread = new HandlerThread("OBSUploader") {

                @Override
                public void onLooperPrepared() {
                    super.onLooperPrepared();
                    // wsHandler is assigned only once the new looper is ready, so for a short time
                    // after start() it can still be null and senders that check it skip their
                    // post.
                    setWsHandler(new Handler(getLooper(), new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            switch (msg.what) {
                                // Code 65348 carries one upload: the bundle holds the request
                                // fields and obj the listener. The mime type is rebuilt with
                                // FileMimeType.valueOf, so an unknown name throws and the upload
                                // is dropped after the stack trace is printed.
                                case 65348: {
                                    try {
                                        Bundle extBundle = msg.getData();
                                        Log.info("OBSUploader", " ===handleMessage== " + extBundle.toString());
                                        String userPhoneId = extBundle.getString("userPhoneId");
                                        String pkgName = extBundle.getString("pkgName");
                                        String filePath = extBundle.getString("filePath");
                                        long session = extBundle.getLong("session");
                                        String saveTargetDir = extBundle.getString("saveTargetDir");
                                        String fileMimeType = extBundle.getString("fileMimeType");
                                        IRequestListener listener = (IRequestListener) msg.obj;
                                        uploadFileInternal(userPhoneId, pkgName, session, filePath, saveTargetDir, FileMimeType.valueOf(fileMimeType), listener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                                // Code 65365 runs a cancel on this thread, after any uploads
                                // already queued; obj becomes the listener only when it has the
                                // right type, otherwise the cancel reports to nobody.
                                case 65365: {
                                    try {
                                        Bundle extBundle = msg.getData();
                                        String userPhoneId = extBundle.getString("userPhoneId");
                                        String pkgName = extBundle.getString("pkgName");
                                        IRequestListener listener = null;
                                        if (msg.obj instanceof IRequestListener) {
                                            listener = (IRequestListener) msg.obj;
                                        }
                                        cancelUploadRequest(userPhoneId, pkgName, listener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                            // Returning false lets Handler.handleMessage run too, which by default
                            // does nothing.
                            return false;
                        }
                    }));

                }

                @Override
                public void run() {
                    super.run();
                    Log.info("OBSUploader", " ===running== ");
                }
            };
            uploadThread.start();
        }

        if (uiHandler == null) {
            Log.info("OBSUploader", " ---- new  UI_CALLBACK_HANDLER ---- ");
            // For codes 65314, 65297 and 65280 the registered listeners are called first and then
            // the message's own listener, so a listener that is both registered and attached to an
            // upload gets each event twice.
            uiHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Object obj = msg.obj;
                    switch (msg.what) {
                        // Code 65314: progress value as a float plus the model's JSON text, posted
                        // by updateProgress.
                        case 65314: {
                            float data = msg.getData().getFloat("data");
                            String uploadModel = msg.getData().getString("uploadModel");
                            reportProgress(uploadModel, data);
                            if (obj != null && obj instanceof IRequestListener) {
                                IRequestListener listener = (IRequestListener) obj;
                                listener.onProgress(uploadModel, data);
                            }
                        }
                        break;
                        // Code 65297: error JSON from postErrorToUi; registered listeners hear it
                        // even when obj is null or not a listener.
                        case 65297: {
                            String data = msg.getData().getString("data");
                            reportError(data);
                            if (obj != null && obj instanceof IRequestListener) {
                                Log.info("OBSUploader", String.format(" callback onError  %s , result is %s ", obj, data));
                                IRequestListener listener = (IRequestListener) obj;
                                listener.onError(data);
                            } else {
                                Log.info("OBSUploader", String.format(" callback onError  %s , result is %s ", obj, data));
                            }
                        }
                        break;
                        // Code 65280: success carrying the model JSON, posted by
                        // handleInstallApkSuccess or by updateProgress for a finished non-APK
                        // upload.
                        case 65280: {
                            String data = msg.getData().getString("data");
                            reportSuccess(data);
                            if (obj != null && obj instanceof IRequestListener) {
                                Log.info("OBSUploader", String.format(" callback onSuccess  %s , result is %s ", obj, data));
                                IRequestListener listener = (IRequestListener) obj;
                                listener.onSuccess(data);
                            } else {
                                Log.info("OBSUploader", String.format(" callback onSuccess  %s", obj));
                            }
                        }
                        break;
                        // Code 65331: reupload request from postReUpload, where obj is the
                        // userPhoneId.
                        case 65331:
                            doReUpload((String) obj);
                            break;
                        default:
                            break;
                    }
                }
            };
        }


        Log.info("OBSUploader", " === USE_WSS == ");
        String userPhoneId = configBundle.getString("userPhoneId", "");
        // Without a userPhoneId no socket can be keyed; the thread and UI handler are ready but
        // callback is not called.
        if (TextUtils.isEmpty(userPhoneId)) {
            Log.info("OBSUploader", " ==== userPhoneId is null , no handle ==== ");
            return;
        }

        // A stored client, connected or not, is reused as is and callback is not invoked.
        UploadWsClient wsClient = wsClients.get(userPhoneId);
        if (wsClient == null) {
            Log.info("OBSUploader", " ---- obs upload new wsclient ---- ");
            // The client posts to uiHandler; on connect error both the socket and the Lfts entry
            // for the device are dropped, so the next initWs builds a new client.
            wsClient = new UploadWsClient("OBSUploader", userPhoneId, uiHandler, new UploadWsClient.StatusListener() {
                @Override
                public void onReady() {
                    Log.info("OBSUploader", " ==== onConnectSuccess ==== ");
                    if (callback != null) {
                        callback.onReady();
                    }
                }

                @Override
                public void onError(String s) {
                    Log.info("OBSUploader", " ==== onConnectFailed ==== ");
                    wsClients.remove(userPhoneId);
                    lftsClients.remove(userPhoneId);
                    if (callback != null) {
                        callback.onError(s);
                    }
                }
            });
            try {
                // An empty address comes back when no host or port could be found; the client is
                // stored only when setup returns true.
                String wsLftsAddress = getWsLftsAddress(configBundle);
                Log.info("OBSUploader", " ==== wsAddress is " + wsLftsAddress + " ==== ");
                if (wsClient.setup(wsLftsAddress)) {
                    wsClients.put(userPhoneId, wsClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        }
    }

    /**
     * Called from the worker thread's onLooperPrepared; returns the same handler it stores.
     */
    public static Handler setWsHandler(Handler mHandler) {
        wsHandler = mHandler;
        return wsHandler;
    }

    /**
     * These three forward to the registered listeners; the UI handler calls them before the
     * per-message listener.
     */
    public static void reportSuccess(String data) {
        dispatchSuccess(data);
    }

    public static void reportProgress(String uploadModel, float data) {
        dispatchProgress(uploadModel, data);
    }

    public static void reportError(String data) {
        dispatchError(data);
    }

    /**
     * Schedules doReUpload on the main thread 2000 ms later; nothing happens when initWs has not
     * run or release cleared the handler.
     */
    public static void postReUpload(String userPhoneId) {
        Handler handler = uiHandler;
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(65331, userPhoneId), 2000L);
        }
    }

    /**
     * Pending worker messages are dropped before the thread quits, so queued uploads and cancels
     * do not run; then UI messages, sockets (close(200L)) and Lfts senders are stopped. The
     * in-memory upload sets and keyed models are cleared, but the SharedPreferences copy stays, so
     * doReUpload can later resubmit it; wsClients, lftsClients and uploadModelMaps keep their
     * entries.
     */
    public static void release() {
        if (wsHandler != null) {
            wsHandler.removeCallbacksAndMessages(null);
            wsHandler = null;
        }
        if (uploadThread != null) {
            uploadThread.quitSafely();
            uploadThread = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        for (String userPhoneId : wsClients.keySet()) {
            UploadWsClient wsClient = wsClients.get(userPhoneId);
            if (wsClient != null) {
                wsClient.close(200L);
            }
        }

        for (String userPhoneId : lftsClients.keySet()) {
            Lfts lftsClient = lftsClients.get(userPhoneId);
            if (lftsClient != null) {
                lftsClient.stopAll();
            }
        }
        uploadSets.clear();
        uploadModelsByKey.clear();
    }

    /**
     * Each attempt hands the file to the device's Lfts sender through submitFile; on failure it
     * waits the configured retry interval and calls itself with retryCount - 1, so a count of 2
     * gives at most 3 attempts. Example: count 0 means one attempt and then onError with
     * submitFile's JSON. Success and final failure go straight to listener, not through the UI
     * handler or the registered listeners.
     */
    public static void uploadWithRetry(final String userPhoneId, final String pkgName,
                                       final long session, final String filePath, final String saveTargetDir,
                                       final FileMimeType fileMimeType, final IRequestListener listener, final int retryCount) {
        // The first attempt runs on the caller's thread, the worker when reached from message
        // 65348; retries run on the main looper because they are posted to uiHandler.
        JSONObject jsonObject = submitFile(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, listener);
        if (jsonObject.optBoolean("isSuccess")) {
            if (listener != null) {
                listener.onSuccess(jsonObject.toString());
            }

        } else {
            if (retryCount > 0) {
                // Needs uiHandler, which initWs creates and release nulls.
                uiHandler.postDelayed(() -> {
                    Log.info("OBSUploader", "=====doUploadWithRetry retry ====== " + retryCount);
                    uploadWithRetry(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, listener, retryCount - 1);
                }, SdkInitConfig.getConfigItem().wssUploadFileRetryInterval);
            } else {
                if (listener != null) {
                    listener.onError(jsonObject.toString());
                }
                Log.warn("OBSUploader", "=====doUploadWithRetry fail end======");
            }
        }
    }

    /**
     * Target of worker message 65348.
     */
    public static void uploadFileInternal(String userPhoneId, String pkgName,
                                          long session, String filePath, String saveTargetDir,
                                          FileMimeType fileMimeType, IRequestListener listener) {
        uploadFile(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, listener);
    }

    public static void uploadFile(String userPhoneId, String pkgName,
                                  long session, String filePath, String saveTargetDir,
                                  FileMimeType fileMimeType, IRequestListener listener) {
        // Attempts are the configured wssUploadFileRetryCount plus one.
        uploadWithRetry(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, listener, SdkInitConfig.getConfigItem().wssUploadFileRetryCount);
    }

    /**
     * Returns the live set, so any add or remove by a caller changes shared state directly;
     * saveUploadList must follow to persist and sync the change.
     */
    public static Set<String> getUploadSet(String userPhoneId) {
        return fetchUploadSet(userPhoneId, false);
    }


    /**
     * On first access for a device an empty set is created and stored, and that new set is
     * returned itself even when isClone is true. With an existing set, isClone gives a HashSet
     * copy that callers can iterate while the live set is changed.
     */
    public static Set<String> fetchUploadSet(String userPhoneId, boolean isClone) {
        Set<String> ret = uploadSets.get(userPhoneId);
        if (ret != null) {
            Log.info("OBSUploader", "getCurrentSet size " + ret.size());
        } else {
            Log.info("OBSUploader", "getCurrentSet is null ");
        }
        if (ret == null) {
            ret = new HashSet<>();
            uploadSets.put(userPhoneId, ret);
            return ret;
        }
        return isClone ? new HashSet<>(ret) : ret;
    }

    /**
     * Never returns null: an empty map is created and stored for a device on first use.
     */
    public static Map<String, UploadModel> getUploadModelMap(String userPhoneId) {
        Map<String, UploadModel> ret = uploadModelMaps.get(userPhoneId);
        if (ret == null) {
            ret = new HashMap<>();
            uploadModelMaps.put(userPhoneId, ret);
        }
        return ret;
    }


    /**
     * Checks an upload, records it in the device's upload set and sends it by one of two routes: a
     * new task first asks the device through queryCloudStorage and falls back to
     * sendModelAfterInit when that query is not sent, while a reload (isNewTask false) posts the
     * upload message to the worker straight away. With no connected socket it runs initWs first
     * and continues from onReady. Failures before sending reach the listener through postErrorToUi
     * with a bracketed code.
     */
    public static void doUpload(final String userPhoneId, final String pkgName,
                                long session, final String filePath, final String saveTargetDir,
                                final FileMimeType fileMimeType, final boolean isNewTask,
                                final IRequestListener listener, int retryCount) {
        // An empty device id cannot key any map; the failure goes to onUploadFailed, whose device
        // message then goes to the player because sendExtendMessage treats an empty id that way.
        // The listener is not told.
        if (TextUtils.isEmpty(userPhoneId)) {
            String errMsg = String.format("current userPhoneId %s  is null ", userPhoneId);
            onUploadFailed(userPhoneId, pkgName, errMsg);
            return;
        }
        String actualFilePath = filePath;
        UploadModel uploadModel = new UploadModel(userPhoneId, pkgName, session, actualFilePath, saveTargetDir, fileMimeType, listener);
        Set<String> currentSet = getUploadSet(userPhoneId);
        // The limit of five counts records already queued: an upload whose package or path is
        // already recorded passes while the set holds up to five, a new one only while it holds
        // four or fewer. Example: with five records a repeat passes and a sixth distinct upload
        // fails with [10002].
        boolean isHasUploadRecord = hasUploadRecord(userPhoneId, pkgName, actualFilePath);
        if (isHasUploadRecord) {
            if (currentSet.size() > 5) {
                postErrorToUi(uploadModel, "[10002] " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_max_error), listener);
                return;
            }
        } else {
            if (currentSet.size() + 1 > 5) {
                postErrorToUi(uploadModel, "[10002] " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_max_error), listener);
                return;
            }
        }

        File file = new File(filePath);
        // APK uploads check the install blacklist and, when the given path does not exist, take
        // sourceDir from getAppInfo, so a package installed on this phone can be uploaded by name.
        // An app that is neither installed nor at the path gives an empty sourceDir, which fails
        // the existence check below.
        if (FileMimeType.APK == fileMimeType) {
            boolean inBlackList = InstallBlackConfig.hasAppInBlackList(pkgName);
            if (inBlackList) {
                String format = String.format(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_black_error), pkgName);
                postErrorToUi(uploadModel, "[10003] " + format, listener);
                return;
            }
            if (!new File(filePath).exists()) {
                JSONObject jsonObject = getAppInfo(com.cylara.utils.StreamSdkQ.StreamSdkQ(), pkgName, filePath);
                String apkPath = jsonObject.optString("sourceDir");
                Log.info("OBSUploader", String.format(" origin file path %s not found , change to local path  %s ", filePath, apkPath));
                actualFilePath = apkPath;
                uploadModel.filePath = actualFilePath;
            }
        }
        // Reached when neither the given path nor the fallback exists; unlike the other checks,
        // this one also tells the device the install failed and removes any record for the
        // package.
        if (actualFilePath == null || !new File(actualFilePath).exists()) {
            handleInstallFailed("[10005] " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_app_failed), pkgName, uploadModel.toJson(), uploadModel);
            return;
        }
        // Tests the path as given, before any APK fallback above.
        if (file.isDirectory()) {
            postErrorToUi(uploadModel, "[10004] " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_unsupport_folder_error), listener);
            return;
        }
        // Files and images need a target directory on the device; without one they fail with
        // [10005].
        boolean isFileUpload = (FileMimeType.FILES == fileMimeType || FileMimeType.IMAGE == fileMimeType) && TextUtils.isEmpty(saveTargetDir);
        if (isFileUpload) {
            postErrorToUi(uploadModel, "[10005] " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_app_failed), listener);
            return;
        }
        // A session of -1, which startUpload passes, becomes the current time in ms, and the model
        // takes the same value so the record and the messages agree.
        if (-1 == session) {
            session = uploadModel.session = System.currentTimeMillis();
        }
        final long actualSession = session;
        final String actualPath = actualFilePath;
        // One record per package: if any record already has this pkgName the set is left alone,
        // otherwise a new JSON record is added and saved, which also syncs it to the device.
        boolean isHasRecord = false;
        Set<String> reloadList = getUploadSet(userPhoneId);
        for (String jsonText : reloadList) {
            try {
                JSONObject jsonObject = new JSONObject(jsonText);
                if (pkgName.equals(jsonObject.optString("pkgName"))) {
                    isHasRecord = true;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isHasRecord) {
            Log.info("OBSUploader", " pkg has not cache queue ");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("userPhoneId", userPhoneId);
                jsonObject.putOpt("pkgName", pkgName);
                jsonObject.putOpt("session", session);
                jsonObject.putOpt("filePath", actualFilePath);
                jsonObject.putOpt("saveTargetDir", saveTargetDir);
                jsonObject.putOpt("fileMimeType", fileMimeType.toString());
                // The set element is the JSON text itself, so later removal needs the same text or
                // removeRecord's parsing fallback.
                reloadList.add(jsonObject.toString());
                Log.info("OBSUploader", " ======UPLOAD====== " + reloadList.toString());
                saveUploadList(userPhoneId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.info("OBSUploader", " pkg has cache queue , no handle " + pkgName);
        }

        // Builds the worker message that triggers uploadFileInternal and then starts shortcut
        // creation for APKs; the shortcut step runs even when wsHandler is null and no message was
        // posted.
        final Runnable sendTask = () -> {
            if (wsHandler != null) {
                Message msg = wsHandler.obtainMessage();
                msg.what = 65348;
                msg.obj = listener;
                Bundle bundle = new Bundle();
                bundle.putString("userPhoneId", userPhoneId);
                bundle.putString("pkgName", pkgName);
                bundle.putString("filePath", actualPath);
                bundle.putLong("session", actualSession);
                bundle.putString("saveTargetDir", saveTargetDir);
                bundle.putString("fileMimeType", fileMimeType.toString());
                msg.setData(bundle);
                msg.sendToTarget();
            }
            onApkReady(userPhoneId, pkgName, actualPath, actualSession, fileMimeType);
        };
        // Only new tasks go into uploadModelsByKey; reloads from doReUpload do not.
        if (isNewTask) {
            putUploadModel(uploadModel);
        }
        // Both branches end the same way; the disconnected one first runs initWs with a bundle
        // that holds only userPhoneId, so the address falls back to the stored IP and port.
        if (!isWsClientReady(userPhoneId)) {
            Log.warn("OBSUploader", " upload ws client not ready , try to init and upload");
            Bundle bundle = new Bundle();
            bundle.putString("userPhoneId", userPhoneId);
            ObsUploader.initWs(bundle, new UploadWsClient.StatusListener() {
                @Override
                public void onReady() {
                    if (isNewTask) {
                        // sendWs returns false when the socket is not connected or
                        // queryCloudStorage returns false; the file is then sent directly.
                        if (!sendWs(userPhoneId, pkgName)) {
                            sendModelAfterInit(userPhoneId, uploadModel);
                        }
                    } else {
                        sendTask.run();
                    }
                }

                @Override
                public void onError(String s) {
                    // A failed connect ends this upload with [10000]; the record added to the set
                    // above stays there.
                    Log.error("OBSUploader", " upload ws client try init fail. Connect Failed.");
                    postErrorToUi(uploadModel, "[10000] " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_app_failed), listener);
                }
            });
        } else {
            if (isNewTask) {
                boolean ret = sendWsMessage(userPhoneId, pkgName);
                if (!ret) {
                    sendModelAfterInit(userPhoneId, uploadModel);
                }
            } else {
                sendTask.run();
            }
        }
    }

    /**
     * The key is userPhoneId + "_" + pkgName, so a later upload of the same package to the same
     * device replaces the earlier model.
     */
    public static void putUploadModel(UploadModel uploadModel) {
        if (uploadModel == null) {
            return;
        }
        uploadModelsByKey.put(uploadModel.userPhoneId + "_" + uploadModel.pkgName, uploadModel);
    }

    /**
     * Only APK uploads get a launcher shortcut.
     */
    public static void onApkReady(String userPhoneId, String pkgName, String apkPath, long session, FileMimeType fileMimeType) {
        if (FileMimeType.APK == fileMimeType) {
            createShortcut(userPhoneId, pkgName, apkPath, session);
        }
    }


    /**
     * Iterates a copy because removeModelRecord changes the live set. With a matching record the
     * exact text is removed through the package's model; if no transfer model exists for the
     * package, removeModelRecord logs and removes nothing. Without a match a stub model with an
     * empty text is used so the model is still cleared and the list saved.
     */
    public static void removeRecordByPkg(String userPhoneId, String pkgName) {
        Set<String> currentSet = fetchUploadSet(userPhoneId, true);
        String findKey = null;
        UploadModel uploadModel = null;
        for (String jsonText : currentSet) {
            try {
                JSONObject jsonObject = new JSONObject(jsonText);
                String filePkg = jsonObject.optString("pkgName");
                if (!TextUtils.isEmpty(pkgName)) {
                    if (pkgName.equals(filePkg)) {
                        uploadModel = findUploadModel(userPhoneId, pkgName);
                        findKey = jsonText;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(findKey)) {
            Log.info("OBSUploader", " remove item is " + findKey);
            removeModelRecord(pkgName, uploadModel, findKey);
            Log.info("OBSUploader", " reload list is " + getUploadSet(userPhoneId));
        } else {
            // The stub only supplies the device id; its empty text never matches, so removeRecord
            // falls back to parsing, then drops the package's transfer model and re-saves the
            // list.
            UploadModel removeRecordModel = new UploadModel(userPhoneId, pkgName, 0L, "", "", FileMimeType.FILES, null);
            removeModelRecord(pkgName, removeRecordModel, "");
        }

    }

    /**
     * The device id comes from the model; a null model means nothing is removed or saved.
     */
    public static void removeModelRecord(String pkgName, UploadModel model, String jsonText) {
        if (model == null) {
            Log.info("OBSUploader", "removeRecord uploadModel is null" + jsonText);
            return;
        }
        removeRecord(model.userPhoneId, pkgName, jsonText);
    }

    /**
     * First tries to remove the exact JSON text; if that fails, it scans the live set, drops empty
     * entries and removes every record whose parsed pkgName equals pkgName and whose filePath is
     * not empty. With a non-empty device id it then drops the package's transfer model and saves
     * the set, which also syncs it to the device.
     */
    public static void removeRecord(String userPhoneId, String pkgName, String jsonText) {
        if (TextUtils.isEmpty(userPhoneId)) {
            Log.debug("OBSUploader", "removeRecordInternal userPhoneId is null");
            return;
        }
        Set<String> currentSet = getUploadSet(userPhoneId);
        if (currentSet == null || currentSet.isEmpty()) {
            Log.debug("OBSUploader", "removeRecord currentSet is empty");
        } else {
            boolean hasRemove = currentSet.remove(jsonText);
            if (!hasRemove) {
                Log.debug("OBSUploader", "removeRecord remove failed, try to parse jsonText to remove. this pkgName: " + pkgName + ", json: " + jsonText);
                boolean hasRemoveTempItem = false;
                try {
                    Iterator<String> ite = currentSet.iterator();
                    while (ite.hasNext()) {
                        String tempJsonText = ite.next();
                        if (TextUtils.isEmpty(tempJsonText)) {
                            ite.remove();
                            continue;
                        }
                        // contains is a cheap text filter before parsing; the parsed pkgName
                        // comparison decides.
                        if (tempJsonText.contains(pkgName)) {
                            try {
                                JSONObject o = new JSONObject(tempJsonText);
                                String tempPkgName = o.optString("pkgName", "");
                                String tempFilePath = o.optString("filePath", "");
                                if (!TextUtils.isEmpty(tempPkgName) && !TextUtils.isEmpty(tempFilePath)) {
                                    if (tempPkgName.equals(pkgName)) {
                                        ite.remove();
                                        hasRemoveTempItem = true;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (hasRemoveTempItem) {
                    Log.info("OBSUploader", "try to parse jsonText to remove. success, packName: " + pkgName);
                }
            }
        }
        // Runs even when nothing left the set, so each call clears the transfer model and rewrites
        // the saved list.
        removeUploadModelByPkg(userPhoneId, pkgName);
        saveUploadList(userPhoneId);
        Log.info("OBSUploader", " ====== removeRecord ====== " + currentSet);
    }

    /**
     * The payload is {"message": msg, "uploadModel": model JSON}. A null uploadModel makes toJson
     * throw inside the try, so the payload then holds only message. Nothing is posted while
     * uiHandler is null.
     */
    public static void postErrorToUi(UploadModel uploadModel, String msg, IRequestListener listener) {
        if (uiHandler == null) {
            Log.info("OBSUploader", " UI_CALLBACK_HANDLER is null");
            return;
        }
        Bundle bundle = new Bundle();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("message", msg);
            jsonObject.putOpt("uploadModel", uploadModel.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("data", jsonObject.toString());
        Message msgObj = uiHandler.obtainMessage(65297, listener);
        msgObj.setData(bundle);
        msgObj.sendToTarget();
    }

    /**
     * Passes a Runnable to com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ; it reads the app's
     * label and cached icon path, then uploads the icon file through the device's Lfts sender with
     * action createShortcut, pkgName, appName and session as extra data. With no Lfts sender for
     * the device nothing is sent.
     */
    public static void createShortcut(final String userPhoneId, final String pkgName, final String apkPath, final long session) {
        com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = getAppInfo(com.cylara.utils.StreamSdkQ.StreamSdkQ(), pkgName, apkPath);
                try {
                    String appName = jsonObject.optString("title");
                    String iconPath = jsonObject.optString("iconPath");
                    JSONObject extData = new JSONObject();
                    extData.putOpt("action", "createShortcut");
                    extData.putOpt("pkgName", pkgName);
                    extData.putOpt("appName", appName);
                    extData.putOpt("session", session);
                    Log.info("OBSUploader", " submitFile == " + extData);
                    Lfts mLfts = lftsClients.get(userPhoneId);
                    if (mLfts == null) {
                        Log.info("OBSUploader", " mLfts is null ");
                        return;
                    }
                    mLfts.upload(iconPath, extData, bandwidth);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns JSON with sourceDir, title and iconPath, each absent when its lookup fails.
     * Installed packages are read from PackageManager; others are parsed from the APK at filePath.
     * Errors are printed and the partly filled JSON is returned.
     */
    public static JSONObject buildAppInfo(Context mContext, String pkgName, String filePath) {
        JSONObject result = new JSONObject();
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo info = null;
            if (Utils.isPackageInstalled(mContext, pkgName)) {
                info = pm.getApplicationInfo(pkgName, 0);
            } else {
                // 提取新安装app的信息时，需要根据filePath（即apk包路径）来提取
                Log.debug("OBSUploader", " app is not installed, try to get info from apk");

                PackageInfo pkgInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                if (pkgInfo == null) {
                    Log.info("OBSUploader", " apkPath is not valid, can't getPackageArchiveInfo");
                    return result;
                }

                info = pkgInfo.applicationInfo;
                if (info != null) {
                    // Archive info has no source paths of its own; setting both to filePath lets
                    // loadLabel and loadIcon read resources from the APK file.
                    info.sourceDir = filePath;
                    info.publicSourceDir = filePath;
                }
            }
            if (info != null) {
                result.putOpt("sourceDir", info.sourceDir);
                result.putOpt("title", info.loadLabel(pm).toString());
                Drawable icon = info.loadIcon(pm);
                if (icon != null) {
                    Bitmap bitmap = Utils.toBitmap(icon);
                    // If the drawable cannot become a bitmap, a bundled default icon is used.
                    if (bitmap == null) {

                        bitmap = BitmapFactory.decodeResource(com.cylara.utils.StreamSdkQ.StreamSdkQ().getResources(), R.drawable.streamsdk_ic_default_upload);
                    }
                    // The PNG is cached in the external cache dir under the package name and
                    // written only when the file is missing, so an existing file is reused as the
                    // icon.
                    File iconFile = new File(mContext.getExternalCacheDir() + File.separator + pkgName + ".png");
                    if (!iconFile.exists()) {
                        FileOutputStream fos = new FileOutputStream(iconFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                    }
                    result.putOpt("iconPath", iconFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends {"funcName":"syncUploadList","data": ...} where data is the set as a JSON array
     * serialised to a string, not a nested array value; an empty set sends "[]".
     */
    public static void syncUploadList(String userPhoneId) {
        try {
            Set<String> reloadList = getUploadSet(userPhoneId);
            JSONObject jsonObject = new JSONObject();
            JSONArray data = new JSONArray();
            jsonObject.putOpt("funcName", "syncUploadList");
            if (reloadList != null && !reloadList.isEmpty()) {
                for (String result : reloadList) {
                    data.put(result);
                }
            }
            jsonObject.putOpt("data", data.toString());
            sendExtendMessage(userPhoneId, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the records the device reports into the local set, saves the merged set (and syncs it
     * back) when a preferences name is known, empties the in-memory set and schedules doReUpload,
     * which reads the saved copy and resubmits each record. Example: local {A}, device [B] gives
     * saved {A, B}, memory {}, then doUpload for A and B after 2000 ms.
     */
    public static void syncLauncherUploadList(String userPhoneId, String data) {
        Log.info("OBSUploader", " syncLauncherUploadList is " + data);
        try {
            JSONArray array = new JSONArray(data);
            Set<String> uploadSet = getUploadSet(userPhoneId);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                uploadSet.add(array.optString(i));
            }
            saveUploadList(userPhoneId);
            uploadSet.clear();
            postReUpload(userPhoneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * doReUpload sends this when nothing was ever saved locally under the device's preferences
     * name.
     */
    public static void getLocalUploadList(String userPhoneId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("funcName", "getLocalUploadList");
            sendExtendMessage(userPhoneId, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The preferences name is "reload_list_" plus the box id from Utils, or the one stored for the
     * device when Utils has none; null when neither exists, and callers then skip saving or
     * reloading.
     */
    public static String getSpName(String userPhoneId) {
        String boxId = Utils.getBoxId();
        Log.info("OBSUploader", "getSharePreferencesName  " + boxId);
        if (TextUtils.isEmpty(boxId)) {
            if (!TextUtils.isEmpty(userPhoneId)) {
                boxId = SpUtils.getBoxId(userPhoneId);
            }
        }
        Log.info("OBSUploader", "getSharePreferencesName  " + boxId);
        if (TextUtils.isEmpty(boxId)) {
            return null;
        }
        return String.format("reload_list_%s", boxId);
    }

    /**
     * Four outcomes: no preferences name does nothing; no saved set asks the device for its list;
     * an empty saved set does nothing; otherwise every saved record is resubmitted as a reload.
     */
    public static void doReUpload(final String userPhoneId) {
        Log.info("OBSUploader", " doReUpload " + userPhoneId);
        Context ctx = com.cylara.utils.StreamSdkQ.StreamSdkQ();
        String spName = spNameMap.get(userPhoneId);
        if (TextUtils.isEmpty(spName)) {
            spName = getSpName(userPhoneId);
        }
        if (TextUtils.isEmpty(spName)) {
            Log.info("OBSUploader", " ===== spName is null ==== ");
            return;
        }
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // Null and empty differ here: null means nothing was ever saved under this name.
        Set<String> localList = sharedPreferences.getStringSet("reload_list_key", null);
        if (localList == null) {
            getLocalUploadList(userPhoneId);
            return;
        }
        if (localList.isEmpty()) {
            Log.info("OBSUploader", " no reload list");
            return;
        }
        reloadList(localList);
    }

    /**
     * Each record is resubmitted with isNewTask false and no listener, so its progress and results
     * reach only the registered listeners. The device id comes from each record, not from a
     * caller. A record whose fileMimeType is missing or unknown makes valueOf throw and is
     * skipped.
     */
    public static void reloadList(Set<String> localList) {
        Log.info("OBSUploader", " reload list == " + localList.toString());
        for (String jsonText : localList) {
            try {
                Log.info("OBSUploader", " start reload " + jsonText);
                JSONObject jsonObject = new JSONObject(jsonText);
                String userPhoneId = jsonObject.optString("userPhoneId");
                String pkgName = jsonObject.optString("pkgName");
                long session = jsonObject.optLong("session");
                String filePath = jsonObject.optString("filePath");
                String saveTargetDir = jsonObject.optString("saveTargetDir");
                String fileMimeType = jsonObject.optString("fileMimeType");
                doUpload(userPhoneId, pkgName, session, filePath, saveTargetDir, FileMimeType.valueOf(fileMimeType), false, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes the live set under reload_list_key with commit, which returns only once the write is
     * done, then sends the set to the device; with no preferences name neither happens.
     */
    public static void saveUploadList(String userPhoneId) {
        Context ctx = com.cylara.utils.StreamSdkQ.StreamSdkQ();
        String spName = spNameMap.get(userPhoneId);
        Log.info("OBSUploader", "saveUploadList " + spName + ", " + userPhoneId);
        if (TextUtils.isEmpty(spName)) {
            spName = getSpName(userPhoneId);
        }
        if (TextUtils.isEmpty(spName)) {
            Log.info("OBSUploader", " ===== spName is null ==== ");
            return;
        }
        SharedPreferences mSharePreferences = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharePreferences.edit();
        editor.putStringSet("reload_list_key", getUploadSet(userPhoneId)).commit();
        syncUploadList(userPhoneId);
    }

    @Deprecated
    public static void addListener(IRequestListener listener) {
        // Same as registerListener.
        registerListener(listener);
    }

    /**
     * Null is ignored; a listener added twice is called twice, since the list keeps duplicates.
     */
    public static void registerListener(IRequestListener listener) {
        if (listener == null) {
            return;
        }
        try {
            listeners.add(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeListener(IRequestListener listener) {
        try {
            // Removes one occurrence of the listener.
            listeners.remove(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Drops the listener of one device's upload of a package (its model no longer reports to it). */
    public static void removeListener(String userPhoneId, String pkgName, IRequestListener listener) {
        UploadModel model = findUploadModel(userPhoneId, pkgName);
        if (model != null && model.listener == listener) {
            model.listener = null;
        }
        removeListener(listener);
    }

    /** Whether the device is installing an uploaded package (set false when its install result arrives). */
    public static volatile boolean installing;

    /**
     * Plain setter for the installing flag.
     */
    public static void setInstalling(boolean value) {
        installing = value;
    }

    /**
     * Null entries are removed while iterating. Callbacks must not register or remove listeners,
     * because changing the list during this loop makes ArrayList's iterator throw
     * ConcurrentModificationException.
     */
    public static void dispatchProgress(String uploadModel, float result) {
        Iterator<IRequestListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            IRequestListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onProgress(uploadModel, result);
        }
    }


    /**
     * Same iteration rules as dispatchProgress, calling onSuccess.
     */
    public static void dispatchSuccess(String result) {
        Iterator<IRequestListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            IRequestListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            Log.info("OBSUploader", String.format(" callback onSuccess , listener is %s ", listener));
            listener.onSuccess(result);
        }
    }

    /**
     * Same iteration rules as dispatchProgress, calling onError.
     */
    public static void dispatchError(String result) {
        Iterator<IRequestListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            IRequestListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            Log.info("OBSUploader", String.format(" callback onError , listener is %s ", listener));
            listener.onError(result);
        }
    }

    /**
     * Restores a device's uploads: caches its preferences name, connects, and on connect runs
     * doReUpload. If a socket for the device is already stored, initWs does not call onReady, so
     * no reupload happens through this call.
     */
    public static void initSyncAllUpload(Bundle extBundle) {
        Log.info("OBSUploader", "------initSyncAllUpload------" + extBundle.toString());
        final String userPhoneId = extBundle.getString("userPhoneId");
        if (TextUtils.isEmpty(userPhoneId)) {
            Log.info("OBSUploader", " userPhoneId is null return ");
            return;
        }
        cacheSpName(userPhoneId);
        initWs(extBundle, new UploadWsClient.StatusListener() {

            @Override
            public void onReady() {
                Log.info("OBSUploader", " --------- initSyncAllUpload success ----------");
                if (getSpNameMap() != null) {
                    Log.info("OBSUploader", " mDeviceArrayMap size " + getSpNameMap().size());
                    doReUpload(userPhoneId);
                }

            }

            @Override
            public void onError(String s) {
                Log.info("OBSUploader", " --------- InitWsListener failed ----------" + s);
            }
        });
    }

    /**
     * May store null when getSpName finds no box id; readers treat that as empty and look the name
     * up again.
     */
    public static void cacheSpName(String userPhoneId) {
        String spName = getSpName(userPhoneId);
        spNameMap.put(userPhoneId, spName);
    }

    public static ArrayMap getSpNameMap() {
        return spNameMap;
    }

    /**
     * Fills a missing device id from the current request, reports a trace event with the request
     * details, and starts doUpload with session -1 so a fresh session is assigned and retryCount
     * 0.
     */
    public static void startUpload(final String userPhoneId, final String pkgName,
                                   final String fileLocalPath, final String targetOutputPath,
                                   final FileMimeType fileMimeType, final boolean isNewTask, final IRequestListener listener) {
        Bundle ext = new Bundle();
        ext.putAll(PlayerLauncher.getInstance().getRequestBundle());
        ext.putString("pkgName", pkgName);
        String uPhoneId = userPhoneId;
        if (TextUtils.isEmpty(uPhoneId)) {
            uPhoneId = RequestRouter.getCurrentRequest().getBundle().getString("userPhoneId");
        }
        JSONObject bodyDesc = new JSONObject();
        try {
            bodyDesc.putOpt("filePath", fileLocalPath);
            bodyDesc.putOpt("saveTargetDir", targetOutputPath);
            bodyDesc.putOpt("fileMimeType", fileMimeType);
            bodyDesc.putOpt("userPhoneId", uPhoneId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        TraceReporter.getInstance().report(ext, pkgName, 0, " upload begin ", bodyDesc.toString());
        doUpload(uPhoneId, pkgName, -1, fileLocalPath, targetOutputPath, fileMimeType, isNewTask, listener, 0);
    }

    /**
     * True only while CloudAppClient reports playing and the current request's userPhoneId equals
     * the argument.
     */
    public static boolean isPlayingDevice(String userPhone) {
        String playingId = RequestRouter.getCurrentRequest().getBundle().getString("userPhoneId");
        return (playingId != null && CloudAppClient.isPlaying() && playingId.equals(userPhone));
    }

    /**
     * Delivery order: AcsPlayer.StreamSdkQ for an empty id or the device being played, else the
     * device's connected socket, else CloudAppClient's offline channel; failure of the last is
     * only logged.
     */
    public static void sendExtendMessage(String userPhoneId, String content) {
        if (TextUtils.isEmpty(userPhoneId) || isPlayingDevice(userPhoneId)) {
            AcsPlayer.StreamSdkQ(content);
            return;
        }
        UploadWsClient client = wsClients.get(userPhoneId);
        if (client != null && client.isConnected()) {
            client.send(content);
            return;
        }
        Log.info("OBSUploader", "sendExtendMessage on uploadWsClient socket failed, client: " + client + " data:" + content);
        boolean ret = CloudAppClient.sendExtraMsgToCloudAppInOffline(userPhoneId, content);
        if (!ret) {
            Log.info("OBSUploader", "sendExtendMessage last by screenshot failed： " + content);
        }
    }

    /**
     * Builds "host:port" for the upload socket. Host and base port come from the bundle or, when
     * missing, from values stored for the device. With a ports array PortsHelper picks the port
     * and 0 means none; otherwise the port is base + 2 with portAdd2 set and base + 1 without.
     * Example: stored port "9000", no flags, gives "host:9001". Any missing part gives an empty
     * string.
     */
    public static String getWsLftsAddress(Bundle configBundle) {
        String userPhoneId = configBundle.getString("userPhoneId");
        String address = configBundle.getString("address");
        int aport = configBundle.getInt("aport");

        if (TextUtils.isEmpty(userPhoneId)) {
            Log.info("OBSUploader", "userPhoneId is null");
            return "";
        }

        if (TextUtils.isEmpty(address)) {
            address = SpUtils.getIP(userPhoneId);
        }
        if (aport <= 0) {
            String portText = SpUtils.getPort(userPhoneId);
            if (!TextUtils.isEmpty(portText)) {
                // A stored port that is not a number throws NumberFormatException out of this
                // method; initWs catches it.
                aport = Integer.parseInt(portText);
            }
        }
        Log.info("OBSUploader", "getWsLftsAddress " + address + " port " + aport);
        if (TextUtils.isEmpty(address) || aport <= 0) {
            Log.info("OBSUploader", "address or port is null");
            return "";
        }

        //使用新模块端口规则获取modules端口
        if (PortsHelper.getPortsArray(configBundle) != null) {
            Log.info("OBSUploader", " using new modules port ");
            int finalPort = PortsHelper.getSortedPublicPort(configBundle);
            Log.info("OBSUploader", " getWsCaptureUploadPort " + finalPort);
            if (finalPort == 0) {
                return "";
            }
            return address + ":" + finalPort;
        }

        if (configBundle.getBoolean("portAdd2", false)) {
            Log.info("OBSUploader", " using old modules port ");
            return address + ":" + (aport + 2);
        }
        return address + ":" + (aport + 1);
    }

    public static boolean isNotInQueue(String userPhoneId, String pkgName) {
        // An empty device id returns false, meaning the package counts as still queued; records
        // that fail to parse are skipped. cancelUpload uses the result as its success flag.
        if (TextUtils.isEmpty(userPhoneId)) {
            return false;
        }
        Set<String> reloadQueue = getUploadSet(userPhoneId);
        boolean isHasRecord = false;
        for (String jsonText : reloadQueue) {
            try {
                JSONObject o = new JSONObject(jsonText);
                String tempPkgName = o.optString("pkgName", "");
                if (TextUtils.isEmpty(tempPkgName)) {
                    continue;
                }
                if (tempPkgName.equals(pkgName)) {
                    isHasRecord = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return !isHasRecord;
    }

    // True when a queued record matches the package name, or the file path when one is given.
    public static boolean hasUploadRecord(String userPhoneId, String pkgName, String filePath) {
        for (String jsonText : getUploadSet(userPhoneId)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonText);
                String recordPkgName = jsonObject.optString("pkgName", "");
                // Records or arguments with an empty pkgName never match, not even by path; a path
                // is compared only when both package names are present and differ.
                if (!TextUtils.isEmpty(recordPkgName) && !TextUtils.isEmpty(pkgName)) {
                    if (recordPkgName.equals(pkgName)) {
                        return true;
                    }
                    if (TextUtils.isEmpty(filePath)) {
                        continue;
                    }
                    String recordFilePath = jsonObject.optString("filePath", "");
                    if (TextUtils.isEmpty(recordFilePath)) {
                        continue;
                    }
                    if (filePath.equals(recordFilePath)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Copy of the set for the device in the current request bundle, so callers can iterate it
     * while the live set changes.
     */
    public static Set<String> getCurrentSet() {
        return getCurrentSetCopy();
    }

    public static Set<String> getCurrentSetCopy() {
        Bundle extBundle = Utils.cloneRequestBundle();
        String userPhoneId = extBundle.getString("userPhoneId");
        Set<String> temp = new HashSet<>();
        temp.addAll(getUploadSet(userPhoneId));
        Log.info("OBSUploader", " getCurrentSet = " + temp.toString());
        return temp;
    }

    public static JSONObject getAppInfo(Context mContext, String pkgName, String filePath) {
        // Same as buildAppInfo.
        return buildAppInfo(mContext, pkgName, filePath);
    }

    /**
     * Starts one transfer: builds the metadata (action from the mime type, optional target dir,
     * pkgName and a fixed fileMd5 of "0"), calls Lfts.upload on the device's sender and, when a
     * uuid comes back, records a model under that uuid so findUploadModel and cancelUpload can
     * find it. Returns {"isSuccess": bool} plus "msg" on failure; isSuccess is true only for a
     * non-empty uuid.
     */
    public static JSONObject submitFile(String userPhoneId, String pkgName,
                                        long session, String filePath, String saveTargetDir,
                                        FileMimeType fileMimeType, IRequestListener listener) {
        Map<String, Object> result = new HashMap<>();
        result.put("isSuccess", false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("action", fileMimeType.getAction());
            if (!TextUtils.isEmpty(saveTargetDir)) {
                jsonObject.putOpt("dir", saveTargetDir);
            }
            jsonObject.putOpt("pkgName", pkgName);
            jsonObject.putOpt("fileMd5", "0");
            Log.info("OBSUploader", " ======submitFile====== " + jsonObject.toString());

            // Checking the whole map first only changes the log line; the result carries the same
            // "lfts is null" message.
            if (lftsClients.isEmpty()) {
                String errMsg = "lfts is null";
                result.put("msg", errMsg);
                Log.info("OBSUploader", "lftsList size is empty, the uploader maybe not init.");
            } else {
                Lfts mLfts = lftsClients.get(userPhoneId);
                if (mLfts == null) {
                    Log.info("OBSUploader", " lfts is null");
                    String errMsg = "lfts is null";
                    result.put("msg", errMsg);
                } else {
                    String uuid = mLfts.upload(filePath, jsonObject, bandwidth);
                    Log.info("OBSUploader", " submitFile uuid = " + uuid);
                    if (!TextUtils.isEmpty(uuid)) {
                        Map<String, UploadModel> mUploadModelMap = getUploadModelMap(userPhoneId);
                        final UploadModel uploadModel = new UploadModel(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, listener);
                        mUploadModelMap.put(uuid, uploadModel);
                        boolean isSuccess = true;
                        result.put("isSuccess", isSuccess);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("msg", e.getMessage());
        }
        return new JSONObject(result);
    }

    /**
     * Returns queryCloudStorage's result only when connected and false otherwise, which makes
     * doUpload send the file directly.
     */
    public static boolean sendWsMessage(String userPhoneId, String pkgName) {
        UploadWsClient wsClient = wsClients.get(userPhoneId);
        if (wsClient != null && wsClient.isConnected()) {
            return wsClient.queryCloudStorage(pkgName);
        }
        return false;
    }

    public static boolean isWsClientReady(String userPhoneId) {
        UploadWsClient wsClient = ObsUploader.wsClients.get(userPhoneId);
        return wsClient != null && wsClient.isConnected();
    }

    /**
     * Posts the cancel to the worker so it runs after uploads already queued there; with no live
     * thread or handler it cancels on the calling thread.
     */
    public static void cancelUploadAsync(String userPhoneId, String pkgName, IRequestListener listener) {
        if (uploadThread == null || !uploadThread.isAlive() || wsHandler == null) {
            Log.info("OBSUploader", "handler-thread is not alive!!! cancel immediately");
            cancelUpload(userPhoneId, pkgName, listener);
            return;
        }
        Message message = wsHandler.obtainMessage(65365);
        message.obj = listener;
        Bundle bundle = new Bundle();
        bundle.putString("pkgName", pkgName);
        bundle.putString("userPhoneId", userPhoneId);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * Turns the JSON result into onSuccess or onError on the current thread; an exception becomes
     * {"isSuccess": false, "err": message}.
     */
    public static void cancelUpload(String userPhoneId, String pkgName, IRequestListener listener) {
        JSONObject retJsonObject = null;
        try {
            retJsonObject = cancelUpload(userPhoneId, pkgName);
        } catch (Exception e) {
            Log.info("OBSUploader", "doCancelUpload exception! \n" + android.util.Log.getStackTraceString(e));
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("isSuccess", false);
            retMap.put("err", e.getMessage());
            retJsonObject = new JSONObject(retMap);
        }
        if (listener != null) {
            if (retJsonObject.optBoolean("isSuccess")) {
                listener.onSuccess(retJsonObject.toString());
            } else {
                listener.onError(retJsonObject.toString());
            }
        }
    }

    /**
     * Stops the first transfer of pkgName found among the device's uuid-keyed models and reports
     * the cancel to the device, or, when the device has no sender, removes the record directly;
     * with no matching transfer it clears the record through a stub model. Success means the
     * package no longer appears in the upload set afterwards.
     */
    public static JSONObject cancelUpload(final String userPhoneId, final String pkgName) {
        Log.info("OBSUploader", "cancelUpload userPhoneId " + userPhoneId + ", pkgName " + pkgName + " begin ");
        Map<String, Object> result = new HashMap<>();
        result.put("isSuccess", false);
        // An empty id means the device of the current request.
        final String executeId = TextUtils.isEmpty(userPhoneId) ? RequestRouter.getCurrentRequest().getBundle().getString("userPhoneId") : userPhoneId;
        Map<String, UploadModel> mUploadModelMap = getUploadModelMap(executeId);
        if (mUploadModelMap == null) {
            Log.info("OBSUploader", " mUploadModelMap  is null");
            String errMsg = "upload record map is null";
            result.put("msg", errMsg);
            result.put("isSuccess", isNotInQueue(executeId, pkgName));
            return new JSONObject(result);
        }
        if (TextUtils.isEmpty(pkgName)) {
            Log.info("OBSUploader", " pkgName  is null");
            String errMsg = "cancel id(pkgName) is null";
            result.put("msg", errMsg);
            return new JSONObject(result);
        }
        if (!mUploadModelMap.isEmpty()) {
            String removeKey = null;
            for (String key : mUploadModelMap.keySet()) {
                UploadModel uploadModel = mUploadModelMap.get(key);
                if (uploadModel != null && uploadModel.pkgName.equals(pkgName)) {
                    Log.info("OBSUploader", " find cancel pkg is " + uploadModel.toJson());
                    Lfts mLfts = lftsClients.get(uploadModel.userPhoneId);
                    if (mLfts != null) {
                        Log.info("OBSUploader", " ========== cancel =========" + key);
                        // stop takes the uuid key; onUploadFailed then tells the device and
                        // removes the record, and the uuid entry leaves the map through
                        // removeRecord's call to removeUploadModelByPkg.
                        mLfts.stop(key);
                        onUploadFailed(uploadModel.userPhoneId, uploadModel.pkgName, com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_cancel));
                    } else {
                        removeModelRecord(pkgName, uploadModel, uploadModel.toJson().toString());
                    }
                    removeKey = key;
                    break;
                }
            }
            Log.info("OBSUploader", " removeKey： " + removeKey + " pkg:" + pkgName + " uploadModelMap: " + mUploadModelMap);
            if (!TextUtils.isEmpty(removeKey)) {
                Log.info("OBSUploader", " ========== remove =========" + removeKey);
            } else {
                Log.info("OBSUploader", String.format(" ====== not found cancel pkg is %s  set is %s ====== ", pkgName, mUploadModelMap.toString()));
                UploadModel removeRecordModel = new UploadModel(executeId, pkgName, 0L, "", "", FileMimeType.FILES, null);
                removeModelRecord(pkgName, removeRecordModel, "");
            }
        } else {
            UploadModel removeRecordModel = new UploadModel(executeId, pkgName, 0L, "", "", FileMimeType.FILES, null);
            removeModelRecord(pkgName, removeRecordModel, "");
        }
        boolean hasRecord = isNotInQueue(executeId, pkgName);
        result.put("isSuccess", hasRecord);
        return new JSONObject(result);
    }

    /**
     * Returns the first model for the package in HashMap order, which is unspecified, so with
     * several transfers of one package any of them may come back.
     */
    public static UploadModel findUploadModel(String userPhoneId, String pkgName) {
        Map<String, UploadModel> mUploadModelMap = uploadModelMaps.get(userPhoneId);
        if (mUploadModelMap != null) {
            for (String key : mUploadModelMap.keySet()) {
                UploadModel uploadModel = mUploadModelMap.get(key);
                if (uploadModel != null && uploadModel.pkgName.equals(pkgName)) {
                    return uploadModel;
                }
            }
        }
        return null;
    }

    public static boolean sendWs(String userPhoneId, String content) {
        // Same as sendWsMessage; the second argument is passed on as the package name.
        return sendWsMessage(userPhoneId, content);
    }

    /**
     * The lock's timeout is the configured upload period plus 30 000 ms, so it frees itself even
     * without a release call. Example: a 60 000 ms period holds the lock at most 90 000 ms.
     * Errors, such as releasing a lock that is not held, are printed and ignored.
     */
    public static void acquireWakeLock(boolean acquire) {
        try {
            if (wakeLock == null && acquire) {
                PowerManager pm = (PowerManager) com.cylara.utils.StreamSdkQ.StreamSdkQ().getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SqStream::OBSUploader");
            }
            if (acquire) {
                wakeLock.acquire(SdkInitConfig.getConfigItem().uploadFileTimeoutPeriod + 30 * 1000L);
            } else {
                if (wakeLock != null) {
                    wakeLock.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the device first, then drops the local record and the transfer model.
     */
    public static void onUploadFailed(String userPhoneId, String pkgName, String msg) {
        installFailed(userPhoneId, pkgName, msg);
        removeRecordByPkg(userPhoneId, pkgName);
    }

    /**
     * With a model: resets progress, tells the device and the listener, then removes the record
     * using the model's JSON. Without one: finds the record for pkgName in the current request's
     * set and removes it with that record's own device id, falling back to data as passed; with no
     * data only a log line is written.
     */
    public static void handleInstallFailed(String msg, String pkgName, JSONObject data, UploadModel uploadModel) {
        if (uploadModel != null) {
            uploadModel.progress = 0;
        }
        if (uploadModel != null) {
            installFailed(uploadModel.userPhoneId, pkgName, msg);
            postErrorToUi(uploadModel, msg, uploadModel.listener);
        }
        try {
            if (uploadModel == null) {
                Set<String> userSet = getCurrentSetCopy();
                Iterator<String> ite = userSet.iterator();
                while (ite.hasNext()) {
                    String jsonText = ite.next();
                    JSONObject jsonObject = new JSONObject(jsonText);
                    String fileName = jsonObject.optString("pkgName");
                    if (pkgName.equals(fileName)) {
                        data = jsonObject;
                        break;
                    }
                }
            } else {
                // If this text differs from the stored record, removeRecord's parse fallback
                // removes the record by package.
                data = uploadModel.toJson();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uploadModel != null) {
            removeModelRecord(pkgName, uploadModel, data.toString());
        } else if (data != null) {
            String userPhoneId = data.optString("userPhoneId");
            removeRecord(userPhoneId, pkgName, data.toString());
        } else {
            Log.info("OBSUploader", "handleInstallFailed json is null");
        }
    }

    //client上报安装失败
    public static void installFailed(String userPhoneId, String pkgName, String message) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("funcName", "install_failed");
            jsonObject.putOpt("pkgName", pkgName);
            jsonObject.putOpt("message", message);
            sendExtendMessage(userPhoneId, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets progress to 0 and posts success with the model's JSON to the UI handler, reaching
     * both the registered listeners and the model's own listener.
     */
    public static void handleInstallApkSuccess(UploadModel uploadModel) {
        if (uploadModel == null) {
            Log.info("OBSUploader", "handleInstallApkSuccess uploadModel is null");
            return;
        }
        uploadModel.progress = 0;
        Bundle bundle = new Bundle();
        bundle.putString("data", uploadModel.toJson().toString());
        Message msgObj = uiHandler.obtainMessage(65280, uploadModel.listener);
        msgObj.setData(bundle);
        msgObj.sendToTarget();
    }

    public static void cancelUploadRequest(String userPhoneId, String pkgName, IRequestListener listener) {
        // Target of worker message 65365.
        cancelUpload(userPhoneId, pkgName, listener);
    }

    /**
     * Removes a single uuid entry, the last one found for the package in map order; other
     * transfers of the same package stay.
     */
    public static void removeUploadModelByPkg(String userPhoneId, String pkgName) {
        Map<String, UploadModel> uploadModelMap = uploadModelMaps.get(userPhoneId);
        if (uploadModelMap != null) {
            String removeKey = null;
            for (String key : uploadModelMap.keySet()) {
                UploadModel uploadModel = uploadModelMap.get(key);
                if (uploadModel != null && uploadModel.pkgName.equals(pkgName)) {
                    removeKey = key;
                }
            }
            if (!TextUtils.isEmpty(removeKey)) {
                uploadModelMap.remove(removeKey);
            }
        }
    }

    /**
     * Uses the same key form as putUploadModel.
     */
    public static UploadModel removeUploadModel(String userPhoneId, String pkgName) {
        String findName = userPhoneId + "_" + pkgName;
        return uploadModelsByKey.remove(findName);
    }

    /**
     * Forwards progress to the device for APKs; at 100 or more a non-APK upload is finished here
     * by removing its record and posting success, while an APK waits for handleInstallApkSuccess.
     * The progress itself is then posted to the UI handler when it exists.
     */
    public static void updateProgress(float progress, UploadModel uploadModel) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("funcName", "update_progress");
            jsonObject.putOpt("userPhoneId", uploadModel.userPhoneId);
            jsonObject.putOpt("pkgName", uploadModel.pkgName);
            jsonObject.putOpt("progress", progress);
            jsonObject.putOpt("session", uploadModel.session);
            jsonObject.putOpt("filePath", uploadModel.filePath);
            jsonObject.putOpt("saveTargetDir", uploadModel.saveTargetDir);
            jsonObject.putOpt("fileMimeType", uploadModel.fileMimeType.toString());
            if (FileMimeType.APK == uploadModel.fileMimeType) {
                sendExtendMessage(uploadModel.userPhoneId, jsonObject.toString());
            }
            if (progress >= 100.0f) {
                // Without funcName and progress the object has the same keys, in the same
                // insertion order, as the record doUpload stores, so it can match that record's
                // exact text.
                jsonObject.remove("funcName");
                jsonObject.remove("progress");
                if (FileMimeType.APK != uploadModel.fileMimeType) {
                    removeModelRecord(uploadModel.pkgName, uploadModel, jsonObject.toString());
                    Bundle bundle = new Bundle();
                    bundle.putString("data", uploadModel.toJson().toString());
                    Message msgObj = uiHandler.obtainMessage(65280, uploadModel.listener);
                    msgObj.setData(bundle);
                    msgObj.sendToTarget();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uiHandler == null) {
            Log.info("OBSUploader", " UI_CALLBACK_HANDLER is null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putFloat("data", progress);
        bundle.putString("uploadModel", uploadModel.toJson().toString());
        Message msgObj = uiHandler.obtainMessage(65314, uploadModel.listener);
        msgObj.setData(bundle);
        msgObj.sendToTarget();
    }

    /**
     * Posts the upload message to the worker, takes the wake lock and starts shortcut creation for
     * APKs, connecting first when the socket is down. A failed connect reports [10000] with a null
     * listener, so only registered listeners hear it.
     */
    public static void sendModelAfterInit(String userPhoneId, UploadModel uploadModel) {
        final Runnable sendTask = () -> {
            if (wsHandler != null) {
                Message msg = wsHandler.obtainMessage();
                msg.what = 65348;
                msg.obj = uploadModel.listener;
                Bundle bundle = new Bundle();
                bundle.putString("userPhoneId", userPhoneId);
                bundle.putString("pkgName", uploadModel.pkgName);
                bundle.putString("filePath", uploadModel.filePath);
                bundle.putLong("session", uploadModel.session);
                bundle.putString("saveTargetDir", uploadModel.saveTargetDir);
                bundle.putString("fileMimeType", uploadModel.fileMimeType.toString());
                msg.setData(bundle);
                msg.sendToTarget();
            }
            // The lock times out on its own; see acquireWakeLock for the period.
            acquireWakeLock(true);
            onApkReady(userPhoneId, uploadModel.pkgName, uploadModel.filePath, uploadModel.session, uploadModel.fileMimeType);
        };

        if (!isWsClientReady(userPhoneId)) {
            Log.warn("OBSUploader", " upload ws client not ready , try to init and upload");
            Bundle bundle = new Bundle();
            bundle.putString("userPhoneId", userPhoneId);
            ObsUploader.initWs(bundle, new UploadWsClient.StatusListener() {
                @Override
                public void onReady() {
                    sendTask.run();
                }

                @Override
                public void onError(String s) {
                    postErrorToUi(uploadModel, "[10000] " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_app_failed), null);
                    Log.warn("OBSUploader", " upload ws client try init fail. submit file, ignore.");
                }
            });
        } else {
            sendTask.run();
        }
    }

    // Uploads an APK from outside to the device that is playing; the package name is read from the APK
    public static void uploadApp(String apkPath) {
        // A file that is not a readable APK gives null info and an empty package name instead of
        // an error; the null device id makes startUpload use the current request's device.
        PackageInfo info = com.cylara.utils.StreamSdkQ.StreamSdkQ().getPackageManager().getPackageArchiveInfo(apkPath, 0);
        startUpload(null, info == null ? "" : info.packageName, apkPath, "", FileMimeType.APK, true, null);
    }

    // Asks the device's launcher to drop the shortcut that createShortcut made for the package
    public static void removeIconOnly(String userPhoneId, String pkgName, String jsonText) {
        // Sends {"action":"removeShortcut","pkgName"} through sendExtendMessage, the same routing
        // as other device messages.
        try {
            JSONObject extData = new JSONObject();
            extData.put("action", "removeShortcut");
            extData.put("pkgName", pkgName);
            sendExtendMessage(userPhoneId, extData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Drops the shortcut and the package's upload record
    public static void removeIconWithData(String userPhoneId, String pkgName, String jsonText) {
        // The shortcut request goes first, then record removal, transfer model removal and saving.
        removeIconOnly(userPhoneId, pkgName, jsonText);
        removeRecord(userPhoneId, pkgName, jsonText);
    }
}
