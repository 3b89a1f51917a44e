/*
 * Drives the HTTP side of a cloud streaming session: each instance holds one session Bundle, while
 * env, projectId, memberId and accessUrl are static and shared by every instance. A session
 * normally runs start, then optional token renewal in getAuthToken, then either the queue calls or
 * autoStream, which may poll getAsyncAutoStreamResult and ends in parseStreamingResult; that polls
 * getBackupSate, calls openStreaming, fetches codec and profile data and writes connection details
 * into the Bundle through assembleStreamBundle. Every request URL is getHost output plus an API
 * path resource, and bodies are either a signed form string from buildParams or plain JSON, chosen
 * by CloudAppClientInternal.Flags.USE_CLIENT_TOKEN. Most responses go through checkHttpResult,
 * which turns any non-success into an AcsPlayerException, and several callers retry chosen codes
 * up to a count of 3. Subclasses supply recycle.
 */
package com.zallevan.client.request;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.core.app.ActivityCompat;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppEnv;
import com.zallevan.client.config.LanguageConfig;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.launch.PortsHelper;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.trace.TraceReporter;
import com.zallevan.client.queue.AcsQueue;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.trace.TraceConfig;
import com.zallevan.client.utils.DomainHelper;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.UrlUtils;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.AppSdk;
import com.cylara.acsdk.adapter.AcsAdapter;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.https.HttpHelper;
import com.cylara.utils.Log;
import com.galravex.telribex.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Http 请求基类
 */
public abstract class IRequest {

    /**
     * Static, so every instance shares it; when non-empty, getHost puts it between the base
     * address and the suffix, followed by a slash: base B, projectId p1 and suffix s give Bp1/s.
     */
    public static String projectId = null;
    /**
     * Static and shared. setEnv overwrites it whenever the environment changes, getMemId and
     * queryConfigInfo fill it only while it is empty, and assembleStreamBundle replaces it with a
     * non-empty memberId from the stream response, so its value depends on which of these ran
     * last.
     */
    public static String memberId = null;

    /**
     * Set on entry to the one-argument autoStream and read by parseStreamingResult to log how long
     * the launch took. Retries through autoStream(ctx, api, count + 1) keep the first start time,
     * while paths that call autoStream(ctx) again, such as restartAfterBusy or the retry in
     * getAsyncAutoStreamResult, restart the clock.
     */
    public long autoStreamStartMs = 0;
    /**
     * Static default; getHost, getPoolApplicationId and queryConfigInfo all reset a null value to
     * PRO_CLUSTER before reading it, so a null never reaches getValue in those methods.
     */
    public static CloudAppEnv env = CloudAppEnv.PRO_CLUSTER;
    /**
     * Final, so the reference never changes; putBundle and getUserPhoneIP replace its contents
     * instead. Headers, signatures and most request parameters are read from it, and the launch
     * steps write results back into it (queueToken, location, roomSession, address, useHEVC,
     * obsInfoUrl and others), so it is both the input and the output of a session.
     */
    public final Bundle sessionBundle = new Bundle();

    public static void setProjectId(String projectId) {
        IRequest.projectId = projectId;
    }

    public static void setEnv(CloudAppEnv newEnv) {
        // memberId is reassigned only on a real change of environment, so calling setEnv again
        // with the current value keeps a memberId set earlier by setMemberId or by a stream
        // response. LOCAL, PRO and every other environment each get their own fixed value.
        if (env != newEnv) {
            android.util.Log.i("IRequest", " setEnv = " + newEnv.getValue() + ", update memberId");
            if (newEnv == CloudAppEnv.LOCAL) {
                memberId = "11";
            } else if (newEnv == CloudAppEnv.PRO) {
                //线上memberId
                memberId = "415";
            } else {
                //含测试服
                memberId = "159";
            }
        }
        // The assignment happens whether or not the environment changed.
        env = newEnv;
    }

    public static CloudAppEnv getEnv() {
        return env;
    }

    public Bundle getBundle() {
        return sessionBundle;
    }

    public void putBundle(@NonNull Bundle outer) {
        // A Bundle without userId is only logged; the copy still goes ahead, and signatures built
        // from it will carry the text null in place of the user id.
        if (!outer.containsKey("userId")) {
            Log.error("IRequest", "  not has userId ");
        }
        // The identity check matters: clearing sessionBundle and then copying from the same object
        // would leave it empty. When outer is distinct, its entries fully replace the old ones, so
        // keys written by an earlier session do not survive.
        if (outer != this.sessionBundle) {
            sessionBundle.clear();
            sessionBundle.putAll(outer);

            final String secretKey = sessionBundle.getString("secretKey");
            Log.info("IRequest", String.format(" bundle is %s , secretKey is %s ", outer.keySet(),
                    TextUtils.isEmpty(secretKey) ? "" : "******"));
            // The new secretKey, possibly null, is handed to Utils.setSecretKey on each
            // replacement; the log line shows only whether a key is present.
            Utils.setSecretKey(secretKey);
        }
    }

    /**
     * Copies every Bundle entry into request.params as text, skipping secretKey, ACCESS_TOKEN,
     * accessToken and any key starting with rtsa, so those values reach the server only through
     * headers or the signature. Example: {pkgName: "a", accessToken: "x", rtsaMode: 1, hangUpTime:
     * 30} yields params pkgName=a and hangUpTime=30.
     */
    public void parseBundleRequestParams(Bundle bundle, HttpHelper.RequestConfig request) {
        String secretKey = "secretKey";
        String ACCESS_TOKEN = "ACCESS_TOKEN";
        String accessToken = "accessToken";
        String prefix = "rtsa";
        for (String key : bundle.keySet()) {
            if (secretKey.equals(key)
                    || ACCESS_TOKEN.equals(key)
                    || accessToken.equals(key)
                    || key.startsWith(prefix)) {
                continue;
            }
            // String.valueOf turns a null Bundle value into the four-letter text null and an int
            // 30 into "30"; a key already present in params is overwritten by the Bundle value.
            final String value = String.valueOf(bundle.get(key));
            request.params.put(key, value);
        }
    }

