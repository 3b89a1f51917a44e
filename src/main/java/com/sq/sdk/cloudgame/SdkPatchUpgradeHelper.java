/*
 * Checks a server for an SDK hot-fix patch, decides whether to download it, and reports hot-fix
 * trace logs. checkSdkHotFixUpdate first flushes the on-disk trace log through uploadTraceLog. It
 * then sends version and device data and, in the callback, checks channel, base SDK version and
 * fix version codes before handing a PatchTaskParam to HotFixHandler.startUpdate. uploadTraceLog
 * replays JSON lines from the file into reportSdkInstallResult, spaced 3 seconds apart on the main
 * thread, and stamps lastUploadTime. traceLogThrottled reads that stamp so its trace events go out
 * no sooner than 5 seconds after a file upload. runOnMainDelayed lazily builds the shared
 * main-looper handler used for all delayed work.
 */
package com.sq.sdk.cloudgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.os.HandlerCompat;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.trace.TraceType;
import com.sq.api.HttpResult;
import com.sq.api.core.util.JsonUtils;
import com.sq.sdk.cloudgame.bean.LastFixBean;
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.sq.sdk.cloudgame.trace.TraceHelper;
import com.sq.sdkhotfix.bean.PatchTaskParam;
import com.sq.sdkhotfix.download.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkPatchUpgradeHelper {

    /**
     * Epoch millis of the last file-based trace upload. Only uploadTraceLog sets it, and
     * traceLogThrottled reads it; the starting value of 0 lets the first throttled call send at
     * once.
     */
    public static long lastUploadTime = 0;

    /**
     * Main-looper handler, created on first use by runOnMainDelayed and reused for every later
     * post.
     */
    public static Handler handler;

    /**
     * Sends a HOTFIX trace now if more than 5000 ms have passed since lastUploadTime, or posts it
     * for the rest of that window. The lambda holds the same Bundle object, so keys added to it
     * before the delayed send are included.
     */
    public static void traceLogThrottled(final Bundle sdkBundle, final String message, final String userId) {
        long currentTime = System.currentTimeMillis();
        long timeSinceLastUpload = currentTime - lastUploadTime;

        if (timeSinceLastUpload > 5000) {
            TraceHelper.traceLog(TraceType.HOTFIX, "PatchManager", sdkBundle.getInt("code", 0), message, userId, sdkBundle);
        } else {
            // For example, if the last upload was 2000 ms ago, the trace is posted with a 3000 ms
            // delay.
            long delay = 5000 - timeSinceLastUpload;
            runOnMainDelayed(() -> TraceHelper.traceLog(TraceType.HOTFIX, "PatchManager", sdkBundle.getInt("code", 0), message, userId, sdkBundle), delay);
        }
    }

    /**
     * sdk 热更新检查
     *
     * @param context 上下文
     */
    public static void checkSdkHotFixUpdate(Context context, String channelSuffix, final String userId, String accessToken) {
        try {
            // Error state is read once, before the request, so the callback compares against this
            // snapshot.
            final boolean isHotFixError = HotFixHandler.getSpIsHotFixError();
            final String errorVersion = HotFixHandler.getSpHotFixErrorVersion();
            final int errorVersionCode = HotFixHandler.getSpHotFixErrorVersionCode();
            final Bundle sdkBundle = new Bundle();
            final String sdkFixVersion = HotFixHandler.getSdkFixVersion();
            final long sdkFixVersionCode = HotFixHandler.getSdkFixVersionCode();
            final String sdkVersion = HotFixHandler.getSdkVersion();
            final long sdkVersionCode = HotFixHandler.getSdkVersionCode();
            // With an empty suffix the channel is "shenghecpcapp"; with suffix "x" it is
            // "shenghecpcapp_x". The server's channel must match this unless the response sets the
            // global push flag.
            final String channel = TextUtils.isEmpty(channelSuffix) ? "shenghecpcapp" : "shenghecpcapp" + "_" + channelSuffix;

            // sdkBundle carries the trace fields. The callbacks later add fixApiData,
            // isHotFixError or result to it.
            sdkBundle.putString("sdkFixVersion", sdkFixVersion);
            sdkBundle.putLong("sdkFixVersionCode", sdkFixVersionCode);
            sdkBundle.putString("sdkVersion", sdkVersion);
            sdkBundle.putLong("sdkVersionCode", sdkVersionCode);
            sdkBundle.putString("channel", channel);

            // A copy is passed because uploadTraceLog writes "traceLog" into the bundle it gets.
            // Running this before the request also refreshes lastUploadTime, which delays the
            // callback's throttled traces.
            uploadTraceLog(context, new Bundle(sdkBundle));

            // Request parameters; the token and userId are sent only when non-empty.
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(accessToken)) {
                bundle.putString("accessToken", accessToken);
            }
            if (!TextUtils.isEmpty(userId)) {
                bundle.putString("userId", userId);
            }
            bundle.putString("sdkFixVersion", sdkFixVersion);
            bundle.putLong("sdkFixVersionCode", sdkFixVersionCode);
            bundle.putString("sdkVersion", sdkVersion);
            bundle.putLong("sdkVersionCode", sdkVersionCode);
            bundle.putString("channel", channel);
            bundle.putString("hotFixVersion", HotFixHandler.getVersion());
            bundle.putString("androidApi", String.valueOf(Build.VERSION.SDK_INT));
            bundle.putString("androidVersion", Build.VERSION.RELEASE);
            bundle.putString("manufacturer", Build.MANUFACTURER);
            bundle.putString("model", Build.MODEL);

            bundle.putString("clientCode", Utils.getClientCode(context));

            // the access token is kept out of the log output
            Bundle logBundle = new Bundle(bundle);
            logBundle.remove("accessToken");
            Log.d("cp-sqSdkHotfix", "checkSdkHotFixUpdate bundle: " + logBundle);

            CloudAppClient.requestSdkLatestFixVersion(bundle, new IRequestListener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        // The raw response is stored before parsing so every later trace from this
                        // check carries it.
                        sdkBundle.putString("fixApiData", data);
                        // Parsed as HttpResult wrapping a LastFixBean. A parse failure becomes
                        // null and takes the same early return as a missing bean.
                        Type type = JsonUtils.parameterizedType(HttpResult.class, LastFixBean.class);
                        Object parsed;
                        try {
                            parsed = JsonUtils.gson.fromJson(data, type);
                        } catch (Exception parseError) {
                            com.sq.base.pub.Log.error("JsonUtil", parseError.getMessage());
                            parsed = null;
                        }
                        HttpResult httpResult = (HttpResult) parsed;
                        if (httpResult == null) {
                            Log.d("cp-sqSdkHotfix", "checkSdkHotFixUpdate fail bean " + data);
                            return;
                        }
                        final LastFixBean bean = (LastFixBean) httpResult.getData();
                        if (bean == null) {
                            Log.d("cp-sqSdkHotfix", "checkSdkHotFixUpdate fail bean " + data);
                            return;
                        }

                        // A global push skips the channel check; otherwise a channel mismatch ends
                        // the check.
                        if (bean.isGlobalPushFlag()) {
                            Log.d("cp-sqSdkHotfix", "checkSdkHotFixUpdate isGlobalPushFlag = true, global update.");
                        } else if (!channel.equals(bean.getChannel())) {
                            Log.d("cp-sqSdkHotfix", "checkSdkHotFixUpdate ignore, channel is diff. this:" + channel + ", server:" + bean.getChannel());
                            return;
                        }

                        // Both the base version code and the version name must equal the server's,
                        // or no patch action is taken.
                        if (sdkVersionCode != bean.getSdkVersionCode() || !sdkVersion.equals(bean.getSdkVersion())) {
                            Log.d("cp-sqSdkHotfix", "checkSdkHotFixUpdate ignore, base sdk version is diff. sdkVersionCode: " + sdkVersionCode + " sdkVersion: " + sdkVersion);
                            return;
                        }

                        final SdkInitConfig.ConfigItem configItem = SdkInitConfig.getConfigItem();
                        // In rollback mode the server's fix version is applied even if it is lower
                        // than the local one. A new code of 0 with a local patch clears it. A
                        // matching code and name does nothing. Any other server version is
                        // downloaded.
                        if (bean.isRollbackFixVersion()) {
                            // Example: local fix code 3 and server new code 0 leads to
                            // clearUpdate. If both codes are 0, the name comparison below decides
                            // between ignoring and downloading.
                            if (bean.getNewSdkFixVersionCode() == 0 && sdkFixVersionCode != 0) {
                                HotFixHandler.clearUpdate();
                                Log.d("cp-sqSdkHotfix", "checkSdkHotFixUpdate, rollback to base version apk.");
                                SdkPatchUpgradeHelper.traceLogThrottled(sdkBundle, "clear patch, and rollback to base apk", userId);
                            } else if (sdkFixVersionCode == bean.getNewSdkFixVersionCode() && sdkFixVersion.equals(bean.getNewSdkFixVersion())) {
                                Log.d("cp-sqSdkHotfix", "checkSdkHotFixUpdate ignore, rollbackFixVersion is true. fixVersion is same with server：" + sdkFixVersion + "  " + sdkFixVersionCode);
                            } else {
                                boolean startDownload = true;
                                // A version that failed before is skipped only when both its name
                                // and code equal the server's new version. A different server
                                // version clears the stored error and proceeds.
                                if (isHotFixError) {
                                    if (errorVersion.equals(bean.getNewSdkFixVersion()) && errorVersionCode == bean.getNewSdkFixVersionCode()) {
                                        startDownload = false;
                                        String message = "checkSdkHotFixUpdate ignore, isHotFixError is true. fixVersion is same with server：" + bean.getNewSdkFixVersion() + "  " + bean.getNewSdkFixVersionCode();
                                        Log.d("cp-sqSdkHotfix", message);
                                        sdkBundle.putString("isHotFixError", "true");
                                        SdkPatchUpgradeHelper.traceLogThrottled(sdkBundle, message, userId);
                                    } else {
                                        HotFixHandler.cleanHotFixErrorSp();
                                        Log.d("cp-sqSdkHotfix", "checkSdkHotFixUpdate isHotFixError is true , error fixVersion " + errorVersion + "  " + errorVersionCode + " . fixVersion is diff with server：" + bean.getNewSdkFixVersion() + "  " + bean.getNewSdkFixVersionCode());
                                    }
                                }

                                if (startDownload) {
                                    Log.d("cp-sqSdkHotfix", "checkSdkHotFixUpdate start download patch, rollbackFixVersion is true");
                                    // Download URL, MD5 and retry count and interval from the SDK
                                    // config go to the patch task. The listener gets sdkBundle and
                                    // userId for its own traces.
                                    HotFixHandler.startUpdate(context, new PatchTaskParam(bean.getPackageUrl(), bean.getPackageMd5(), configItem.httpApiHotFixFailRetryMaxCount, configItem.httpApiHotFixFailRetryInterval), new PatchDownloadListener(sdkBundle, userId));
                                }
                            }
                        } else if (sdkFixVersionCode < bean.getNewSdkFixVersionCode()) {
                            // Without rollback, a download starts only when the server's code is
                            // strictly greater. For example, local 3 and server 4 proceeds, while
                            // server 3 falls through to the final else.
                            boolean startDownload = true;
                            if (isHotFixError) {
                                if (errorVersion.equals(bean.getNewSdkFixVersion()) && errorVersionCode == bean.getNewSdkFixVersionCode()) {
                                    startDownload = false;
                                    String message = "checkSdkHotFixUpdate ignore, isHotFixError is true. fixVersion is same with server：" + bean.getNewSdkFixVersion() + "  " + bean.getNewSdkFixVersionCode();
                                    Log.d("cp-sqSdkHotfix", message);
                                    sdkBundle.putString("isHotFixError", "true");
                                    SdkPatchUpgradeHelper.traceLogThrottled(sdkBundle, message, userId);
                                } else {
                                    HotFixHandler.cleanHotFixErrorSp();
                                    Log.d("cp-sqSdkHotfix", "checkSdkHotFixUpdate isHotFixError is true , error fixVersion " + errorVersion + "  " + errorVersionCode + " . fixVersion is diff with server：" + bean.getNewSdkFixVersion() + "  " + bean.getNewSdkFixVersionCode());
                                }
                            }
                            // Same error-version gate as the rollback branch, applied before the
                            // normal upgrade download.
                            if (startDownload) {
                                Log.d("cp-sqSdkHotfix", "checkSdkHotFixUpdate start download patch, rollbackFixVersion is false");
                                HotFixHandler.startUpdate(context, new PatchTaskParam(bean.getPackageUrl(), bean.getPackageMd5(), configItem.httpApiHotFixFailRetryMaxCount, configItem.httpApiHotFixFailRetryInterval), new PatchDownloadListener(sdkBundle, userId));
                            }
                        } else {
                            // Local fix code is equal to or higher than the server's, so nothing
                            // is done.
                            Log.d("cp-sqSdkHotfix", "checkSdkHotFixUpdate ignore, sdkFixVersionCode >= server newSdkFixVersionCode. this:" + sdkFixVersionCode + ", server:" + bean.getNewSdkFixVersionCode());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    // Request failures are recorded under "result" and traced through the
                    // throttle.
                    Log.e("cp-sqSdkHotfix", "get sdk fix version onError " + error);
                    sdkBundle.putString("result", "server api error: " + error);
                    SdkPatchUpgradeHelper.traceLogThrottled(sdkBundle, ("server api error: " + error), userId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 热更新日志 上报（临时文件部分）
     */
    public static void uploadTraceLog(Context context, Bundle sdkBundle) {
        // Aliases the caller's bundle, so the "traceLog" key added below lands in that object.
        Bundle uploadBundle = sdkBundle;
        // Log file path is files/libUnionCloud/hotFixTraceLog.log under app storage; the directory
        // is created if absent.
        File traceFileDir = new File(context.getFilesDir().getAbsolutePath() + "/libUnionCloud");
        if (!traceFileDir.exists()) {
            traceFileDir.mkdirs();
        }
        final File traceFile = new File(traceFileDir, "hotFixTraceLog.log");

        try {
            // A missing file returns early, so nothing is deleted and lastUploadTime keeps its old
            // value.
            if (!traceFile.exists()) {
                Log.d("cp-sqSdkHotfix", "uploadInitFileTempTraceLog file not exist");
                return;
            }
            // The whole file is read in 8 KB chunks. An IOException leaves data null, which is
            // then handled as an empty file.
            InputStream fis = new FileInputStream(traceFile);
            byte[] data = null;
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] cache = new byte[8192];
                int len = 0;
                while ((len = fis.read(cache)) != -1) {
                    byteArrayOutputStream.write(cache, 0, len);
                }
                fis.close();
                data = byteArrayOutputStream.toByteArray();
            } catch (IOException e) {
            }

            // Decoded with the platform default charset.
            String fileContent = data == null ? null : new String(data);
            // An empty file also returns before the delete and the timestamp update.
            if (TextUtils.isEmpty(fileContent)) {
                Log.d("cp-sqSdkHotfix", "uploadInitFileTempTraceLog file is empty");
                return;
            }

            String userId = "";
            String message = "";
            int code = 0;
            String[] lineContents = fileContent.split("\n");
            if (lineContents.length > 0) {
                String jsonStr = "{}";
                for (int i = 0; i < lineContents.length; i++) {
                    String lineContent = lineContents[i];
                    if (!TextUtils.isEmpty(lineContent)) {
                        final String finalLineContent = lineContent.trim();
                        if (finalLineContent.startsWith("{") && finalLineContent.endsWith("}")) {
                            if (i > 0) {
                                int finalI = i;
                                runOnMainDelayed(() -> reportSdkInstallResult(context, finalLineContent), 3000L * finalI);
                            } else {
                                reportSdkInstallResult(context, finalLineContent);
                            }
                            // jsonStr ends up as the last record line. Its message, userId and
                            // code label the whole upload, and "{}" yields empty strings and code
                            // 0 when no record exists.
                            jsonStr = finalLineContent;
                        }
                    }
                }
                // A malformed last record leaves message, userId and code at their defaults.
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    message = jsonObject.optString("message");
                    userId = jsonObject.optString("userId");
                    code = jsonObject.optInt("code", 0);
                } catch (JSONException e) {
                }
            }

            // The full file text is attached, not only the parsed fields.
            uploadBundle.putString("traceLog", fileContent);
            TraceHelper.traceLog(TraceType.HOTFIX, "SdkApi", code, message, userId, uploadBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after a successful upload or a caught exception, but not after the early
        // returns. Records already posted with a delay still run after the file is gone.
        FileUtils.delete(traceFile);

        lastUploadTime = System.currentTimeMillis();
    }

    /**
     * Expects an object holding a non-empty "reportSdkInstallResult" object; anything else returns
     * quietly.
     */
    public static void reportSdkInstallResult(Context context, String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            JSONObject excResult = new JSONObject(jsonStr);
            JSONObject jsonObject = excResult.optJSONObject("reportSdkInstallResult");
            if (jsonObject == null || jsonObject.length() == 0) {
                return;
            }
            // recordId is the dedup key. A record is marked as reported only in onSuccess, so a
            // failed send is tried again the next time the file is replayed.
            final String recordId = jsonObject.optString("recordId");

            if (SpConst.isInstallFixReported(context, recordId)) {
                return;
            }
            final JSONObject finalJsonObject = jsonObject;
            Bundle bundle = new Bundle();
            // Each field is copied into the Bundle by its runtime type. Values of any other type
            // are dropped unless they are Serializable.
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.opt(key);
                if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof Serializable) {
                    bundle.putSerializable(key, (Serializable) value);
                }
            }
            CloudAppClient.requestReportSdkInstallFixResult(bundle, new IRequestListener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        // The stored set is copied before adding to it, because a set returned by
                        // SharedPreferences.getStringSet must not be modified in place.
                        SharedPreferences sp = SpConst.getSharedPrefs(context);
                        Set<String> cacheSet = sp.getStringSet("sq_sdk_install_fix_report_records", null);
                        Set<String> cacheSet2 = cacheSet == null ? new HashSet<>() : new HashSet<>(cacheSet);
                        cacheSet2.add(recordId);
                        sp.edit().putStringSet("sq_sdk_install_fix_report_records", cacheSet2).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("cp-sqSdkHotfix", "reportSdkInstallResult：" + finalJsonObject);
                }

                @Override
                public void onError(String error) {
                    // Failures are only logged; the record stays unmarked.
                    Log.d("cp-sqSdkHotfix", "reportSdkInstallResult onError：" + error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null runnables are ignored. Every delayed post in this class goes through the one shared
     * handler.
     */
    public static void runOnMainDelayed(final Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        if (handler == null) {
            try {
                // An async main-looper handler is preferred; if creating it throws, a plain
                // Handler on the main looper is used.
                handler = HandlerCompat.createAsync(Looper.getMainLooper());
            } catch (Exception e) {
                e.printStackTrace();
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.postDelayed(runnable, delayMillis);
    }
}
