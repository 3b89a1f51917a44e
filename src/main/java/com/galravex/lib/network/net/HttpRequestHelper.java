/*
 * Wraps one shared URLHttpClient behind instance methods that send GET, form, JSON, protobuf and
 * multipart requests asynchronously, and builds the common parameter maps those requests carry.
 * Each send method first rejects a null or empty URL, then calls init(), which builds the static
 * client once with 10-second timeouts, a statistics interceptor and a header interceptor that
 * starts with device=android. The static addHeader and removeHeader edit that shared interceptor,
 * so they affect later requests from every instance. addParams fills in app, promotion and device
 * fields, strips whitespace from string values and adds an HMAC-SHA1 sign over the key-sorted
 * pairs. release() drops the client so the next send builds a new one.
 */
package com.galravex.lib.network.net;

import android.text.TextUtils;

import com.mitenia.CallBack;
import com.mitenia.EventListener;
import com.mitenia.FormBody;
import com.mitenia.JsonBody;
import com.mitenia.MultipartBody;
import com.mitenia.Request;
import com.mitenia.RequestBody;
import com.mitenia.URLHttpClient;
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.authentication.ApmModuleInterface;
import com.galravex.lib.authentication.SDKServiceUtil;
import com.galravex.lib.bean.InitParameter;
import com.galravex.lib.constant.DeviceInfoConstant;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.oaid.OAIDConstants;
import com.galravex.lib.util.MD5Util;
import com.galravex.lib.util.deviceutils.GMAppVersionUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * http请求帮助类
 *
 */
public class HttpRequestHelper {

    /**
     * Guards init() and is cleared by release(), so the client is rebuilt on the next send; it is
     * public, so outside code can also read or change it.
     */
    public static boolean mIsInit = false;
    /**
     * Used for both the connect and the read timeout.
     */
    private static final int TIME_OUT_SECONDS = 10;
    private static URLHttpClient mHttpClient;
    /**
     * Kept so headers can be added or removed after the client is built; each real init() replaces
     * it with a fresh interceptor holding only device=android.
     */
    private static HeaderInterceptor mHeaderInterceptor;

    /**
     * Builds the shared client only once; later calls return at once until release() clears
     * mIsInit.
     */
    public static void init() {
        if (mIsInit) {
            return;
        }

        EventListener.Factory factory = null;

        // The APM service is optional: with none, the client is built with a null event listener
        // factory.
        ApmModuleInterface apmService = SDKServiceUtil.getApmService();
        if (apmService != null) {
            factory = apmService.getURLHttpListener();
        }

        // Because a new interceptor is made here, custom headers added before a release() are not
        // carried into the rebuilt client.
        mHeaderInterceptor = new HeaderInterceptor();
        mHeaderInterceptor.addHeader("device", "android");
        mHttpClient = new URLHttpClient.Builder().connectTimeOut(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .readTimeOut(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .eventListenerFactory(factory)
                .addInterceptor(new StatisInterceptor())
                .addInterceptor(mHeaderInterceptor)
                .openLog(false)
                .build();
        // Set only after build() returns, so if the builder throws, the next send tries init()
        // again.
        mIsInit = true;
    }

    /**
     * 添加请求头
     */
    public static void addHeader(String k, String v) {
        // Before the first init() this is a no-op and the header is dropped.
        if (mHeaderInterceptor != null) {
            mHeaderInterceptor.addHeader(k, v);
        }
    }

    /**
     * 移除请求头
     */
    public static void removeHeader(String key) {
        // Removes the header for every later request from all instances, since the interceptor is
        // static; does nothing before init().
        if (mHeaderInterceptor != null) {
            mHeaderInterceptor.removeHeader(key);
        }
    }

    /**
     * @param url      请求路径
     * @param callBack 响应结果
     * @param params   请求参数
     * @param header   请求头
     */
    public void sendGetRequest(final String url,
                               CallBack callBack,
                               Map<String, Object> params,
                               Map<String, String> header) {
        // A null or empty URL sends nothing, and callBack is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Creates the shared client on first use or after release().
        init();

        Request request = new Request.Builder()
                .url(url)
                .addHeader(header)
                .get(params)
                .build();
        // Returns at once; the response or error is delivered through callBack.
        mHttpClient.enqueue(request, callBack);
    }

    /**
     * @param url      请求路径
     * @param callBack 响应结果
     * @param params   请求入参
     * @param header   请求头
     */
    public void sendPostRequest(String url,
                                CallBack callBack,
                                Map<String, Object> params,
                                Map<String, String> header) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        init();

        // Encodes params as a form body; the header map is set on this request only.
        RequestBody body = new FormBody.Builder().addParameter(params).build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader(header)
                .post(body).build();

        mHttpClient.enqueue(request, callBack);
    }

    /**
     * @param url      请求路径
     * @param callBack 响应结果
     * @param params   请求入参
     * @param header   请求头
     */
    public void sendPostJsonRequest(String url,
                                    CallBack callBack,
                                    Map<String, Object> params,
                                    Map<String, String> header) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        init();

        // Same flow as sendPostRequest, but params are written as a JSON body.
        RequestBody body = new JsonBody.Builder().addParameter(params).build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader(header)
                .post(body).build();

        mHttpClient.enqueue(request, callBack);
    }