    /**
     * Lazily fills the shared memberId from the current environment only when it is empty, then
     * returns it; a value set by setMemberId or setEnv is returned unchanged.
     */
    public String getMemId() {
        try {
            if (TextUtils.isEmpty(memberId)) {
                if (env == CloudAppEnv.LOCAL) {
                    memberId = "11";
                } else if (env == CloudAppEnv.PRO) {
                    //线上memberId
                    memberId = "415";
                } else {
                    //含测试服
                    memberId = "159";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.info("IRequest", "getMemId " + memberId);
        return memberId;
    }

    public void setMemberId(String memberId) {
        IRequest.memberId = memberId;
    }

    /**
     * Reads one fixed resource regardless of env; env appears only in the log line.
     */
    public static String getGrayApplicationId(Context ctx) {
        String value = ctx.getString(R.string.access_app_gray);
        Log.info("IRequest", String.format("getGrayApplicationId env is %s , application id  is %s", env.toString(), value));
        return value;
    }

    /**
     * Looks up the string resource named access_app_ plus env.getValue(), falling back to
     * access_app_pro_cluster when Utils.getStringResId reports id 0, and passes that string as the
     * suffix to the two-argument getHost. For an env whose value is test, the resource
     * access_app_test is tried first.
     */
    public static String getHost(Context ctx) {
        if (env == null) {
            env = CloudAppEnv.PRO_CLUSTER;
        }
        final String name = "access_app_" + env.getValue();
        int id = Utils.getStringResId(ctx, name);
        if (id == 0) {
            id = R.string.access_app_pro_cluster;
        }
        return getHost(ctx, ctx.getString(id));
    }

    /** The SQC access host (a setting): when set, it stands for the resources' access_url_<env>. */
    public static String accessUrl;

    /**
     * Builds base + suffix, or base + projectId + "/" + suffix when projectId is set. The base is
     * accessUrl when non-empty, otherwise the access_url_<env> resource with the pro_cluster
     * fallback, and DomainHelper may then swap it for another domain. No separator is added
     * between the base and the rest, so the base has to end with one.
     */
    public static String getHost(Context ctx, String suffix) {

        if (env == null) {
            env = CloudAppEnv.PRO_CLUSTER;
        }
        final String name = "access_url_" + env.getValue();
        int id = Utils.getStringResId(ctx, name);
        if (id == 0) {
            id = R.string.access_url_pro_cluster;
        }
        String value = TextUtils.isEmpty(accessUrl) ? ctx.getString(id) : accessUrl;

        // Only a non-empty result from DomainHelper replaces the base; an empty one keeps the
        // resource or accessUrl value.
        String checkResourceDomain = DomainHelper.getAvailableDomain(env, value);
        if (TextUtils.isEmpty(checkResourceDomain)) {
            Log.info("IRequest", " getAvailableDomain is empty , use default resource domain");
        } else {
            value = checkResourceDomain;
        }

        String host = value + suffix;
        if (!TextUtils.isEmpty(projectId)) {
            host = value + projectId + "/" + suffix;
        }

        // 灰度测试时在域名后加上灰度应用ID
        boolean gray = CloudAppClient.sServerGrayTest;
        // Gray routing applies only when CloudAppClient.sServerGrayTest is on and the assembled
        // address contains one of the two API path fragments; other addresses are returned
        // untouched even in gray mode.
        if (gray && (host.contains("fastcloud-api/") || host.contains("fastcloud-pool-api/"))) {
            Log.info("IRequest", " sServerGrayTest  ture for gray evn modify host ");

            URI oldUri;
            try {
                oldUri = new URI(host);
                String oldHost = oldUri.getHost();
                final String grayApplicationId = getGrayApplicationId(ctx);
                // The gray application id is inserted right after the host name, so host h with
                // gray id G becomes h/G followed by the original path. String.replace changes
                // every occurrence of the host text in the address, not only the first.
                host = host.replace(oldHost, oldHost + "/" + grayApplicationId);
            } catch (URISyntaxException e) {
                // A malformed address is rethrown as an unchecked RuntimeException, so callers of
                // getHost do not see a checked exception.
                throw new RuntimeException(e);
            }
        }

        Log.info("IRequest", String.format("getHost env is %s , host is %s", env.toString(), host));

        return host;
    }

    @SneakyThrows
    public static String downloadStringFile(String address) {

        // Plain GET with 5-second connect and read timeouts. Failures while connecting or opening
        // the stream propagate through @SneakyThrows without being declared, while a failure
        // during reading is swallowed and yields an empty string.
        URL url = new URL(address);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();//打开连接
        connection.setReadTimeout(5000);//设置读取超时为5秒
        connection.setConnectTimeout(5000);//设置连接网络超时为5秒
        connection.setRequestMethod("GET");//设置本次http请求所使用的方式，这里选择get
        connection.connect();
        InputStream is = connection.getInputStream();
        String result;
        try {
            result = readStream(is);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    @SneakyThrows
    public static String readStream(InputStream stream) {

        // Joins all lines with no separator, so a body of a, newline, b comes back as ab; line
        // breaks are lost. The three closes are each wrapped separately so one failure does not
        // skip the others.
        String result = "";
        InputStreamReader inputStreamReader = new InputStreamReader(stream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            inputStreamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @SneakyThrows
    public static JSONObject postJson(String address, JSONObject paramsObj) {
        // Sends the JSON object as a UTF-8 body with 20-second timeouts and returns a new
        // JSONObject holding the HTTP status under code and the raw response text under data; the
        // response body is never parsed as JSON here.
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.connect();
        OutputStream outputStream = conn.getOutputStream();
        outputStream.write(paramsObj.toString().getBytes("UTF-8"));
        outputStream.flush();
        outputStream.close();
        int responseCode = conn.getResponseCode();
        Log.info("IRequest", "postJson responseCode is " + responseCode);
        InputStream inputStream;
        try {
            inputStream = conn.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
            inputStream = null;
        }
        // 正常流读取失败时改读错误流
        InputStream stream = inputStream == null ? conn.getErrorStream() : inputStream;
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String result = "";
        String line;
        while ((line = reader.readLine()) != null) {
            result += line;
        }
        reader.close();
        JSONObject response = new JSONObject();
        response.putOpt("code", responseCode);
        response.putOpt("data", result);
        conn.disconnect();
        return response;
    }

    public void printRequest(HttpHelper.RequestConfig request) {
        // Logs the target address, headers and params; null headers or params print as the word
        // null instead of throwing.
        Log.info(
                "IRequest",
                String.format(
                        " url is %s , header is %s ,  params is %s ",
                        request.url,
                        request.headers == null ? "null" : request.headers.toString(),
                        request.params == null ? "null" : request.params.toString())
        );
    }

    /**
     * 移除无用字段，不能直接透传客户的所有参数
     */
    public void removeExcessKeys(@NonNull Bundle bundle) {
        // Removes the listed keys in place from the given Bundle. Several are values this class
        // writes itself during a launch: address, aport, atype, deviceId, buildDevice, memberId
        // and roomSession in assembleStreamBundle, useHEVC and obsInfoUrl in parseStreamingResult,
        // queueToken in the queue calls and originalAccessToken before token renewal.
        bundle.remove("address");
        bundle.remove("aport");
        bundle.remove("deviceId");
        bundle.remove("customize");
        bundle.remove("useQueue");
        bundle.remove("pkgs");
        bundle.remove("useHEVC");
        bundle.remove("atype");
        bundle.remove("roomSession");
        bundle.remove("memberId");
        bundle.remove("buildDevice");
        bundle.remove("method");
        bundle.remove("fastLaunch");
        bundle.remove("queueToken");
        bundle.remove("show_menu");
        bundle.remove("workmode");
        bundle.remove("userPriority");
        bundle.remove("clientGroupCode");
        bundle.remove("assign_device");
        bundle.remove("originalAccessToken");
        bundle.remove("screenshot_callback_url");
        bundle.remove("obsInfoUrl");
    }

    /**
     * 获取异步串流结果
     *
     * @param ctx
     * @param bundle
     * @param taskId
     * @param count
     */
    public void getAsyncAutoStreamResult(final Context ctx, final Bundle bundle, final String taskId, final int count) {
        // Uses the default async-result API path from resources.
        this.getAsyncAutoStreamResult(ctx, bundle, taskId, ctx.getString(R.string.api_device_get_asyn_autostream), count);
    }

    @SneakyThrows
    public void getAsyncAutoStreamResult(final Context ctx, final Bundle bundle, final String taskId, final String api, final int count) {
        // Polls the result of an asynchronous launch task. It waits before every request,
        // including the first, then posts taskId with location and headers from the given Bundle;
        // success hands the response to parseStreamingResult with the same count.
        HttpHelper.RequestConfig request = getPoolHttpRequest(ctx, api);
        request.params.put("taskId", taskId);
        setLocationParams(ctx, request);
        request.headers = buildHeader(bundle);

        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        // Delay before the request: REQUEST_RATE_GET_JOB_RESULT from play config, saved by
        // queryConfigInfo, is a comma list indexed by count and clamped to its last entry,
        // otherwise 1000 ms. With "500,1000,2000", count 0 waits 500 ms and count 5 waits 2000 ms.
        // An entry that is not an integer throws NumberFormatException, which this catch does not
        // handle.
        int millis = 1000;
        try {
            String configKey = "REQUEST_RATE_GET_JOB_RESULT";
            String stringSet = Utils.getPlayConfigPrefs().getString(configKey, "");
            if (!TextUtils.isEmpty(stringSet)) {
                Log.info("IRequest", "stringSet is " + stringSet);

                List<String> list = parseConfigValue(stringSet);
                if (list != null && !list.isEmpty()) {
                    int index = count;
                    if (index > list.size() - 1) {
                        index = list.size() - 1;
                    }
                    millis = Integer.parseInt(list.get(index));
                }
            }
            Log.info("IRequest", "==========sleep========" + millis);
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        HttpHelper.HttpResult response = HttpHelper.post(request);
        try {
            String query = request.url;
            if (!TextUtils.isEmpty(query) && query.indexOf("t=") != -1) {
                //没处理
            } else {
                String body = new String(request.body, "UTF-8");
            }
            checkHttpResult(response);

        } catch (Exception e) {
            e.printStackTrace();
            // Only AcsPlayerException is considered for retry; any other exception, and any
            // AcsPlayerException once count has reached 3, is rethrown to the caller.
            if (!(e instanceof AcsPlayerException)) {
                throw e;
            }
            if (count >= 3) {
                throw e;
            }

            final AcsPlayerException ape = (AcsPlayerException) e;
            final int statusCode = ape.getCode();
            final String httpResponseCode = ape.getOriginCode();
            final String message = e.getMessage();
            Log.info("IRequest", String.format("getAsyncAutoStreamResult code is %s , originCode is %s , message is %s", statusCode, httpResponseCode, message));
            // needRetry codes do not re-poll this task: after another delay the whole launch
            // starts over through autoStream(ctx), which sends a new start request and resets
            // count and the start time.
            if (needRetry(httpResponseCode, statusCode)) {
                Thread.sleep(millis);
                Log.info("IRequest", "============getAsyncAutoStreamResult CLOUD_APP_INN_HTTP_LIMITING  retry  ===========" + count);
                autoStream(ctx);
                return;
            }

            // Status 5021102 with an origin code containing 15003 re-polls the same taskId. The
            // check is a substring test, so an origin of 150031 also matches, and count is passed
            // on unchanged, so this path neither moves toward the limit of 3 nor to a later delay
            // entry.
            if (5021102 == statusCode && httpResponseCode.contains(String.valueOf(15003))) {
                Thread.sleep(millis);
                Log.info("IRequest", "============getAsyncAutoStreamResult  CLOUD_APP_INN_ASYNC_TASK_NOT_FINISH retry  ===========" + count);
                getAsyncAutoStreamResult(ctx, bundle, taskId, count);
                return;
            }
            throw e;
        }
        // Reaching here means checkHttpResult passed, so data is present; it is passed on as the
        // result object together with the full root.
        JSONObject resultRoot = new JSONObject(response.body);
        JSONObject result = resultRoot.optJSONObject("data");
        parseStreamingResult(ctx, count, resultRoot, result);

    }

    public boolean countermandCtrl(@NonNull Context context, @NonNull String visitorUid, @NonNull String rights) {
        // Uses the default countermand API path.
        return this.countermandCtrl(context, context.getString(R.string.api_countermand_ctrl), visitorUid, rights);

    }

    public boolean countermandCtrl(@NonNull Context context, @NonNull String api, @NonNull String visitorUid, @NonNull String rights) {
        // Posts visitorUid and rights with session headers. checkHttpResult throws on any failed
        // response; after that the method returns the data field as a boolean, and false when data
        // is neither a boolean nor a true/false string or the body is not JSON.
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        request.params.put("visitorUid", String.valueOf(visitorUid));
        request.params.put("rights", rights);
        setLocationParams(context, request);
        request.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);
        checkHttpResult(response);
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(response.body);
            result = jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean acquireCtrl(@NonNull Context context, @NonNull String applyToken, @NonNull String rights, @NonNull String owner) {
        // Uses the default acquire API path.
        return this.acquireCtrl(context, context.getString(R.string.api_acquire_ctr), applyToken, rights, owner);

    }

    public boolean acquireCtrl(@NonNull Context context, @NonNull String api, @NonNull String applyToken, @NonNull String rights, @NonNull String owner) {
        // The caller's applyToken is sent as auditToken, while applyToken itself is taken from
        // StreamSdkW.StreamSdkU().StreamSdkD().token; auditCtrl uses the same two sources the
        // other way round. rightOwner and rights pass through unchanged, and the result follows
        // the same data-boolean rule as countermandCtrl.
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        request.params.put("applyToken", com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkD().token);
        request.params.put("auditToken", applyToken);
        request.params.put("rightOwner", owner);
        request.params.put("rights", rights);
        setLocationParams(context, request);
        request.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);
        checkHttpResult(response);
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(response.body);
            result = jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean auditCtrl(@NonNull Context context, @NonNull String applyToken, @NonNull String rights, int auditStatus, @NonNull String owner) {
        // Uses the default audit API path.
        return this.auditCtrl(context, context.getString(R.string.api_ctrl_audit), applyToken, rights, auditStatus, owner);

    }

    public boolean auditCtrl(@NonNull Context context, @NonNull String api, @NonNull String applyToken, @NonNull String rights, int auditStatus, @NonNull String owner) {
        // Mirror of acquireCtrl: the argument is applyToken and the StreamSdkW token is
        // auditToken, with auditStatus sent as its decimal text. Returns data as a boolean after
        // checkHttpResult.
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        request.params.put("applyToken", applyToken);
        request.params.put("auditToken", com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkD().token);
        request.params.put("rights", rights);
        request.params.put("auditStatus", String.valueOf(auditStatus));
        request.params.put("rightOwner", owner);
        setLocationParams(context, request);
        request.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);
        checkHttpResult(response);
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(response.body);
            result = jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 备份房间
     *
     * @param context
     */
    public boolean batchStorage(@NonNull Context context, @NonNull String roomSession, @NonNull Bundle bundle) {
        // Uses the default batch-storage API path.
        String api = context.getString(R.string.api_batchStorage);
        return this.batchStorage(context, roomSession, api, bundle);
    }

    @SneakyThrows
    public boolean batchStorage(@NonNull Context context, @NonNull String roomSession, @NonNull String api, @NonNull Bundle bundle) {
        HttpHelper.RequestConfig request = null;
        boolean isBackupOk = false;
        // Headers come from the given Bundle rather than sessionBundle.
        request = getHttpRequest(context, api);
        request.params.put("roomSession", roomSession);
        setLocationParams(context, request);
        request.headers = buildHeader(bundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);
        checkHttpResult(response);
        JSONObject jsonObject = new JSONObject(response.body);
        // data is read with optString, so either a JSON true or the text "true" counts as success,
        // and anything else, including absent data, gives false.
        String backupState = jsonObject.optString("data", "false");
        isBackupOk = "true".equals(backupState);
        return isBackupOk;
    }

    public String getDownloadUrl(@NonNull Context context, @NonNull Bundle bundle) {
        return getDownloadUrl(context, context.getString(R.string.api_download_backup_files), bundle);
    }

    @SneakyThrows
    public String getDownloadUrl(@NonNull Context context, @NonNull String api, @NonNull Bundle bundle) {
        HttpHelper.RequestConfig request = null;
        String url = null;
        // Both pkgName and appBackupFileRestorePath must be non-empty, otherwise
        // AcsPlayerException 5021001 with a localized message is thrown before any request; only
        // pkg is sent to the server.
        String pkg = bundle.getString("pkgName", "");
        String path = bundle.getString("appBackupFileRestorePath", "");
        if (TextUtils.isEmpty(pkg)) {
            throw new AcsPlayerException(5021001, context.getString(R.string.streamsdk_dialog_lose_params));

        }

        if (TextUtils.isEmpty(path)) {
            throw new AcsPlayerException(5021001, context.getString(R.string.streamsdk_dialog_empty_restore_path));
        }

        request = getHttpRequest(context, api);
        request.params.put("pkg", pkg);
        setLocationParams(context, request);
        request.headers = buildHeader(sessionBundle, "ACCESS_TOKEN");
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);
        checkHttpResult(response);
        // The whole response body is returned as the result, not a field taken from it.
        url = response.body;
        return url;
    }

    public boolean getBackupSate(@NonNull Context context, @NonNull String roomSession, @NonNull Bundle bundle) {
        String api = context.getString(R.string.api_state_query);
        // Starts the polling chain at count 0.
        return this.getBackupSate(context, roomSession, bundle, api, 0);
    }

    @SneakyThrows
    public boolean getBackupSate(@NonNull Context context, @NonNull String roomSession, @NonNull Bundle bundle, @NonNull String api, final int count) {
        // Posts roomSession and returns true only when data is true. The delay before the request
        // comes from REQUEST_RATE_ISOK in the same way as in getAsyncAutoStreamResult, with 500 ms
        // as default.
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        request.params.put("roomSession", roomSession);
        setLocationParams(context, request);
        request.headers = buildHeader(bundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;
        int millis = 500;

        try {
            String configKey = "REQUEST_RATE_ISOK";
            String stringSet = Utils.getPlayConfigPrefs().getString(configKey, "");
            if (!TextUtils.isEmpty(stringSet)) {
                Log.info("IRequest", "stringSet is " + stringSet);

                List<String> list = parseConfigValue(stringSet);
                if (list != null && !list.isEmpty()) {
                    int index = count;
                    if (index > list.size() - 1) {
                        index = list.size() - 1;
                    }
                    millis = Integer.parseInt(list.get(index));
                }
            }
            Log.info("IRequest", "==========sleep========" + millis);
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        HttpHelper.HttpResult response = HttpHelper.post(request);
        boolean isBackupOk = false;
        try {

            Log.info("IRequest", "getBackupSate url " + request.url + ", " + new String(request.body) + ", response " + response.code);
            String query = request.url;
            if (!TextUtils.isEmpty(query) && query.indexOf("t=") != -1) {
                //没处理
            } else {
                String body = new String(request.body, "UTF-8");
            }
            checkHttpResult(response);
        } catch (Exception e) {
            e.printStackTrace();
            // An AcsPlayerException that needRetry accepts triggers another call with count + 1
            // after 500 ms more, up to count 3, so at most four requests are made (counts 0 to 3);
            // any other failure is rethrown.
            if (e instanceof AcsPlayerException) {
                if (count >= 3) {
                    throw e;
                }
                final AcsPlayerException ape = (AcsPlayerException) e;
                final int statusCode = ape.getCode();
                final String httpResponseCode = ape.getOriginCode();
                final String message = e.getMessage();
                Log.info("IRequest", String.format("getSate code is %s , originCode is %s , message is %s", statusCode, httpResponseCode, message));
                if (needRetry(httpResponseCode, statusCode)) {
                    Thread.sleep(500);
                    Log.info("IRequest", "============getSate retry  ===========" + (count + 1));
                    return this.getBackupSate(context, roomSession, bundle, api, count + 1);
                }

            }
            throw e;
        }

        JSONObject jsonObject = new JSONObject(response.body);
        String backupState = jsonObject.optString("data", "false");
        isBackupOk = "true".equals(backupState);
        return isBackupOk;
    }

    public boolean needRetry(String responseCode, final int statusCode) {
        // Matches by substring on the origin code: any code containing 10023 or 10008, or status
        // 5021101 together with a code containing 503. checkHttpResult throws 5021101 with origin
        // "503" for an HTTP 503, so that status is retried, while an HTTP 500 gives origin "500"
        // and is not. responseCode must not be null.
        return responseCode.contains(String.valueOf(10023))
                || responseCode.contains(String.valueOf(10008))
                || (5021101 == statusCode && responseCode.contains(String.valueOf(503)));
    }

    @SneakyThrows
    public void checkHttpResult(HttpHelper.HttpResult response) {
        // Turns a response into an exception at the first failing check, in this order: no
        // response or code -1 gives 5021100, HTTP 401 gives 5021002, any other status except 200
        // gives 5021101 with the status as origin code (so 204 also fails), an empty body gives
        // 5021102, a JSON code other than "1" gives 502401 for "-401" and 5021102 otherwise with
        // that code as origin, and missing data gives 5021102. Returning normally means every
        // check passed.
        if (response == null || -1 == response.code) {
            throw new AcsPlayerException(5021100, Utils.getLocalizedString(String.valueOf(5021100), com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_connect_fail)));

        }
        Log.info("IRequest", " checkHttpResult statusCode  " + response.code);

        final int statusCode = response.code;
        if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {
            throw new AcsPlayerException(5021002,
                    Utils.getLocalizedString(String.valueOf(502401), com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_invalid_token_401)));

        }

        if (HttpURLConnection.HTTP_OK != statusCode) {
            String message = "";
            // Only 503 gets the limiting text; every other status gets the generic error text with
            // the numeric status appended after a line break.
            if (503 == statusCode) {
                message = com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_connect_limiting);
            } else {
                message = com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_connect_error)
                        + "\n"
                        + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_append_status_code)
                        + statusCode;
            }
            throw new AcsPlayerException(5021101, Utils.getLocalizedString(String.valueOf(5021101), message), "", String.valueOf(statusCode));

        }
        if (TextUtils.isEmpty(response.body)) {
            throw new AcsPlayerException(5021102, com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_empty_content));
        }
        JSONObject result = new JSONObject(response.body);
        // optString turns a numeric 1 into "1", so both {"code":1} and {"code":"1"} pass; a body
        // that is not JSON makes the constructor throw instead.
        String code = result.optString("code");
        boolean isSuccess = "1".equals(code);
        Log.info("IRequest", "checkHttpResult code = " + code);
        if (!isSuccess) {
            if ("-401".equals(code)) {
                throw new AcsPlayerException(502401, result.optString("message"), result.toString(), result.optString("code"));
            }
            throw new AcsPlayerException(5021102, Utils.getLocalizedString(result.optString("code"), result.optString("message") + "\n" + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_append_status_code) + result.optString("code"), true), result.toString(), result.optString("code"));
        }
        Object data = result.opt("data");
        // This catches an absent data key and the text "null"; optString is not used here, so any
        // other value, even an empty string, passes.
        if (data == null || "null".equals(data)) {
            throw new AcsPlayerException(5021102, com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_response_empty_data), result.toString());
        }
    }

    /**
     * 获取鉴权Token
     *
     * @param ctx
     */
    public void getAuthToken(Context ctx) {
        // Renews the token into sessionBundle and discards the JSON string the two-argument form
        // returns.
        this.getAuthToken(ctx, this.sessionBundle);
    }

    @SneakyThrows
    public String getAuthToken(Context ctx, Bundle bundle) {
        // Fetches a fresh token and secret into the given Bundle. An originalAccessToken stored in
        // sessionBundle first replaces accessToken in that Bundle, so renewal authenticates with
        // the token saved before it was overwritten. The endpoint depends on USE_CLIENT_TOKEN; the
        // method returns JSON with accessToken and secretKey and also stores the secret through
        // Utils.setSecretKey.
        String uuid = null;
        HttpHelper.RequestConfig request = null;
        int apiId = 0;
        boolean rtcVersion = CloudAppClientInternal.Flags.USE_CLIENT_TOKEN;

        final String accessToken = sessionBundle.getString("originalAccessToken");
        if (!TextUtils.isEmpty(accessToken)) {
            bundle.putString("accessToken", accessToken);
        }

        apiId = rtcVersion ? R.string.api_client_token_get_token : R.string.api_auth_token;
        request = getHttpRequest(ctx, ctx.getString(apiId));
        //UUID
        int seed = new Random().nextInt(7) + 3;
        Log.info("IRequest", "seed == " + seed);
        final String oldUuid = UUID.randomUUID().toString();
        Log.info("IRequest", "uuid == " + oldUuid);

        uuid = oldUuid;
        String token = bundle.getString("accessToken", "");

        //多次迭代生成最终的uuid
        for (int i = 0; i < seed; i++) {
            uuid = com.cylara.utils.StreamSdkW.hash(token + uuid);
            android.util.Log.d("uuid", "uuid round i = " + i);

        }

        Utils.setSecretKey(uuid); //保存客户秘钥

        String size = Formatter.formatFileSize(com.cylara.utils.StreamSdkQ.StreamSdkQ(), uuid.getBytes().length);
        Log.info("IRequest", "uuid == ****** size ==" + size);
        final Map<String, String> headers = buildHeader(bundle);
        // The header carries the round count followed by the raw random UUID, not the hashed
        // value; with seed 5 it reads 5 followed by the 36-character UUID, so the first character
        // is always the count.
        headers.put("uuid", seed + oldUuid);
        request.headers = headers;
        HttpHelper.HttpResult response = HttpHelper.get(request);
        Log.info("IRequest", "== getAuthToken  end == ");
        checkHttpResult(response);
        JSONObject result = new JSONObject(response.body);
        JSONObject data = result.optJSONObject("data");
        // data is present once checkHttpResult passed; rtcAccessToken and rtcSecretKey overwrite
        // accessToken and secretKey, and the secret key set from the hashed uuid is replaced by
        // the server one.
        bundle.putString("accessToken", data.optString("rtcAccessToken"));
        final String secret = data.optString("rtcSecretKey");
        bundle.putString("secretKey", secret);
        Utils.setSecretKey(secret); //保存客户秘钥
        Log.info("IRequest", "uuid == response code " + response.code);

        JSONObject object = new JSONObject();
        object.put("accessToken", data.optString("rtcAccessToken"));
        object.put("secretKey", secret);
        return object.toString();
    }

    public void setPublicParams(HttpHelper.RequestConfig request) {
        // Adds weightScore from the int userPriority (0 when absent) and bizType; used on queue,
        // profile and capability requests.
        request.params.put("weightScore", String.valueOf(sessionBundle.getInt("userPriority", 0)));
        setBizType(request);
    }

    public void setBizType(HttpHelper.RequestConfig request) {
        // bizType is the int bizType from sessionBundle, sent as text, or 21 when the Bundle has
        // none.
        request.params.put("bizType", String.valueOf(sessionBundle.getInt("bizType", 21)));
    }

    public void setLocationParams(Context context, HttpHelper.RequestConfig request) {
        // Adds location as longitude,latitude. A value cached in sessionBundle is reused;
        // otherwise, with fine or coarse permission granted, the first provider with a last-known
        // fix is formatted to two decimals in Locale.US and cached, so later requests skip the
        // lookup. Longitude 116.3972 and latitude 39.9075 give 116.40,39.91. Without permission or
        // any fix nothing is added, and exceptions are only logged.
        String coordinates = sessionBundle.getString("location");
        if (TextUtils.isEmpty(coordinates)) {
            try {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.info("IRequest", "not has location permission");
                    return;
                }

                LocationManager locationManager = AppSdk.getLocationManager();
                // 获取所有可用的位置提供者
                List<String> providers = locationManager.getAllProviders();
                for (String provider : providers) {
                    // 获取最后已知的位置
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        // 有可用的位置信息
                        coordinates = String.format(Locale.US, "%.2f,%.2f", location.getLongitude(), location.getLatitude());
                        sessionBundle.putString("location", coordinates);
                        request.params.put("location", coordinates);
                        return;
                    }
                }
            } catch (Exception e) {
                Log.info("IRequest", e.toString());
            }
        } else {
            request.params.put("location", coordinates);
        }
    }

    public Map<String, String> buildHeader(Bundle bundle) {
        // Uses ACCESS_TOKEN as the header name for the token.
        return this.buildHeader(bundle, "ACCESS_TOKEN");
    }

    public Map<String, String> buildHeader(Bundle bundle, String tag) {
        // Returns a new mutable map each call, so callers may add entries such as the uuid header.
        // phone_id falls back to Utils.getDeviceId when userPhoneId is empty, USER_ID is added
        // only when non-empty, os is harmony or android in lower case, and traceCode is put even
        // when null.
        final Map<String, String> map = new HashMap<>();
        final String token = bundle.getString("accessToken", "");
        map.put(tag, token);

        final String phoneId = bundle.getString("userPhoneId", "");
        final String userId = bundle.getString("userId", "");

        map.put("phone_id", TextUtils.isEmpty(phoneId) ? Utils.getDeviceId() : phoneId);
        //if userId is present
        if (!TextUtils.isEmpty(userId)) {
            map.put("USER_ID", userId);
        }

        String os = Utils.isHarmonyOs() ? "harmony" : "Android";
        map.put("os", os.toLowerCase());
        String traceCode = bundle.getString("traceCode");
        map.put("traceCode", traceCode);

        return map;
    }

    public void start(Context context) {
        // Order matters: the secret key is set and the token renewed before any request, because
        // queue and stream requests take their headers and signatures from sessionBundle. Then
        // useQueue (default true) set to false clears queueToken and launches directly; otherwise
        // an empty queueToken joins the queue and an existing one goes to
        // AcsQueue.checkQueueToken.
        final String secretKey = sessionBundle.getString("secretKey");
        Utils.setSecretKey(secretKey); //保存客户秘钥

        final String queueToken = sessionBundle.getString("queueToken");
        Log.info("IRequest", "queueToken == " + queueToken);
        boolean useQueue = sessionBundle.getBoolean("useQueue", true);

        final boolean needRenewalToken = Utils.useAuthToken(sessionBundle);
        if (needRenewalToken) {
            getAuthToken(context);
        }

        if (!useQueue) {
            sessionBundle.putString("queueToken", "");
            autoStream(context);
        } else {
            if (TextUtils.isEmpty(queueToken)) {
                joinQueue(context, this.sessionBundle);
            } else {
                AcsQueue.getInstance().checkQueueToken(this.sessionBundle);
            }
        }
    }

    /* Basic Business */
    public void autoStream(final Context ctx) {
        // isInterrupted leaves the flag set, so a cancelled launch thread returns here and is also
        // seen by the interrupt check in parseStreamingResult.
        if (Thread.currentThread().isInterrupted()) {
            Log.info("IRequest", " =====isInterrupted==== ");
            return;
        }
        this.autoStreamStartMs = System.currentTimeMillis();
        Log.info("IRequest", "autoStream start  = " + this.autoStreamStartMs);
        String api = ctx.getString(R.string.api_start);
        autoStream(ctx, api, 0);
    }

    /**
     * 向服务器请求，并且开启串流
     *
     * @param ctx
     * @param api
     * @param count
     */
    @SneakyThrows
    public void autoStream(final Context ctx, String api, int count) {
        // Always uses the pool host, whatever the flags. Optional fields (boxId from
        // assign_device, sessionId from session_id, gameId, queueToken) are sent only when
        // non-empty. With ASYNC_STREAM on and a taskId returned, the result is polled; otherwise
        // the response is parsed directly.
        HttpHelper.RequestConfig request = getPoolHttpRequest(ctx, api);
        request.params.put("pkg", sessionBundle.getString("pkgName"));
        final String assignDevice = sessionBundle.getString("assign_device");
        final String gameId = sessionBundle.getString("gameId");
        if (!TextUtils.isEmpty(assignDevice)) {
            request.params.put("boxId", assignDevice);
        }
        final String sessionId = sessionBundle.getString("session_id", "");

        if (!TextUtils.isEmpty(sessionId)) {
            request.params.put("sessionId", sessionId);
        }

        if (!TextUtils.isEmpty(gameId)) {
            request.params.put("gameId", gameId);
        }

        final String queueToken = sessionBundle.getString("queueToken", "");
        if (!TextUtils.isEmpty(queueToken)) {
            request.params.put("queueToken", queueToken);
        }
        boolean runAsyn = CloudAppClientInternal.Flags.ASYNC_STREAM;
        // The flag goes out as the text true or false, and the same flag decides below whether a
        // returned taskId is polled.
        request.params.put("async", String.valueOf(runAsyn));
        setLocationParams(ctx, request);
        setBizType(request);
        request.headers = buildHeader(sessionBundle);
        Log.info("IRequest", sessionBundle.keySet().toString());

        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);
        try {
            String query = request.url;
            if (!TextUtils.isEmpty(query) && query.indexOf("t=") != -1) {
                //没处理
            } else {
                String body = new String(request.body, "UTF-8");
            }
            checkHttpResult(response);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AcsPlayerException) {

                final AcsPlayerException ape = (AcsPlayerException) e;
                final String httpResponseCode = ape.getOriginCode();
                final String message = e.getMessage();
                // Retryable errors repeat the call with count + 1 until count 3; at count 3 the
                // error is thrown without a retry.
                if (count >= 3) {
                    throw e;
                }
                final int statusCode = ape.getCode();
                Log.info("IRequest", String.format("autoStream code is %s , originCode is %s , message is %s", statusCode, httpResponseCode, message));

                if (needRetry(httpResponseCode, statusCode)) {

                    // Example: an origin code of 10023 at count 0 waits 1000 ms and retries at
                    // count 1; a 503 with status 5021101 waits 500 ms.
                    Thread.sleep(httpResponseCode.contains(String.valueOf(10023)) ? 1000 : 500);

                    Log.info("IRequest", "============autoStream retry  ===========" + (count + 1));
                    autoStream(ctx, api, count + 1);
                    return;

                }
                throw e;
            }
            throw e;
        }

        JSONObject resultRoot = new JSONObject(response.body);
        JSONObject result = resultRoot.optJSONObject("data");

        String taskId = result.optString("taskId");
        Log.info("IRequest", " taskId == " + taskId);

        // An empty taskId falls through to direct parsing even when async is on.
        if (runAsyn && !TextUtils.isEmpty(taskId)) {
            this.getAsyncAutoStreamResult(ctx, sessionBundle, taskId, 0);
            return;
        }
        parseStreamingResult(ctx, count, resultRoot, result);
    }

    @SneakyThrows
    public void parseStreamingResult(final Context ctx, final int count, JSONObject resultRoot, JSONObject result) {
        int jobStatus = result.optInt("jobStatus");
        String roomSession = result.optString("roomSession");
        int reconnectionFlag = result.optInt("reconnectionFlag", 0);
        Log.info("IRequest", "===== autoStream reconnectionFlag====" + reconnectionFlag);
        Log.info("IRequest", "===== autoStream resultRoot = " + resultRoot);
        if (jobStatus != 0) {
            // Each getBackupSate call starts at count 0 with its own configured delay, plus 100 ms
            // here, so the wait has no upper bound; it ends on true, on an interrupt seen after a
            // false result, or on an exception from getBackupSate, which propagates.
            do {
                boolean canLaunchStream = getBackupSate(ctx, roomSession, sessionBundle);
                if (canLaunchStream) {
                    break;
                }
                if (Thread.currentThread().isInterrupted()) {
                    Log.info("IRequest", " =====isInterrupted===== ");
                    break;
                }

                Thread.sleep(100);


            } while (true);
        }
        // A null or empty config from sessionBundle is simply not sent by openStreaming.
        boolean isOk = openStreaming(ctx, roomSession, sessionBundle.getString("config"));
        if (!isOk) {
            ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.API_REQ_OPEN_STREAMING_INFO, this.sessionBundle, 400, "openStreaming failed", result.toString(), count);
            return;

        } else {
            ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.API_REQ_OPEN_STREAMING_INFO, this.sessionBundle, 200, "openStreaming success", result.toString(), count);
        }

        Log.info("IRequest", "===== openStreaming reconnectionFlag====" + reconnectionFlag);

        // Sets the decoder flag to 1 or 0 before the codec and profile steps; any failure in the
        // check counts as unsupported.
        final boolean supportDecOptimization = checkSupportDecOptimization(ctx);
        Log.info("IRequest", "supportDecOptimization == " + supportDecOptimization);
        /**
         * 调用优化开启
         */
        AcsConfigEx.setVdecOptimize(supportDecOptimization ? 1 : 0);

        String codecId = getProfileLastCodec(ctx, roomSession);
        Log.info("IRequest", "====codecId====" + codecId);

        // Device HEVC support is the default; a stored codec overrides it, and only the text 32
        // selects HEVC, so any other stored value turns it off. getProfileLastCodec returns null
        // on failure, which keeps the device default.
        boolean useHevc = Utils.supportHevcDecode();
        if (!TextUtils.isEmpty(codecId) && !"null".equals(codecId)) {

            useHevc = String.valueOf(32).equals(codecId);
        }
        Log.info("IRequest", "useHevc == " + useHevc);

        sessionBundle.putBoolean("useHEVC", useHevc);

        downloadProfile(ctx, roomSession);

        /**
         * 在assembleStreamBundle 方法里面调用了LaunchHelper.updateBundle(sessionBundle);
         */
        assembleStreamBundle(sessionBundle, resultRoot);
        // assembleStreamBundle has already stored getMemId() under memberId; this overwrites it
        // with the raw response value, an empty string when the field is absent.
        String memberId = result.optString("memberId");
        sessionBundle.putString("memberId", memberId);

        String host = getHost(ctx);
        String obsUrlHost = "";
        // In pool or client-token mode the upload base uses the pool application id as suffix,
        // otherwise the regular host.
        boolean isPool = CloudAppClientInternal.Flags.IS_POOL_API || CloudAppClientInternal.Flags.USE_CLIENT_TOKEN;
        if (isPool) {
            obsUrlHost = getHost(ctx, getPoolApplicationId(ctx));
        } else {
            obsUrlHost = host;
        }

        //obs截屏上传地址
        String obsUrl = obsUrlHost + ctx.getResources().getString(R.string.api_obs_upload);
        sessionBundle.putString("obsInfoUrl", obsUrl);


        final long endMs = System.currentTimeMillis();
        //查询多语言版本号
        LanguageConfig.reqDownloadI18LanguageCfg(memberId);
        Log.info("IRequest", String.format("autoStream end  %s , retry  count %s , cost %s ", endMs, count, (endMs - this.autoStreamStartMs)));
        TraceReporter.getInstance().report(sessionBundle, "parseStreamingResult", 200L, "autoStream success");

    }

    public String getPoolApplicationId(Context ctx) {
        // Resource access_app_pool_ plus env.getValue(), falling back to
        // access_app_pool_pro_cluster when no such resource exists.
        if (env == null) {
            env = CloudAppEnv.PRO_CLUSTER;
        }
        final String name = "access_app_pool_" + env.getValue();
        int id = Utils.getStringResId(ctx, name);
        if (id == 0) {
            id = R.string.access_app_pool_pro_cluster;
        }
        String value = ctx.getString(id);
        Log.info("IRequest", String.format("getPoolApplicationId env is %s , application id  is %s", env.toString(), value));

        return value;

    }

    public HttpHelper.RequestConfig getHttpRequest(Context ctx, String api) {
        Log.info("IRequest", "IS_POOL_API " + CloudAppClientInternal.Flags.IS_POOL_API + ", USE_CLIENT_TOKEN "
                + CloudAppClientInternal.Flags.USE_CLIENT_TOKEN);
        // The regular host is used only when both IS_POOL_API and USE_CLIENT_TOKEN are off; either
        // flag switches every caller of this method to the pool host.
        if (!CloudAppClientInternal.Flags.IS_POOL_API && !CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            return buildHttpRequest(ctx, getHost(ctx), api);
        }
        return getPoolHttpRequest(ctx, api);
    }

    public HttpHelper.RequestConfig getPoolHttpRequest(Context ctx, String api) {
        return buildHttpRequest(ctx, getHost(ctx, getPoolApplicationId(ctx)), api);
    }

    public HttpHelper.RequestConfig buildHttpRequest(Context ctx, String host, String api) {
        // Full address is host + api with a 20-second timeout. params is a fresh empty map, which
        // callers fill with put before building the body.
        HttpHelper.RequestConfig request = new HttpHelper.RequestConfig(host + api, 20000);
        request.params = new HashMap<>();
        return request;
    }

    public HttpHelper.RequestConfig buildHttpRequest(Context ctx, String host, String api, int timeout) {
        // A timeout of 0 becomes 5000 ms; any other value is used as given.
        HttpHelper.RequestConfig request = new HttpHelper.RequestConfig(host + api, timeout == 0 ? 5000 : timeout);
        request.params = new HashMap<>();
        return request;
    }

    public List<String> parseConfigValue(String netValue) {

        // Splits on commas without trimming, so "500, 1000" gives an entry " 1000" that
        // Integer.parseInt rejects. Trailing empty entries are dropped, so "500,1000," gives two
        // entries, and "," gives an empty array, which returns null; callers check for both null
        // and empty.
        String[] value = netValue.split(",");
        List<String> data = null;
        if (value != null && value.length > 0) {
            data = new LinkedList<String>();
            for (String called : value) {
                data.add(called);
            }
        }
        return data;
    }

    @SneakyThrows
    public void assembleStreamBundle(Bundle bundle, JSONObject rootResult) {

        // Fills the Bundle with connection details from a stream or join response. The root code
        // must be 1 or a RuntimeException with the server message is thrown, and data must contain
        // roomSession and roomPlayerSession, the latter stored as token; getString throws when
        // either is missing.
        int code = rootResult.getInt("code");
        if (code != 1) {
            String message = rootResult.getString("message");
            throw new RuntimeException(message);
        }

        JSONObject result = rootResult.getJSONObject("data");


        String roomSession = result.getString("roomSession");
        bundle.putString("roomSession", roomSession);

        String token = result.getString("roomPlayerSession");
        bundle.putString("token", token);

        if (result.has("portmaps") && !TextUtils.isEmpty(result.getString("portmaps"))) {
            String portmaps = result.getString("portmaps");
            bundle.putString("portmaps", portmaps);
        }
        // accessInfos, when present, not JSON null and non-empty, overwrites portmaps under the
        // same key, so it wins over the portmaps field.
        if (result.has("accessInfos") && !result.isNull("accessInfos") && !TextUtils.isEmpty(result.getString("accessInfos"))) {
            String portmaps = result.getString("accessInfos");
            bundle.putString("portmaps", portmaps);
        }

        JSONObject nat = result.optJSONObject("external");
        String address = "";
        int aport = 0;
        int atype = 0;

        //maxTrialTime
        int maxTrialTime = result.optInt("maxTrialTime", -1);
        // maxTrialTime goes into sessionBundle, not the Bundle passed in, and only when the field
        // is present.
        if (-1 != maxTrialTime && sessionBundle != null) {
            sessionBundle.putInt("maxTrialTime", maxTrialTime);

        }

        if (nat != null) {
            address = nat.optString("address");
            aport = nat.optInt("aport", 0);
            atype = nat.optInt("atype", 0);

        }
        // The external address is used only with both an address and a non-zero aport; otherwise
        // internal is read with getJSONObject, which throws when internal is absent, so the null
        // check after it does not cover that case. Example: external {address: a, aport: 0} falls
        // back to internal.
        if (address.isEmpty() || aport == 0) {
            nat = result.getJSONObject("internal");
            if (nat != null) {
                address = nat.optString("address");
                aport = nat.optInt("aport", 0);
                atype = nat.optInt("atype", 0);
            }
        }

        bundle.putString("address", address);

        bundle.putInt("aport", aport);
        bundle.putInt("atype", atype);

        bundle.putString("buildDevice", result.optString("buildDevice", ""));
        bundle.putString("deviceId", result.optString("deviceId", ""));


        // An empty userPhoneId is replaced by userId and written back, so later headers and
        // signatures carry a phone id.
        String userPhoneId = bundle.getString("userPhoneId", "");
        if (TextUtils.isEmpty(userPhoneId)) {
            userPhoneId = bundle.getString("userId");
            bundle.putString("userPhoneId", userPhoneId);
        }
        String memberId = result.optString("memberId", "");
        Log.info("IRequest", "autostream memberId = " + memberId);
        // A non-empty server memberId is stored in the static field first; getMemId then returns
        // it, or the environment default when both are empty.
        if (!TextUtils.isEmpty(memberId)) {
            setMemberId(memberId);
        }
        bundle.putString("memberId", getMemId());

        try {
            PortsHelper.applyCachedPortmaps(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // nat is whichever object supplied the address, so after a fallback the internal address
        // and port are recorded for this phone id.
        if (nat != null) {
            Log.info("IRequest", "openStreaming addUserPhoneInfo " + nat.toString() + ", " + result.optString("deviceId"));

            SpUtils.addUserPhoneInfo(userPhoneId, nat.optString("address"), nat.optInt("aport"), result.optString("deviceId"));
        }

    }

    /**
     * 调用http请求 打开串流链接 ，拿到串流链接地址，开始串流
     *
     * @param ctx
     * @param roomSession
     * @param config
     */
    public boolean openStreaming(@NonNull Context ctx, @NonNull String roomSession, @NonNull String config) {
        // Uses the default open-streaming API path and count 0.
        return openStreaming(ctx, roomSession, config, ctx.getString(R.string.api_open_streaming), 0);
    }

    @SneakyThrows
    public boolean openStreaming(@NonNull Context ctx, @NonNull String roomSession, @NonNull String config, @NonNull String api, final int count) {
        // Posts roomSession, transportMode (p2p unless sessionBundle has one), rtsaInterface from
        // StreamSdkW, frameAspect from Utils.getAspectType and any non-empty config, and returns
        // true when checkHttpResult passes. Retryable failures wait 500 ms and retry with count +
        // 1 until count 3.
        HttpHelper.RequestConfig request = getHttpRequest(ctx, api);


        String transportMode = "p2p";

        if (sessionBundle != null) {
            transportMode = sessionBundle.getString("transportMode", "p2p");
        }
        Log.info("IRequest", "transportMode = " + transportMode);
        setLocationParams(ctx, request);
        request.headers = buildHeader(sessionBundle);
        request.params.put("roomSession", roomSession);
        request.params.put("transportMode", transportMode);
        request.params.put("rtsaInterface", com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkO());

        String frameAspect = String.valueOf(Utils.getAspectType());
        request.params.put("frameAspect", frameAspect);

        if (!TextUtils.isEmpty(config)) {
            request.params.put("config", config);
        }
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);
        try {
            String query = request.url;
            if (!TextUtils.isEmpty(query) && query.indexOf("t=") != -1) {
                //没处理
            } else {
                String body = new String(request.body, "UTF-8");
            }
            checkHttpResult(response);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AcsPlayerException ape = (AcsPlayerException) e;
            final String httpResponseCode = ape.getOriginCode();
            final String message = e.getMessage();
            if (e instanceof AcsPlayerException) {
                if (count >= 3) {
                    throw e;
                }
                final int statusCode = ape.getCode();
                Log.info("IRequest", String.format("openStreaming code is %s , originCode is %s , message is %s", statusCode, httpResponseCode, message));

                // This test comes before needRetry, which also matches 10008, so such codes
                // restart the whole launch through restartAfterBusy and return false instead of
                // being retried here; parseStreamingResult then stops after its trace step.
                if (httpResponseCode.contains(String.valueOf(10008))) {
                    restartAfterBusy(ctx, sessionBundle);
                    return false;
                }
                if (needRetry(httpResponseCode, statusCode)) {
                    Thread.sleep(500);
                    Log.info("IRequest", "============openStreaming retry  ===========" + (count + 1));
                    return this.openStreaming(ctx, roomSession, config, api, count + 1);
                }
            }
            throw e;
        }

    }

    public void restartAfterBusy(Context context, final Bundle sessionBundle) {
        // The Bundle argument is not used; it starts a fresh autoStream, which resets the start
        // time and count.
        this.autoStream(context);
    }

    /**
     * 加入队列
     *
     * @param ctx
     * @param bundle
     */
    @SneakyThrows
    public void joinQueue(final Context ctx, Bundle bundle) {

        // pkgName must be present in the given Bundle or AcsPlayerException 5021001 is thrown,
        // though headers come from sessionBundle. Sends a GET with pkg, location, weightScore and
        // bizType and hands the response to handleQueueResult as a join.
        String pkgName = bundle.getString("pkgName", "");

        if (TextUtils.isEmpty(pkgName)) {
            throw new AcsPlayerException(5021001, ctx.getString(R.string.streamsdk_dialog_lose_params));
        }

        HttpHelper.RequestConfig request = getHttpRequest(ctx, ctx.getString(R.string.api_join_queue));
        request.params.put("pkg", pkgName);
        setLocationParams(ctx, request);
        setPublicParams(request);

        request.headers = buildHeader(sessionBundle);
        HttpHelper.HttpResult response = HttpHelper.get(request);

        handleQueueResult(ctx, response, true);

    }

    @SneakyThrows
    public void handleQueueResult(Context ctx, HttpHelper.HttpResult response, final boolean isJoinQueue) {

        // After checkHttpResult, a missing queueIndex (read as -1) throws. optimalType and
        // queueToken are stored in sessionBundle and the token and index in AcsQueue; an index
        // above 0 calls AcsQueue.poll, while 0 or any other value not above 0 calls sendQueueTurn.
        // Example: queueIndex 3 polls, queueIndex 0 sends the turn.
        checkHttpResult(response);


        JSONObject result = new JSONObject(response.body).optJSONObject("data");
        String optimalType = result.optString("optimalType");
        int queueIndex = -1;
        try {
            queueIndex = result.optInt("queueIndex", -1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (-1 == queueIndex) {
            throw new AcsPlayerException(5021102, ctx.getString(R.string.streamsdk_ui_queue_exception));
        }
        sessionBundle.putString("optimalType", optimalType);

        String str = result.optString("queueToken");

        AcsQueue.getInstance().setQueueToken(str);
        AcsQueue.getInstance().setQueueIndex(queueIndex);

        sessionBundle.putString("queueToken", str);

        if (queueIndex > 0) {
            AcsQueue.getInstance().poll();
        } else {
            AcsQueue.getInstance().sendQueueTurn(sessionBundle, isJoinQueue);
        }

    }


    public void queryConfigInfo(@NonNull Context ctx, @NonNull Bundle bundle) {
        if (env == null) {
            env = CloudAppEnv.PRO_CLUSTER;
        }
        String realEnv = env.getValue();
        // Unlike getMemId, an empty memberId here becomes the PRO value only for PRO and the other
        // value for every other environment, LOCAL included.
        if (TextUtils.isEmpty(memberId)) {
            if (env == CloudAppEnv.PRO) {
                memberId = "415";
            } else {
                memberId = "159";
            }
        }
        Log.info("IRequest", "queryConfigInfo Env " + realEnv + ", mMemberId = " + memberId);

        int resourceId = Utils.getStringResId(ctx, "access_url_" + realEnv);
        String sqcDomain = ctx.getResources().getString(resourceId);
        // An empty access_url_<env> string falls back to the extra-service SQC domain resource;
        // the address is that domain plus the SC application id and the API path.
        if (TextUtils.isEmpty(sqcDomain)) {
            sqcDomain = ctx.getResources().getString(R.string.access_url_extra_service_sqc);
        }
        String address = sqcDomain + getSCApplicationId(ctx);
        HttpHelper.RequestConfig request = buildHttpRequest(ctx, address, ctx.getString(R.string.api_query_config_info));
        String host = request.url;
        // The API path is a format pattern, so memberId fills its placeholder after the full
        // address is assembled; the request is rebuilt with a 5-second timeout.
        String url = String.format(host, memberId);//这里传入id
        request = new HttpHelper.RequestConfig(url, 5 * 1000);

        HttpHelper.HttpResult response = HttpHelper.get(request);

        Object data = null;
        try {
            checkHttpResult(response);
            JSONObject result = new JSONObject(response.body);
            data = result.opt("data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 未获取到memberId配置信息，则默认0查询一次默认模版
        if (data == null) {
            // data stays null when the first request failed checkHttpResult, since that exception
            // is swallowed, so any failure leads to a second query with 0 in the placeholder.
            try {
                Log.info("IRequest", " MemberId data is null , query default info , mMemberId is " + memberId);
                String defUrl = String.format(host, 0);
                HttpHelper.RequestConfig requestDef = new HttpHelper.RequestConfig(defUrl, 5 * 1000);
                HttpHelper.HttpResult resDef = HttpHelper.get(requestDef);
                checkHttpResult(resDef);
                JSONObject resultDef = new JSONObject(resDef.body);
                data = resultDef.opt("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.info("IRequest", " data is " + data);

        // Only a JSON array of {code, value} entries is used; three known codes with non-empty
        // values are saved to play config with commit, which writes synchronously, and the first
        // two set the delay lists read by getBackupSate and getAsyncAutoStreamResult. Other codes
        // are ignored.
        if (data != null && data instanceof JSONArray) {

            JSONArray array = (JSONArray) data;
            final int size = array.length();
            for (int i = 0; i < size; i++) {

                JSONObject object = array.optJSONObject(i);
                String key = object.optString("code");
                String value = object.optString("value");

                if ("REQUEST_RATE_ISOK".equals(key)) {
                    if (!TextUtils.isEmpty(value)) {
                        Utils.getPlayConfigPrefs().edit().putString(key, value).commit();
                    }
                } else if ("REQUEST_RATE_GET_JOB_RESULT".equals(key)) {

                    if (!TextUtils.isEmpty(value)) {
                        Utils.getPlayConfigPrefs().edit().putString(key, value).commit();
                    }
                } else if ("LANGUAGE_PACKAGE_UPDATETIME".equals(key)) {

                    if (!TextUtils.isEmpty(value)) {
                        Utils.getPlayConfigPrefs().edit().putString(key, value).commit();
                    }
                } else {

                    Log.info("IRequest", " do nothing ");

                }

            }
        }
    }

    public String getSCApplicationId(Context ctx) {
        // Reads one fixed resource regardless of env; env appears only in the log.
        String value = ctx.getString(R.string.access_app_sc);
        Log.info("IRequest", String.format("getSCApplicationId env is %s , application id  is %s", env.toString(), value));
        return value;

    }

    public void quitQueue(@NonNull Context ctx, @NonNull Bundle bundle) {

        // A missing pkgName only logs and returns, unlike joinQueue which throws. The response is
        // not checked, and the AcsQueue index is reset to 0 whatever the server answered.
        String pkgName = bundle.getString("pkgName", "");

        if (TextUtils.isEmpty(pkgName)) {
            Log.info("IRequest", "package name is null");
            return;
        }

        HttpHelper.RequestConfig request = getHttpRequest(ctx, ctx.getString(R.string.api_queue_quit));
        request.params.put("pkg", pkgName);
        setLocationParams(ctx, request);
        setPublicParams(request);
        request.headers = buildHeader(sessionBundle);
        HttpHelper.get(request);
        AcsQueue.getInstance().setQueueIndex(0);
    }

    public void refuseQueue(@NonNull Context ctx, @NonNull Bundle bundle) {

        // Like quitQueue, but leaves AcsQueue state unchanged; the response is ignored.
        String pkgName = bundle.getString("pkgName", "");

        if (TextUtils.isEmpty(pkgName)) {
            Log.info("IRequest", "package name is null");
            return;
        }

        HttpHelper.RequestConfig request = getHttpRequest(ctx, ctx.getString(R.string.api_queue_refuse));
        request.params.put("pkg", pkgName);
        setLocationParams(ctx, request);
        setPublicParams(request);
        request.headers = buildHeader(sessionBundle);
        HttpHelper.get(request);
    }

    /**
     * 获取队列详情
     *
     * @param ctx
     * @param bundle
     */
    @SneakyThrows
    public void getQueue(final Context ctx, Bundle bundle) {
        // Same request as joinQueue on the get-queue path, with isJoinQueue false passed to
        // handleQueueResult.
        final String pkgName = bundle.getString("pkgName", "");
        if (TextUtils.isEmpty(pkgName)) {
            throw new AcsPlayerException(5021001, ctx.getString(R.string.streamsdk_dialog_lose_params));
        }
        HttpHelper.RequestConfig request = getHttpRequest(ctx, ctx.getString(R.string.api_queue_get));
        request.params.put("pkg", pkgName);
        setLocationParams(ctx, request);
        setPublicParams(request);

        request.headers = buildHeader(sessionBundle);
        HttpHelper.HttpResult response = HttpHelper.get(request);
        handleQueueResult(ctx, response, false);
    }

    @SneakyThrows
    public void getQueueList(final Context ctx, Bundle bundle) {
        // pkgName is checked but not sent; no parameters are added. The list is read from result,
        // not data, and when it is missing or empty the method joins the queue with the same
        // Bundle; a non-empty list does nothing further.
        String pkgName = bundle.getString("pkgName", "");
        if (TextUtils.isEmpty(pkgName)) {
            throw new AcsPlayerException(5021001, ctx.getString(R.string.streamsdk_dialog_lose_params));
        }
        HttpHelper.RequestConfig request = getHttpRequest(ctx, ctx.getString(R.string.api_queue_list_get));
        request.headers = buildHeader(sessionBundle);
        HttpHelper.HttpResult response = HttpHelper.get(request);
        checkHttpResult(response);
        JSONArray optimalType = new JSONObject(response.body).optJSONArray("result");
        if (optimalType == null || optimalType.length() == 0) {
            joinQueue(ctx, bundle);
        }
    }


    /**
     * 判断当前 Token 是否有效
     *
     * @param ctx
     * @param queueToken
     */
    public boolean checkQueueToken(final Context ctx, @NonNull @Size(min = 1) String queueToken) {

        // GET with queueToken and pkg from sessionBundle; the result comes from checkBoolResult,
        // so the HTTP status is not checked and only a true data field gives true.
        HttpHelper.RequestConfig request = getHttpRequest(ctx, ctx.getString(R.string.api_queue_token_check));
        request.params.put("queueToken", queueToken);
        request.params.put("pkg", sessionBundle.getString("pkgName", ""));
        setLocationParams(ctx, request);
        request.headers = buildHeader(sessionBundle);
        HttpHelper.HttpResult response = HttpHelper.get(request);
        return checkBoolResult(response);
    }

    public boolean checkBoolResult(HttpHelper.HttpResult response) {

        // Returns data as a boolean and false on any parse failure or when data is absent; it does
        // not call checkHttpResult.
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(response.body);
            Log.info("IRequest", "========checkBoolResult=========" + jsonObject);
            result = jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public String downloadDefaultI18Config(@NonNull Context ctx, @NonNull String path) {

        Log.info("IRequest", "=======downloadDefaultI18Config=======" + path);
        // An empty suffix makes getHost return the bare base, or base plus projectId and a slash
        // when a projectId is set; path is appended to that and fetched with downloadStringFile.
        // With projectId p1 the address is base + p1/ + path.
        String suffix = "";
        String value = getHost(ctx, suffix) + path;
        String config = downloadStringFile(value);
        return config;

    }

    /**
     * 获取之前保持过的编码
     *
     * @param ctx
     * @param roomSession
     * @return
     */

    public String getProfileLastCodec(Context ctx, String roomSession) {
        // Uses the default last-codec API path.
        return this.getProfileLastCodec(ctx, roomSession, ctx.getString(R.string.api_last_profile_codec));
    }

    public String getProfileLastCodec(Context ctx, String roomSession, String api) {

        // Sends the device model as category, roomSession, weightScore and bizType, without
        // location. Returns data.coding, the value recordNewCodec stores, or null when any step
        // fails, including checkHttpResult.
        HttpHelper.RequestConfig request = getHttpRequest(ctx, api);
        final Map<String, String> params = request.params;
        params.put("category", Build.MODEL);
        params.put("roomSession", roomSession);
        setPublicParams(request);
        request.headers = buildHeader(sessionBundle);

        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params1 = buildParams(request.params, null);
            request.body = params1.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);
        try {
            checkHttpResult(response);
            JSONObject result = new JSONObject(response.body);
            JSONObject data = result.optJSONObject("data");
            String codec = data.optString("coding");
            return codec;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }


    public boolean grantCtrl(@NonNull Context context, @NonNull String visitorUid, @NonNull String rights) {

        // Uses the default grant API path.
        return this.grantCtrl(context, context.getString(R.string.api_grant_ctrl), visitorUid, rights);
    }

    public boolean grantCtrl(@NonNull Context context, @NonNull String api, @NonNull String visitorUid, @NonNull String rights) {
        // Sends visitorUid and rights with session headers and returns data as a boolean after
        // checkHttpResult, like countermandCtrl.
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        request.params.put("visitorUid", visitorUid);
        request.params.put("rights", rights);
        setLocationParams(context, request);
        request.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        Log.info("IRequest", "======grantCtrl=====" + request.headers);
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);
        checkHttpResult(response);
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(response.body);
            result = jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param ctx
     * @param taskId
     * @return
     */

    public String installApk(Context ctx, String taskId) {
        // Uses the default install API path.
        return this.installApk(ctx, ctx.getString(R.string.api_install_apk), taskId);
    }

    public String installApk(@NonNull Context context, @NonNull String api, @NonNull String taskId) {
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        request.params.put("taskId", taskId);
        setLocationParams(context, request);
        request.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        // The response is not passed to checkHttpResult; its raw body is returned, or an empty
        // string when the body is empty.
        HttpHelper.HttpResult response = HttpHelper.post(request);
        Log.info("IRequest", "======installApk======" + response.body);

        if (TextUtils.isEmpty(response.body)) {
            Log.info("IRequest", "====== installApk is  null ======");
            return "";
        }


        return response.body;
    }

    /**
     * root状态
     *
     * @param ctx
     * @param status
     * @return
     */
    public String root(@NonNull Context ctx, int status) {
        // Uses the default root API path.
        return this.root(ctx, status, ctx.getString(R.string.api_client_token_root));
    }

    public String root(@NonNull Context context, int status, @NonNull String api) {
        // When Utils.useAuthToken asks for renewal, the current accessToken is saved as
        // originalAccessToken so getAuthToken authenticates with it and then replaces it; a failed
        // renewal is swallowed and the request goes ahead with whatever token sessionBundle holds.
        final boolean needRenewalToken = Utils.useAuthToken(sessionBundle);
        if (needRenewalToken) {
            try {
                final String value = sessionBundle.getString("accessToken");
                sessionBundle.putString("originalAccessToken", value);
                getAuthToken(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        // status is sent as decimal text, and the raw body or an empty string is returned without
        // checkHttpResult.
        request.params.put("status", Integer.toString(status));
        String userPhoneId = sessionBundle.getString("userPhoneId");
        request.params.put("userPhoneId", userPhoneId);
        setLocationParams(context, request);
        request.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);
        Log.info("IRequest", "======root======" + response.body);

        if (TextUtils.isEmpty(response.body)) {
            Log.info("IRequest", "====== root is  null ======");
            return "";
        }


        return response.body;
    }

    /**
     * 重启
     *
     * @param context
     * @return
     */

    public String reboot(@NonNull Context context) {
        // Uses the default reboot API path.
        return reboot(context, context.getString(R.string.api_reboot));
    }

    public String reboot(@NonNull Context context, @NonNull String api) {
        // Same token renewal and return rules as root, with only userPhoneId and location as
        // parameters.
        final boolean needRenewalToken = Utils.useAuthToken(sessionBundle);
        if (needRenewalToken) {
            try {
                final String value = sessionBundle.getString("accessToken");
                sessionBundle.putString("originalAccessToken", value);
                getAuthToken(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        String userPhoneId = sessionBundle.getString("userPhoneId");
        request.params.put("userPhoneId", userPhoneId);
        setLocationParams(context, request);
        request.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);
        Log.info("IRequest", "======reboot======" + response.body);

        if (TextUtils.isEmpty(response.body)) {
            Log.info("IRequest", "====== reboot is  null ======");
            return "";
        }


        return response.body;

    }

    public String setAFKTime(@NonNull Context context, @NonNull Bundle bundle) {
        return this.setAFKTime(context, bundle, context.getString(R.string.api_device_set_afk_time));
    }

    public String setAFKTime(@NonNull Context context, @NonNull Bundle bundle, @NonNull String api) {
        // hangUpTime is read as text and parsed as a long, so an int, a long or a numeric string
        // all work, and a missing value throws NumberFormatException. Values above
        // Integer.MAX_VALUE are stored back as the string 2147483647, so 3000000000 becomes that.
        long hangUpTime = Long.parseLong(String.valueOf(bundle.get("hangUpTime")));
        if (hangUpTime > Integer.MAX_VALUE) {
            Log.info("IRequest", "hangUpTime too large  set max value");
            bundle.putString("hangUpTime", String.valueOf(Integer.MAX_VALUE));
        }

        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        // Every other Bundle key except credentials is sent as well, and the raw body is returned
        // after checkHttpResult.
        parseBundleRequestParams(bundle, request);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");

        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);
        checkHttpResult(response);
        final String value = response.body;

        return value;
    }

    public String deviceFreeze(@NonNull Context context, @NonNull Bundle bundle) {
        final String api = context.getString(R.string.api_device_freeze);
        // Pool-host GET carrying every non-credential Bundle entry; headers use the given Bundle,
        // and the raw body is returned once checkHttpResult passes. deviceList, deviceDistribute,
        // deviceRenewal and deviceRecycle follow the same steps with their own API paths.
        HttpHelper.RequestConfig request = getPoolHttpRequest(context, api);
        parseBundleRequestParams(bundle, request);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");
        HttpHelper.HttpResult response = HttpHelper.get(request);
        checkHttpResult(response);
        final String value = response.body;
        return value;
    }

    public String deviceList(@NonNull Context context, @NonNull Bundle bundle) {
        final String api = context.getString(R.string.api_device_list);
        HttpHelper.RequestConfig request = getPoolHttpRequest(context, api);
        parseBundleRequestParams(bundle, request);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");

        HttpHelper.HttpResult response = HttpHelper.get(request);
        checkHttpResult(response);
        final String value = response.body;
        return value;

    }

    public String deviceDistribute(@NonNull Context context, @NonNull Bundle bundle) {
        final String api = context.getString(R.string.api_device_distribute);
        HttpHelper.RequestConfig request = getPoolHttpRequest(context, api);
        parseBundleRequestParams(bundle, request);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");

        HttpHelper.HttpResult response = HttpHelper.get(request);
        checkHttpResult(response);
        final String value = response.body;
        return value;
    }

    public String deviceRenewal(@NonNull Context context, @NonNull Bundle bundle) {
        final String api = context.getString(R.string.api_device_renewal);
        HttpHelper.RequestConfig request = getPoolHttpRequest(context, api);
        parseBundleRequestParams(bundle, request);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");

        HttpHelper.HttpResult response = HttpHelper.get(request);
        checkHttpResult(response);
        final String value = response.body;

        return value;
    }

    public String deviceRecycle(@NonNull Context context, @NonNull Bundle bundle) {
        final String api = context.getString(R.string.api_device_recycle);
        HttpHelper.RequestConfig request = getPoolHttpRequest(context, api);
        parseBundleRequestParams(bundle, request);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");

        HttpHelper.HttpResult response = HttpHelper.get(request);
        checkHttpResult(response);
        final String value = response.body;

        return value;
    }

    public String getObsTmpUrl(@NonNull Context context, @NonNull String pkg) {
        // Uses the default OBS temp URL path and count 0.
        return getObsTmpUrl(context, context.getString(R.string.api_get_osb_tmp_url), pkg, 0);
    }

    @SneakyThrows
    public String getObsTmpUrl(@NonNull Context context, @NonNull String api, @NonNull String pkg, int count) {
        Log.info("IRequest", "====getObsTmpUrl===" + count);
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        request.params.put("pkg", pkg);
        request.params.put("userPhoneId", sessionBundle.getString("userPhoneId"));
        setLocationParams(context, request);

        request.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = new JSONObject(request.params).toString().getBytes();
        }
        request.params = null;
        HttpHelper.HttpResult response = HttpHelper.post(request);

        try {
            // Any exception from checkHttpResult, not only AcsPlayerException, is retried after
            // 300 ms while count is below 3, so up to four requests are made. After the last
            // failure the exception is swallowed and the failing response body is returned like a
            // success; an empty body returns an empty string.
            checkHttpResult(response);
        } catch (Exception e) {
            e.printStackTrace();
            if (count < 3) {
                Thread.sleep(300);
                return getObsTmpUrl(context, api, pkg, count + 1);
            }
        }

        Log.info("IRequest", "======getObsTmpUrl======" + response.body);
        if (TextUtils.isEmpty(response.body)) {
            Log.info("IRequest", "====== getObsTmpUrl is  null ======");
            return "";
        }
        return response.body;
    }

    public String getUserPhoneIP(@NonNull Context context, @NonNull Bundle bundle) {
        // When renewal is needed, the given Bundle's contents replace sessionBundle, getAuthToken
        // renews the token there, and the result is copied back, so both Bundles end with the same
        // contents. A reported external address is saved through SpUtils; any failure there is
        // swallowed and the raw body is still returned.
        final boolean needRenewalToken = Utils.useAuthToken(bundle);
        if (needRenewalToken) {
            try {
                final String value = bundle.getString("accessToken");
                bundle.putString("originalAccessToken", value);
                sessionBundle.clear();
                sessionBundle.putAll(bundle);
                getAuthToken(context);
                bundle.clear();
                bundle.putAll(sessionBundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HttpHelper.RequestConfig request = getHttpRequest(context, context.getString(R.string.api_get_user_phone_ip));
        String userPhoneId = bundle.getString("userPhoneId");
        request.params.put("userPhoneId", userPhoneId);
        String secretKey = bundle.getString("secretKey");
        String httpUrl = request.url;
        // The address becomes path?userPhoneId=<id>&t=<ms>&sign=<sign>, signed with the Bundle's
        // secretKey or, when empty, sessionBundle's; the earlier request object is replaced by a
        // GET with a 5-second timeout.
        String completeUrl = httpUrl + "?" + buildParams(request.params, secretKey);
        request = new HttpHelper.RequestConfig(completeUrl, 5 * 1000);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");
        HttpHelper.HttpResult response = HttpHelper.get(request);
        try {
            checkHttpResult(response);
            JSONObject jsonObject = new JSONObject(response.body);
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                JSONObject nat = data.optJSONObject("external");
                if (nat != null) {
                    String address = nat.optString("address");
                    int aport = nat.optInt("aport");
                    Log.info("IRequest", "getUserPhoneIP userPhoneId " + userPhoneId + ", " + nat.optInt("aport") + ", " + data.optString("deviceId"));

                    SpUtils.addUserPhoneInfo(userPhoneId, nat.optString("address"), nat.optInt("aport"), data.optString("deviceId"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response.body;
    }

    /**
     * 查询RTSA开关
     *
     * @param ctx
     * @return
     */
    @SneakyThrows
    public boolean getRTSASwitch(Context ctx) {
        String api = ctx.getString(R.string.api_get_switch);
        String appId = getSCApplicationId(ctx);
        // Built directly on the SC application host, not through getHttpRequest.
        HttpHelper.RequestConfig request = buildHttpRequest(ctx, getHost(ctx, appId), api);
        // params is still the empty map here, so the log shows {}.
        Log.info("IRequest", "=======checkSupportDecOptimization=======" + request.params.toString());
        setLocationParams(ctx, request);
        setPublicParams(request);
        request.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);
        try {
            // Without checkHttpResult, any status other than 200 throws AcsPlayerException
            // carrying that status and body; otherwise the data boolean is returned. Exceptions
            // are printed and rethrown.
            if (response.code != 200) {
                throw new AcsPlayerException(response.code, response.body);
            }
            JSONObject jsonObject = new JSONObject(response.body);
            Log.info("IRequest", "========checkBoolResult=========" + jsonObject);
            return jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 查询是否支持解码优化
     *
     * @param ctx
     * @return
     */
    public boolean checkSupportDecOptimization(Context ctx) {
        // Uses the default decode-optimization path.
        String api = ctx.getString(R.string.api_device_check_support_dec_optimization);
        return checkSupportDecOptimization(ctx, api);
    }

    public boolean checkSupportDecOptimization(@NonNull Context context, @NonNull String api) {
        // Sends hardware, manufacturer, model, an os string such as Android_13 or harmony_ plus
        // the platform version, and the SDK level. Returns data.supported, and false when any step
        // fails, since all exceptions are swallowed.
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        request.params.put("hardware", Build.HARDWARE);
        request.params.put("manufacturer", Build.MANUFACTURER);
        request.params.put("model", Build.MODEL);
        final String value = Utils.isHarmonyOs() ? "harmony_" + Utils.getPlatformVersion() : "Android_" + Build.VERSION.RELEASE;
        request.params.put("os", value);
        request.params.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        Log.info("IRequest", "=======checkSupportDecOptimization=======" + request.params.toString());
        setLocationParams(context, request);
        setPublicParams(request);
        request.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);

        boolean isSupport = false;
        try {
            checkHttpResult(response);
            JSONObject jsonObject = new JSONObject(response.body);
            JSONObject data = jsonObject.optJSONObject("data");
            Log.info("IRequest", "codecId == " + data.optString("mediaType"));
            isSupport = data.optBoolean("supported", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSupport;
    }

    public boolean recordNewCodec(Context context) {
        // Uses the default record-codec path.
        String api = context.getString(R.string.api_record_codec);

        return recordNewCodec(context, api);
    }

    public boolean recordNewCodec(Context context, String api) {

        // Sends the codec from AcsAdapter.getMediaInfo(2) as coding, the field getProfileLastCodec
        // reads back and where 32 later selects HEVC. roomSession comes from sessionBundle; the
        // result is the data boolean from checkBoolResult.
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        final Map<String, String> params = request.params;
        params.put("category", Build.MODEL);
        int codec = AcsAdapter.getInstance().getMediaInfo(2).codec;
        Log.info("IRequest", "codec is " + codec);
        params.put("coding", String.valueOf(codec));
        params.put("roomSession", sessionBundle.getString("roomSession"));
        setPublicParams(request);
        request.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params1 = buildParams(request.params, null);
            request.body = params1.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);

        boolean isSupport = checkBoolResult(response);
        return isSupport;
    }

    public boolean renewalToken(Context context) {

        // Renews with sessionBundle.
        return this.renewalToken(context, sessionBundle);
    }

    public boolean renewalToken(Context context, Bundle bundle) {

        // Always sends a signed form body, whatever USE_CLIENT_TOKEN says. Headers use the given
        // Bundle, but the signature built by buildParams always uses sessionBundle's userId,
        // userPhoneId and secret. Returns the data boolean without checkHttpResult.
        String api = context.getString(R.string.api_client_token_renewal_token);
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        setPublicParams(request);
        request.headers = buildHeader(bundle);
        final String params = buildParams(request.params, null);
        request.body = params.getBytes();
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);

        boolean isSuccess = checkBoolResult(response);

        return isSuccess;
    }

    /**
     * 下载profile
     *
     * @param roomSession
     * @return
     */
    public boolean downloadProfile(Context context, String roomSession) {
        // Uses the default profile path.
        final String api = context.getString(R.string.api_get_profile);
        return downloadProfile(context, roomSession, api);
    }

    public boolean downloadProfile(@NonNull Context context, @NonNull String roomSession, @NonNull String api) {
        // Without checkHttpResult, an empty body returns false and a missing data field throws
        // inside the try and returns false. Non-empty content is written to profile.json under
        // AcsConfig.getRootPath() and again under the external cache directory.
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        request.params.put("roomSession", roomSession);
        request.params.put("category", Build.MODEL);
        String version = Utils.isHarmonyOs() ? "harmony_" + Utils.getPlatformVersion() : "Android_" + Build.VERSION.RELEASE;
        request.params.put("osVersion", version);
        request.params.put("clientDeviceType", "android");

        setLocationParams(context, request);

        request.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);

        Log.info("IRequest", "======downloadProfile======" + response.body);

        if (TextUtils.isEmpty(response.body)) {
            Log.info("IRequest", "====== downloadProfile is  null ======");
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(response.body);
            JSONObject data = jsonObject.optJSONObject("data");
            String value = data.optString("content");
            if (TextUtils.isEmpty(value)) {
                Log.info("IRequest", "====== downloadProfile  content is  null ======");
                return false;
            }

            // Only the first write's result is kept, and only for the log, so true is returned
            // even when it failed; a null external cache directory throws and returns false after
            // the first copy was already written.
            boolean success = Utils.writeFile(value, AcsConfig.getRootPath() + File.separator + "profile.json");
            Utils.writeFile(value, context.getExternalCacheDir().getAbsolutePath() + File.separator + "profile.json");

            Log.info("IRequest", "====== downloadProfile write complete======" + value + " write result ==" + success);
            return true;

        } catch (Exception e) {
            Log.info("IRequest", "====== downloadProfile Exception ======" + e);

            e.printStackTrace();
        }

        return false;
    }

    /**
     * 发送截屏通知
     * @param context
     * @param data
     * @return
     */
    public String notifyScreenshot(@NonNull Context context, @NonNull Bundle data) {
        // Uses the default screenshot path.
        final String api = context.getString(R.string.api_screenshot);
        return notifyScreenshot(context, data, api);
    }

    public String notifyScreenshot(@NonNull Context context, @NonNull Bundle data, @NonNull String api) {
        // Returns null without a request unless screenshot_callback_url, userPhoneId, pkgName,
        // accessToken and secretKey are all non-empty; secretKey is read twice, once as the
        // signing key. The named fields are sent as pkg, uid, userPhoneId and url, and
        // parseBundleRequestParams then adds every other non-credential entry under its own key.
        // Both body forms are signed with that secretKey.
        String screenCallBackUrl = data.getString("screenshot_callback_url");
        String userPhoneId = data.getString("userPhoneId");
        String secretKey = data.getString("secretKey", "");
        String pkgName = data.getString("pkgName");
        String token = data.getString("accessToken");
        String sessionId = data.getString("secretKey");
        if (TextUtils.isEmpty(screenCallBackUrl) || TextUtils.isEmpty(userPhoneId) || TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(token) || TextUtils.isEmpty(sessionId)) {
            Log.info("IRequest", "screenCallBackUrl or userPhoneId invalid params return .");
            return null;
        }

        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        request.params.put("pkg", data.getString("pkgName"));
        request.params.put("uid", data.getString("userPhoneId"));
        request.params.put("userPhoneId", data.getString("userPhoneId"));
        request.params.put("url", data.getString("screenshot_callback_url"));
        parseBundleRequestParams(data, request);
        request.headers = buildHeader(data, "ACCESS_TOKEN");

        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, secretKey);
            request.body = params.getBytes();
        } else {
            final String json = buildJsonBody(request.params, secretKey);
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);

        checkHttpResult(response);

        final String value = response.body;

        return value;
    }

    public void join(final Context ctx) {
        // Uses the default join path.
        final String api = ctx.getString(R.string.api_join);
        join(ctx, api);
    }

    @SneakyThrows
    public void join(@NonNull Context context, @NonNull String api) {
        // Posts roomSession from sessionBundle and, once checkHttpResult passes, writes the
        // connection fields into sessionBundle through assembleStreamBundle; unlike the launch
        // path it does not open streaming, pick a codec or download a profile.
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        String roomSession = this.sessionBundle.getString("roomSession");
        request.params.put("roomSession", roomSession);

        request.headers = buildHeader(this.sessionBundle);

        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }

        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);

        checkHttpResult(response);


        JSONObject resultRoot = new JSONObject(response.body);

        final int status = resultRoot.optInt("reconnectionFlag", 0);
        assembleStreamBundle(sessionBundle, resultRoot);

        Log.info("IRequest", " ------- join end --------");

    }

    /**
     * 踢其他用户
     *
     * @param context
     * @param ownerUid
     * @return
     */
    public boolean kickUser(@NonNull Context context, @NonNull String ownerUid) {

        // Uses the default kick path.
        return kickUser(context, context.getString(R.string.api_kick_user), ownerUid);
    }

    public boolean kickUser(@NonNull Context context, @NonNull String api, @NonNull String ownerUid) {
        // The ownerUid argument is sent as visitorUid; returns the data boolean after
        // checkHttpResult.
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        request.params.put("visitorUid", String.valueOf(ownerUid));
        setLocationParams(context, request);

        request.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);

        checkHttpResult(response);
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(response.body);
            result = jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean kickAllUsers(@NonNull Context context) {
        // Uses the default kick-all path.
        return kickAllUsers(context, context.getString(R.string.api_kick_all_users));
    }

    public boolean kickAllUsers(@NonNull Context context, @NonNull String api) {
        HttpHelper.RequestConfig request = getHttpRequest(context, api);
        // masterUid is taken from StreamSdkW.StreamSdkU().StreamSdkD().token; returns the data
        // boolean after checkHttpResult.
        request.params.put("masterUid", com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkD().token);
        setLocationParams(context, request);

        request.headers = buildHeader(sessionBundle);

        if (CloudAppClientInternal.Flags.USE_CLIENT_TOKEN) {
            final String params = buildParams(request.params, null);
            request.body = params.getBytes();
        } else {
            final String json = new JSONObject(request.params).toString();
            request.body = json.getBytes();
        }

        request.params = null;

        HttpHelper.HttpResult response = HttpHelper.post(request);
        checkHttpResult(response);
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(response.body);
            result = jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 上传tracer
     * @param ctx
     * @param jsonObject
     */
    public void uploadTrace(@NonNull Context ctx, @NonNull JSONObject jsonObject) {
        // The upload address is the trace host plus the resource pattern filled with the channel
        // and today's date as yyyy-MM-dd in the device's default time zone, normalized by
        // UrlUtils. The post result is ignored.
        String api = TraceConfig.getTraceHost() + String.format(ctx.getString(R.string.api_trace_upload), CloudAppClient.getChannel(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        String value = UrlUtils.normalize(api);
        postJsonUnSign(jsonObject, value);

    }

    public void uploadTraceSudunInfo(@NonNull Context ctx, @NonNull JSONObject jsonObject) {
        // Same as uploadTrace, but the pattern takes only the date, no channel.
        String api = TraceConfig.getTraceHost() + String.format(ctx.getString(R.string.api_trace_sudun_info), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        String value = UrlUtils.normalize(api);
        postJsonUnSign(jsonObject, value);
    }

    public void uploadTraceBehaviorInfo(@NonNull Context ctx, @NonNull JSONObject jsonObject) {
        //trace_behavior_info
        String api = TraceConfig.getTraceHost() + String.format(ctx.getString(R.string.api_trace_behavior_info), CloudAppClient.getChannel(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        String value = UrlUtils.normalize(api);
        postJsonUnSign(jsonObject, value);
    }

    public void uploadStatusTrace(@NonNull Context ctx, @NonNull String api, @NonNull JSONObject jsonObject) {
        // The caller supplies the pattern, which must take the channel and then the date as its
        // two placeholders.
        String value = TraceConfig.getTraceHost() + String.format(api, CloudAppClient.getChannel(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        String address = UrlUtils.normalize(value);
        postJsonUnSign(jsonObject, address);
    }

    /**
     * 上报profile信息
     *
     * @param jsonObject
     */
    public void uploadProfileTrace(@NonNull Context ctx, @NonNull JSONObject jsonObject) {
        String api = ctx.getString(R.string.api_profile_trace_upload);
        // Profile-trace path with channel and date.
        String value = TraceConfig.getTraceHost() + String.format(api, CloudAppClient.getChannel(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        String address = UrlUtils.normalize(value);
        postJsonUnSign(jsonObject, address);
    }

    /**
     * 无签名POST
     */
    @SneakyThrows
    public static String postJsonUnSign(JSONObject paramsObj, String url) {

        // Sends the JSON without any signature and returns the response text joined by readStream,
        // or null on any exception; the finally block closes the output and disconnects on both
        // paths.
        String result = null;
        HttpURLConnection conn = null;
        OutputStream outputStream = null;

        try {
            String sign = paramsObj.toString();
            URL url1 = new URL(url);
            conn = (HttpURLConnection) url1.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.connect();
            outputStream = conn.getOutputStream();
            outputStream.write(paramsObj.toString().getBytes("UTF-8"));
            InputStream inputStream = conn.getInputStream();
            result = readStream(inputStream);
            outputStream.flush();
            outputStream.close();
            conn.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        } finally {

            if (outputStream != null) {
                outputStream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    @SneakyThrows
    public JSONObject buildJsonParams(Map<String, String> params, String secretKey, Bundle bundle) {
        // Same signing as buildParams but returns JSON: raw values go into the object while their
        // URL-encoded forms are signed, any incoming sign key is skipped, t is the current time in
        // milliseconds as text, and the sign uses the given Bundle's user ids. A value that fails
        // to encode leaves its key out of both the JSON and the signature.
        ArrayList<String> values = new ArrayList<>();
        JSONObject json = new JSONObject();
        String empty = "";
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }
                if (!key.equals("sign")) {
                    try {
                        values.add(URLEncoder.encode(value, "UTF-8"));
                        json.putOpt(key, value);
                    } catch (Exception e) {
                        Log.error(key, e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        json.putOpt("t", timestamp);
        values.add(timestamp);
        String sign = buildSignValue(values, secretKey, bundle);
        json.putOpt("sign", sign != null ? sign : empty);
        return json;
    }

    public String buildParams(Map<String, String> params, String secretKey) {
        // Produces key=value pairs joined by &, then t and sign, so params {pkg: "a b"} give
        // pkg=a+b&t=T&sign=S, since URLEncoder turns the space into +. Only the encoded values and
        // the timestamp are signed, not the keys, and the signature always uses sessionBundle for
        // user ids and the fallback secret. Key order follows the HashMap, which does not change
        // the sign because buildSignValue sorts the values.
        ArrayList<String> values = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        String empty = "";
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }
                if (!key.equals("sign")) {
                    try {
                        String encoded = URLEncoder.encode(value, "UTF-8");
                        values.add(encoded);
                        sb.append(key);
                        sb.append("=");
                        sb.append(encoded);
                        sb.append("&");
                    } catch (Exception e) {
                        Log.error(key, e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        StringBuilder query = sb.append("t=").append(timestamp).append("&");
        values.add(timestamp);
        String sign = buildSignValue(values, secretKey, sessionBundle);
        String signValue = sign != null ? sign : empty;
        return query.append("sign=").append(signValue).toString();
    }

    /** The parameters as a JSON body, with the timestamp and the sign that buildParams adds to a form body. */
    public String buildJsonBody(Map<String, String> params, String secretKey) {
        // Null params become an empty map for the JSON; buildParams accepts null too.
        JSONObject json = new JSONObject(params == null ? new HashMap<String, String>() : params);
        String form = buildParams(params, secretKey);
        try {
            // The regex keeps the text after the last t= that starts the string or follows &,
            // which is the timestamp buildParams appended; the sign is everything after the last
            // sign=. Example: pkg=a&t=123&sign=ab gives t 123 and sign ab. Values stay raw in the
            // JSON, and a caller key named t or sign is overwritten.
            json.put("t", form.replaceAll(".*(^|&)t=([^&]*).*", "$2"));
            json.put("sign", form.substring(form.lastIndexOf("sign=") + 5));
        } catch (Exception e) {
            Log.error("IRequest", e.toString());
        }
        return json.toString();
    }

    public String buildSignValue(@NonNull List<String> list, @Nullable String secretKey, @NonNull Bundle bundle) {
        // A null or empty secretKey falls back to the Bundle's secretKey. Values are sorted in
        // place by String.compareTo, joined with &, and followed by &userId&userPhoneId&secretKey,
        // where a missing value appends the text null; the MD5 digest of that text goes to
        // StreamSdkF.StreamSdkQ, and a failure returns null. Example: values b, a, 123 with ids U
        // and P and key K give 123&a&b&U&P&K. The list must hold at least one value, which both
        // builders meet by adding the timestamp.
        if (TextUtils.isEmpty(secretKey)) {
            secretKey = bundle.getString("secretKey");
        }
        if (list.size() > 1) {
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
        }
        StringBuilder sb = new StringBuilder();
        sb.append(list.get(0));
        for (int i = 1; i < list.size(); i++) {
            sb.append("&");
            sb.append(list.get(i));
        }
        sb.append("&").append(bundle.getString("userId")).append("&").append(bundle.getString("userPhoneId")).append("&").append(secretKey);
        String sign = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            messageDigest.update(sb.toString().getBytes());
            sign = com.cylara.utils.StreamSdkF.StreamSdkQ(messageDigest.digest());
        } catch (Exception exception) {
            Log.error("IRequest", exception.toString());
            exception.printStackTrace();
        }
        return sign;
    }

    /**
     * Subclasses decide what to release; this class never calls it itself.
     */
    public abstract void recycle();

}
