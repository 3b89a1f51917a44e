package com.zallevan.client.utils.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zallevan.client.trace.WsUploadTracer;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.trace.TraceReporter;
import com.zallevan.client.utils.PackageInstallMessageUtils;
import com.zallevan.client.utils.ScreenMonitor;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.transport.WsTransport;
import com.cylara.lfts.Lfts;
import com.cylara.utils.Log;
import com.galravex.telribex.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传APP文件和安装APP 使用下面这个client上传
 */
public class UploadWsClient extends WsTransport {

    public static Map<String, Boolean> oldCertMap;
    public String userPhoneId;
    public boolean reconnectEnabled = true;

    public int maxRetryCount = SdkInitConfig.getConfigItem().uploadRetryCount;

    public long retryDelay = SdkInitConfig.getConfigItem().uploadRetryDelayed;
    public int reopenCount = 0;

    public Runnable reconnectTask;

    public boolean reconnectPending = false;

    public interface StatusListener {
        void onReady();

        void onError(String error);
    }

    public StatusListener listener;

    public Handler handler;

    public UploadWsClient(String address, String userPhoneId, Handler handler, StatusListener listener) {

        super(address);

        this.userPhoneId = userPhoneId;

        this.listener = listener;

        if (handler != null) {
            this.handler = handler;
        } else {
            this.handler = new Handler(Looper.getMainLooper());
        }
    }

    private void reconnect() {

        if (!reconnectEnabled) {
            Log.info("UploadWsClient", "reSetup need not");
            reconnectPending = false;
            return;
        }

        if (UploadWsClient.this.client != null) {

            try {
                UploadWsClient.this.client.close();
            } catch (Exception e) {
                Log.error("UploadWsClient", "client.close() " + e.getMessage());
            } finally {
                UploadWsClient.this.client = null;
            }
        }

        setup(wsAddress);

        reconnectPending = false;
    }

    public void scheduleReconnect() {

        if (reconnectPending) {
            handler.removeCallbacks(reconnectTask);
        }

        reconnectPending = true;

        reconnectTask = () -> reconnect();

        handler.postDelayed(reconnectTask, retryDelay);
    }

    public String wsAddress;