    /**
     * 数据Protobuf格式请求
     *
     * @param protoBytes data 类型
     */
    public void sendPostProtobufRequest(String url,
                                        CallBack callBack,
                                        byte[] protoBytes,
                                        Map<String, String> header) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        init();

        // The bytes are sent as given with content type application/x-protobuf; protoBytes is not
        // checked for null or empty.
        RequestBody body = new RequestBody.Builder()
                .contentType("application/x-protobuf")
                .addParameter(protoBytes)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader(header)
                .post(body).build();
        mHttpClient.enqueue(request, callBack);
    }

    /**
     * 文件表单请求
     */
    public void sendPostFileRequest(String url,
                                    CallBack callBack,
                                    Map<String, Object> params,
                                    Map<String, String> header) {
        // Unlike the other senders, a null or empty params map also sends nothing.
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return;
        }

        init();

        MultipartBody.Builder builder = new MultipartBody.Builder();
        Set<String> strset = params.keySet();
        for (String key : strset) {
            Object obj = params.get(key);
            // File values become parts of type application/octet-stream that carry the file's own
            // name; any other value, including null, is passed to addFormDataPart as is.
            if (obj instanceof File) {
                File value = (File) obj;
                RequestBody body = new RequestBody.Builder()
                        .contentType("application/octet-stream")
                        .addParameter(value.getName(), value).build();
                builder.addFormDataPart(key, body);
            } else {
                builder.addFormDataPart(key, obj);
            }
        }

        Request request = new Request.Builder()
                .url(url)
                .addHeader(header)
                .removeHeader("device")
                .post(builder.build()).build();
        mHttpClient.enqueue(request, callBack);
    }

    /**
     * 添加默认参数
     */
    protected Map<String, Object> addParams(Map<String, Object> map) {
        Map<String, Object> params = null;
        try {
            // The caller's map is filled with the defaults in place, but the signed map returned
            // is a new copy.
            if (map == null) {
                map = new HashMap<>();
            }
            // These fixed fields overwrite any caller values under the same keys.
            map.put("appid", HttpConstant.SDK_APPID);
            map.put("game_id", HttpConstant.SDK_GAME_ID);
            map.put("promote_id", HttpConstant.SDK_PROMOTE_ID);
            map.put("promote_info", HttpConstant.SDK_PROMOTE_INFO);
            map.put("promote_ks", HttpConstant.SDK_PROMOTE_KS);
            map.put("promote_gdt", HttpConstant.SDK_PROMOTE_GDT);
            map.put("ad_platform", HttpConstant.SDK_TRIPARTITE);
            map.put("oaid", OAIDConstants.OAID);
            map.put("imei", HttpConstant.IMEI);
            map.put("package_name", HttpConstant.SDK_PACK_NAME);
            map.put("channel_id", HttpConstant.SDK_CHANNEL_ID);
            map.put("is_ad_bag", HttpConstant.SDK_IS_BAG);
            map.put("device_id", DeviceInfoConstant.INSTANCE.getANDROID_ID());
            // _device_info is added only once the SDK reports itself initialised; before that the
            // map is signed without it.
            if (GMSDKUtil.INSTANCE.getInited()) {
                //初始化渠道等信息
                HashMap<String, Object> deviceInfo = new HashMap<>();
                deviceInfo.put("device", DeviceInfoConstant.getDeviceInfo());
                deviceInfo.put("net_type", DeviceInfoConstant.INSTANCE.getNETWORK_TYPE());
                // The same fixed version string appears again in addParams2.
                deviceInfo.put("sdk_ver", "1.3.9.1");
                deviceInfo.put("app_ver", GMAppVersionUtils.getVersionName(SDKContextHolder.getApplicationContext()));
                final String mainAppId = SDKConstant.INSTANCE.getMAIN_APP_ID();
                deviceInfo.put("appid", mainAppId);
                // channel is included only when an InitParameter exists for the main app id and
                // its channel is non-empty.
                final InitParameter initParameter = GMSDKUtil.getInitParameter(mainAppId);
                if (initParameter != null && !TextUtils.isEmpty(initParameter.getChannel())) {
                    deviceInfo.put("channel", initParameter.getChannel());
                }
                JSONObject jsonObject = new JSONObject(deviceInfo);
                // URLEncoder turns spaces into '+', so the later whitespace strip cannot change
                // this value, and the sign covers the encoded form.
                map.put("_device_info", URLEncoder.encode(jsonObject.toString(), "UTF-8"));
            }
            // 去掉参数中的空格
            params = removeSpacesOfMapValue(map);
            // 将所有参数排序后和key拼接用hmac_sha1加密
            String rst = map2SortString(params);
            // Example: after the strip, {b="x y", a=1} becomes {a=1, b="xy"}; map2SortString gives
            // "a=1&b=xy", which is then HMAC-SHA1 signed with the SDK key.
            params.put("sign", MD5Util.hmacSha1Encrypt(rst, HttpConstant.SDK_SHA1Key));
        } catch (Exception e) {
            // Errors are only printed: the caller gets null if the failure came before the copy
            // was made, or a map without sign if signing failed.
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 添加默认参数2
     */
    protected Map<String, Object> addParams2(Map<String, Object> map) {
        // Unlike addParams, this modifies and returns the caller's own map (or a new one for
        // null), adds no sign and strips no whitespace.
        Map<String, Object> params = null;
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("device", DeviceInfoConstant.getDeviceInfo());
        map.put("net_type", DeviceInfoConstant.INSTANCE.getNETWORK_TYPE());
        map.put("sdk_ver", "1.3.9.1");
        map.put("app_ver", GMAppVersionUtils.getVersionName(SDKContextHolder.getApplicationContext()));
        // A non-empty String appid from the caller is kept; null, an empty string or a non-String
        // value such as Integer 123 is replaced by the main app id.
        final Object appidParam = map.get("appid");
        String appId = null;
        if (appidParam instanceof String) {
            appId = (String) appidParam;
        }
        if (TextUtils.isEmpty(appId)) {
            appId = SDKConstant.INSTANCE.getMAIN_APP_ID();
            map.put("appid", appId);
        }
        // The channel is looked up for the chosen appid, which may be the caller's rather than the
        // main one.
        final InitParameter initParameter = GMSDKUtil.getInitParameter(appId);
        if (initParameter != null && !TextUtils.isEmpty(initParameter.getChannel())) {
            map.put("channel", initParameter.getChannel());
        }
        params = map;
        return params;
    }

    /**
     * 原样返回参数
     */
    protected Map<String, Object> addParams3(Map<String, Object> map) {
        // Returns the same reference, possibly null, with no defaults and no sign.
        return map;
    }

    /**
     * 将参数的值空格去除
     *
     * @param params 需要去除参数空格的map
     * @return 返回去除参数中空格的map
     */
    private Map<String, Object> removeSpacesOfMapValue(Map<String, Object> params) {
        // The caller's map must be non-null; a new HashMap is returned.
        Map<String, Object> rstMap = new HashMap<>();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            Object param = params.get(key);
            if (param instanceof String) {
                // The regex \s removes every whitespace character, not just spaces: "a b\tc"
                // becomes "abc"; non-String values are copied unchanged.
                String paramNew = ((String) param).replaceAll("\\s", "");
                rstMap.put(key, paramNew);
            } else {
                rstMap.put(key, param);
            }
        }
        return rstMap;
    }

    /**
     * 将map转换为根据key排序后拼接的字符串
     *
     * @param rstMap 需要拼接的map
     * @return 返回拼接后的字符串
     */
    private String map2SortString(Map<String, Object> rstMap) {
        if (rstMap != null && !rstMap.isEmpty()) {
            // TreeMap orders keys by String natural order; its toString gives "{a=1, b=xy}", which
            // the replacements turn into "a=1&b=xy". Values are not URL-encoded, and a null value
            // prints as "null".
            TreeMap<String, Object> treeMap = new TreeMap<>(rstMap);
            return treeMap.toString().replace(", ", "&")
                    .replace("{", "").replace("}", "");
        }
        // Reached only for a null or empty map.
        return null;
    }

    /**
     * 释放
     */
    public static void release() {
        // mHeaderInterceptor is kept, so addHeader still works but edits an interceptor that the
        // next init() replaces.
        if (mHttpClient != null) {
            mHttpClient.release();
        }
        mHttpClient = null;
        mIsInit = false;
    }

}