    public boolean queryCloudStorage(String pkgName) {


        try {

            if (TextUtils.isEmpty(pkgName)) {
                return false;
            }

            JSONObject json = new JSONObject();

            json.put("action", "queryStorage");
            json.put("userPhoneId", userPhoneId);

            json.put("pkgName", pkgName);

            Log.info("UploadWsClient", "queryCloudStorage on Upload socket isConnected " + isConnected() + " json: " + json.toString());

            if (isConnected()) {
                send(json.toString());
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    public void sendExtendMessage(String action) {

        try {

            JSONObject userData = new JSONObject();
            userData.putOpt("action", "_sdk2cloudapp");
            userData.putOpt("message", action);

            JSONObject json = new JSONObject();
            json.putOpt("action", "extend_message");

            if (!TextUtils.isEmpty(userPhoneId)) {
                json.putOpt("boxid", userPhoneId);
            }

            json.putOpt("data", userData);

            send(json.toString());

            Log.info("UploadWsClient", "sendExtendMessage on uploadWsClient socket " + json.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean setup(String address) {

        this.wsAddress = address;

        openTLS();

        Map<String, String> headers = new HashMap<>();

        String token = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 10);

        headers.put("token", token);

        headers.put("t", System.currentTimeMillis() + "");

        headers.put("sign", com.cylara.utils.StreamSdkW.hash("" + headers.get("t") + "&" + headers.get("token") + "&YOUR_SIGN_SALT"));

        if (!TextUtils.isEmpty(address)) {
            String url = String.format("wss://%s/setup/lfts", address);

            connect(url, headers);
            Log.info("UploadWsClient", "wsclient open go ");
            return true;
        }

        Log.info("UploadWsClient", "wsclient open  wsAddress is null");
        return false;

    }

    private void openTLS() {

        try {

            boolean useOldCert = useOldCert(userPhoneId);

            Log.info("UploadWsClient", "== openTLS == useOldCert:" +
                    "" + useOldCert);

            setKeyStore(JniNative.StreamSdkQ(useOldCert), "keypassword");

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    public static boolean useOldCert(String userPhoneId) {

        if (oldCertMap == null) {
            return false;
        }

        Boolean oldCert = oldCertMap.get(userPhoneId);

        if (oldCert == null) {
            return false;
        }

        return oldCert;

    }

    public static String getUserPhoneId(UploadWsClient client) {
        return client.userPhoneId;
    }

    public static void putOldCert(String userPhoneId, boolean useOldCert) {
        if (oldCertMap == null) {
            oldCertMap = new HashMap<>();
        }

        oldCertMap.put(userPhoneId, useOldCert);

    }

    public static void clearOldCertMap() {
        if (oldCertMap == null) {
            return;
        }

        oldCertMap.clear();
        oldCertMap = null;
    }

    @Override
    public void handleBinary(ByteBuffer byteBuffer) {

        try {
            byteBuffer.order(ByteOrder.BIG_ENDIAN);

            short actionType = byteBuffer.getShort(0);

            if (Lfts.isAckType(actionType)) {

                ObsUploader.lftsClients.get(userPhoneId).onReceive(byteBuffer);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleOpen() {


        Log.info("UploadWsClient", "onKnockImpl ");

        reopenCount = 0;

        Lfts client = new Lfts(com.cylara.utils.StreamSdkQ.StreamSdkQ(), null, 1000L, SdkInitConfig.getConfigItem().uploadFileTimeoutPeriod) {

            @Override
            public boolean send(final ByteBuffer byteBuffer) {
                try {
                    WsTransport client = ObsUploader.wsClients.get(getUserPhoneId(UploadWsClient.this));
                    if (client != null) {
                        client.send(byteBuffer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onFinished(String fileName, String filePath, String cloudDirFile) {
                super.onFinished(fileName, filePath, cloudDirFile);

                try {
                    UploadModel uploadModel =
                            ObsUploader.getUploadModelMap(getUserPhoneId(UploadWsClient.this)).get(fileName);

                    if (uploadModel != null) {
                        ObsUploader.updateProgress(100, uploadModel);
                    }

                    Bundle info = new Bundle();
                    info.putAll(PlayerLauncher.getInstance().getRequestBundle());
                    String pkgName = uploadModel == null ? filePath : uploadModel.pkgName;
                    info.putString("pkgName", pkgName);
                    WsUploadTracer.getInstance().markWsUpload(info,
                            info.getString("pkgName"), 0,
                            "success", cloudDirFile);
                    Log.info("UploadWsClient", "onSuccess: " + fileName + ", " + filePath + ", " + cloudDirFile + "," + ObsUploader.getUploadSet(getUserPhoneId(UploadWsClient.this)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String fileName, String filePath, long cloudErrorCode, String cloudErrorMsg, Exception exception) {
                super.onError(fileName, filePath, cloudErrorCode, cloudErrorMsg, exception);
                Log.info("UploadWsClient", "onFailure: " + fileName + ", " + filePath + ", " + cloudErrorCode + ", " + exception);
                try {
                    UploadModel uploadModel = ObsUploader.getUploadModelMap(getUserPhoneId(UploadWsClient.this)).get(fileName);

                    if (uploadModel != null) {
                        String error = "[10001] " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_app_failed);
                        if (PackageInstallMessageUtils.isSpaceNotEnough(exception.getMessage())) {

                            error =
                                    "[10001] " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_space_not_enough)
                                            + "，" + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_app_failed);
                        }
                        ObsUploader.postErrorToUi(uploadModel, error, uploadModel.listener);
                        ObsUploader.onUploadFailed(uploadModel.userPhoneId, uploadModel.pkgName, error);

                        Bundle info = new Bundle();
                        info.putAll(PlayerLauncher.getInstance().getRequestBundle());
                        info.putString("pkgName", uploadModel.pkgName);
                        WsUploadTracer.getInstance().markWsUpload(info,
                                info.getString("pkgName"), 10001,
                                "onFailure :: " + exception.getMessage(), uploadModel.toString());

                        ObsUploader.removeModelRecord(uploadModel.pkgName, uploadModel, uploadModel.toJson().toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(String fileName, String filePath, float progress, float upSize) {
                super.onProgress(fileName, filePath, progress, upSize);


                try {
                    UploadModel uploadModel =
                            ObsUploader.getUploadModelMap(getUserPhoneId(UploadWsClient.this)).get(fileName);

                    if (uploadModel != null) {
                        uploadModel.speed = new BigDecimal(upSize / 8).setScale(2, RoundingMode.HALF_UP).floatValue();
                        ObsUploader.updateProgress(progress * 100, uploadModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ObsUploader.lftsClients.put(userPhoneId, client);

        if (listener != null) {
            listener.onReady();
        }

    }

    private boolean isScreenOnRecently() {

        boolean isScreenOn = ScreenMonitor.getInstance().isScreenOn();

        long lastScreenOnTime = ScreenMonitor.getInstance().getScreenOnTime();

        long currMills = System.currentTimeMillis();

        Log.debug("UploadWsClient", "isScreenOn " + isScreenOn + " lastScreenOnTime:" + lastScreenOnTime + " currMills:" + currMills);

        return isScreenOn && (currMills - lastScreenOnTime) < 1000;

    }

    @Override
    public void handleClose(int code, String reason) {

        super.handleClose(code, reason);

        Log.info("UploadWsClient", " ===onCloseImpl=== " + code + ", reason " + reason + ", usePhoneId " + userPhoneId);

        Lfts client = ObsUploader.lftsClients.get(userPhoneId);

        if (client != null) {
            client.stopAll();
        }

        retryDelay = SdkInitConfig.getConfigItem().uploadRetryDelayed <= 1000 ? 1100 : SdkInitConfig.getConfigItem().uploadRetryDelayed;

        if (reconnectEnabled) {

            if (isScreenOnRecently()) {

                Log.info("UploadWsClient", "Reopen from screen off");

                scheduleReconnect();

            } else {

                retryReopen(code, reason);

            }

        } else {

            Log.info("UploadWsClient", "onConnectFailed no Reopen");

            if (listener != null) {
                listener.onError(code + ":" + reason);
            }
        }

    }

    private void retryReopen(int code, String reason) {

        maxRetryCount = SdkInitConfig.getConfigItem().uploadRetryCount;

        reopenCount++;

        Log.info("UploadWsClient", "Reopen " + reopenCount + " / " + maxRetryCount + " Delayed " + retryDelay + "ms userPhoneId " + userPhoneId);

        if (reopenCount <= maxRetryCount) {

            scheduleReconnect();

        } else {

            Log.info("UploadWsClient", "onConnectFailed " + reopenCount + " / " + maxRetryCount);

            if (listener != null) {
                listener.onError(code + ":" + reason);
            }
        }
    }

    @Override
    public void handleMessage(JSONObject json) {

        super.handleMessage(json);

        Log.info("UploadWsClient", " onMessageImpl = " + json);

        try {

            String action = json.optString("action");

            switch (action) {
                case "installApk": {

                    String result = json.optString("result");

                    String pkgName = json.optString("pkgName");

                    JSONObject info = new JSONObject();

                    UploadModel uploadModel =
                            ObsUploader.findUploadModel(userPhoneId, pkgName);

                    if ("success".equals(result)) {
                        try {
                            if (uploadModel != null) {
                                info = uploadModel.toJson();
                            } else {
                                Iterable<String> successInstallPkg = ObsUploader.getUploadSet(userPhoneId);
                                for (String pkg : successInstallPkg) {
                                    JSONObject data = new JSONObject(pkg);
                                    String txt = data.optString("pkgName");
                                    if (pkgName.equals(txt)) {
                                        info = data;
                                        break;
                                    }
                                }
                            }
                            ObsUploader.removeModelRecord(pkgName, uploadModel,
                                    info.toString());
                            deleteCloudCacheFile(json);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ObsUploader.handleInstallApkSuccess(uploadModel);
                        ObsUploader.removeUploadModelByPkg(userPhoneId, pkgName);

                    } else if ("rejected".equals(result)) {
                        String error = com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_install_app_failed);

                        ObsUploader.handleInstallFailed(error, pkgName, info, uploadModel);

                    } else if ("fail".equals(result)) {

                        String error = json.optString("stderr");
                        if (TextUtils.isEmpty(error)) {
                            error = json.optString("stdout");
                        }

                        String appInstallFailed = com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_install_app_fail);

                        String installFailedCode = PackageInstallMessageUtils.getInstallFailedCode(error);

                        if (!TextUtils.isEmpty(installFailedCode)) {
                            appInstallFailed = appInstallFailed + installFailedCode;
                        }

                        Log.info("UploadWsClient", String.format(" handleInstallFailed  , stdout is %s  , stderr is %s ", json.optString("stdout"), error));

                        if (PackageInstallMessageUtils.needDeleteCacheFile(installFailedCode)) {
                            Log.info("UploadWsClient", String.format(" deleteCloudCacheFile  , installFailedCode is %s  , root is %s ", installFailedCode, json));
                            deleteCloudCacheFile(json);
                        }

                        ObsUploader.handleInstallFailed(appInstallFailed, pkgName, info, uploadModel);
                    }

                    if (uploadModel != null) {
                        ObsUploader.removeModelRecord(pkgName, uploadModel,
                                uploadModel.toJson().toString());
                    }

                    ObsUploader.setInstalling(false);
                }
                break;

                case "queryStorage": {
                    String pkgName = json.optString("pkgName");

                    JSONObject data = json.optJSONObject("data");

                    UploadModel uploadModel = ObsUploader.findUploadModel(userPhoneId, pkgName);

                    if (uploadModel == null) {
                        uploadModel = ObsUploader.uploadModelsByKey.get(userPhoneId + "_" + pkgName);
                    }

                    if (uploadModel == null) {

                        Log.error("UploadWsClient", "get upload Model error");

                        ObsUploader.handleInstallFailed("[10005] " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_app_failed), pkgName, null, null);
                        return;
                    }

                    if (data != null) {

                        long totalStorage = data.optLong("total_storage", -1);
                        long avail = data.optLong("avail_storage", -1);

                        String availUnit;

                        if (avail < 1024 * 1024) {
                            availUnit = String.format("%.2fKB", avail / 1024.0);
                        } else {
                            availUnit = String.format("%.2fMB", avail / 1024.0 / 1024);
                        }

                        Log.info("UploadWsClient", "queryStorage total = " + String.format("%.2f", totalStorage / 1024.0 / 1024) + "MB, avail = " + availUnit);


                        if (avail != -1) {

                            Log.info("UploadWsClient", "queryStorage uploadModel1 = " + uploadModel);

                            File file = new File(uploadModel.filePath);
                            if (file.exists()) {

                                double currSize = file.length()
                                        * (uploadModel.fileMimeType == FileMimeType.APK ? SdkInitConfig.getConfigItem().uploadApkSizeRatio : SdkInitConfig.getConfigItem().uploadFileSizeRatio);

                                if (currSize > avail || avail < SdkInitConfig.getConfigItem().uploadMinimumAvailableStorage) {

                                    String tips = String.format(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_install_app_failed_space_not_enough), availUnit);

                                    String error = "[10001] " + tips;

                                    ObsUploader.handleInstallFailed(error, pkgName, null, uploadModel);

                                    ObsUploader.removeListener(userPhoneId, pkgName, uploadModel.listener);//移除listener


                                    Bundle info = new Bundle();
                                    info.putAll(PlayerLauncher.getInstance().getRequestBundle());
                                    info.putString("pkgName", uploadModel.pkgName);
                                    info.putLong("avail", avail);
                                    info.putLong("fileSize", file.length());
                                    WsUploadTracer.getInstance().markWsUpload(info,
                                            info.getString("pkgName"), 10001,
                                            error, uploadModel.toString());

                                } else {
                                    ObsUploader.sendModelAfterInit(userPhoneId, uploadModel);//上传app

                                }

                            } else {
                                //找不到文件

                                String fileNotFound = "[10005] " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_app_failed);
                                ObsUploader.handleInstallFailed(fileNotFound, pkgName, null, uploadModel);
                            }

                        } else {
                            Log.error("UploadWsClient", "queryStorage avail is -1");

                            ObsUploader.sendModelAfterInit(userPhoneId, uploadModel);
                        }
                    } else {
                        Log.error("UploadWsClient", "queryStorage dataJson is null");

                        ObsUploader.sendModelAfterInit(userPhoneId, uploadModel);
                    }

                }
                break;

                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void deleteCloudCacheFile(JSONObject json) throws JSONException {

        if (json == null) {
            return;
        }

        String filename = json.getString("filename");

        JSONObject deleteFile = new JSONObject();
        deleteFile.put("action", "deleteFile");
        deleteFile.put("filename", filename);

        Log.info("UploadWsClient", "deleteCloudCacheFile " + deleteFile.toString());

        send(deleteFile.toString());

    }

    @Override
    public void handleError(Exception exception) {
        super.handleError(exception);
        if (exception instanceof SSLHandshakeException) {
            if (exception.getMessage().contains("CertPathValidatorException")) {

                boolean useOldCert = !useOldCert(userPhoneId);

                putOldCert(userPhoneId, useOldCert);

                reconnectEnabled = true;
            }
        }
    }
}
