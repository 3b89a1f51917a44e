/*
 * Requests are built and enqueued on a single static URLHttpClient shared by all instances,
 * created lazily by init on the first send and discarded by release. onHandleParams signs the
 * parameter map with the app sign key, serializes it to JSON and replaces it with a single
 * RSA-encrypted field. onHandleParamsWithoutRSA only signs. Each send method checks the URL, calls
 * init, builds a query, form, JSON, protobuf or multipart request, and hands it to the client with
 * the caller's callback. PUT file uploads instead start a FileReadTask, which carries the URL and
 * listener in an UploadCallback.
 */
package com.galravex.telribex.base.network;

import android.text.TextUtils;
import android.util.Log;

import com.mitenia.CallBack;
import com.mitenia.FormBody;
import com.mitenia.JsonBody;
import com.mitenia.MultipartBody;
import com.mitenia.Request;
import com.mitenia.RequestBody;
import com.mitenia.URLHttpClient;
import com.galravex.telribex.util.EncryptUtils;
import com.galravex.lib.network.net.HeaderInterceptor;
import com.galravex.lib.network.net.StatisInterceptor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.sdk.helper.AppConfig;
import app.sdk.helper.FileReadTask;
import app.sdk.helper.SignatureUtils;

public class HttpRequestHelper {
    private static final int TIME_OUT_SECONDS = 30;
    /**
     * Cleared by release so that the next send rebuilds the client.
     */
    public static boolean mIsInit = false;

    /** 读取文件后PUT上传的地址与回调 */
    public static class UploadCallback implements FileReadTask.ReadCallback {
        /**
         * Carries the target URL and listener from sendPutFileRequest into the file-read task's
         * callback.
         */
        public final String url;
        public final CallBack listener;

        public UploadCallback(String url, CallBack listener) {
            this.url = url;
            this.listener = listener;
        }
    }
    /**
     * Null until init runs and null again after release. Every instance shares it.
     */
    public static URLHttpClient mHttpClient;
    private static HeaderInterceptor mHeaderInterceptor;

    /**
     * Returns early once initialised. The client gets 30-second connect and read timeouts, a
     * header interceptor preloaded with device=android, a statistics interceptor, and logging off.
     */
    public static void init() {
        if (mIsInit) {
            return;
        }
        mHeaderInterceptor = new HeaderInterceptor();
        mHeaderInterceptor.addHeader("device", "android");
        mHttpClient = new URLHttpClient.Builder()
                .connectTimeOut(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .readTimeOut(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(mHeaderInterceptor)
                .addInterceptor(new StatisInterceptor())
                .openLog(false)
                .build();

        mIsInit = true;
    }

    /**
     * After release, the next send call reaches init and builds a fresh client and interceptor.
     */
    public static void release() {
        if (mHttpClient != null) {
            mHttpClient.release();
            mHttpClient = null;
        }
        mIsInit = false;
    }

    public Map<String, Object> addParams(Map<String, Object> params) {
        return null;
    }

    public Map<String, Object> addParams3(Map<String, Object> params) {
        return params;
    }

    private Map<String, Object> replaceMap(Map<String, Object> map) {
        final Map<String, Object> newMap = new HashMap<>();
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof String) {
                newMap.put(key, ((String) value).replaceAll(" ", ""));
            } else {
                newMap.put(key, value);
            }
        }
        return newMap;
    }

    public Map<String, Object> onHandleParamsWithoutRSA(Map<String, Object> params) {
        // The caller's map gets the sign key and is returned itself. If signing throws, the same
        // map is returned without a sign.
        if (params != null && !params.isEmpty()) {
            try {
                // 签名
                params.put("sign", SignatureUtils.sign(SignatureUtils.buildSource(params), AppConfig.signKey));
                JSONObject jsonObject = new JSONObject(params);
                String jsonData = jsonObject.toString();
                return params;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    public Map<String, Object> onHandleParams(Map<String, Object> params) {
        // Null or empty params are returned untouched, so no sign and no encryption happen for
        // them.
        if (params != null && !params.isEmpty()) {
            Map<String, Object> sendRequestMap = new HashMap<>();
            try {
                // 签名
                params.put("sign", SignatureUtils.sign(SignatureUtils.buildSource(params), AppConfig.signKey));
                // 将整个json进行rsa加密
                JSONObject jsonObject = new JSONObject(params);
                // This JSON includes the sign field, so the encrypted payload carries both data
                // and signature.
                String jsonData = jsonObject.toString();

                // 加密
                String rsaParams = EncryptUtils.INSTANCE.rsaEncrypt(jsonData);
                Log.i("SDKTelriBex", "p:" + rsaParams);
                sendRequestMap.put("rsa_params", rsaParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the new map even when a step threw. In that case it is empty and the request
            // goes out with no parameters.
            return sendRequestMap;

        }
        return params;
    }

    /**
     * GET请求
     */
    public void sendGetRequest(String url, CallBack callBack, Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Called before each build so the client exists even after a release.
        init();

        Request request = new Request.Builder()
                .url(url)
                .addHeader(headers)
                .get(params)
                .build();

        mHttpClient.enqueue(request, callBack);
    }

    /**
     * POST请求
     */
    public void sendPostRequest(String url, CallBack callBack, Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        init();

        // Params become form fields, unlike the JSON body used by sendPostJsonRequest.
        RequestBody body = new FormBody.Builder()
                .addParameter(params)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader(headers)
                .post(body)
                .build();

        mHttpClient.enqueue(request, callBack);
    }

    /**
     * POST请求
     */
    public void sendPostJsonRequest(String url, CallBack callBack, Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        init();

        RequestBody body = new JsonBody.Builder()
                .addParameter(params)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader(headers)
                .post(body)
                .build();

        mHttpClient.enqueue(request, callBack);
    }

    /**
     * POST请求
     */
    public void sendPostProtobufRequest(String url, CallBack callBack, byte[] byteData, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        init();

        // Sends raw bytes as application/x-protobuf. None of AbsBaseRequest's methods call it.
        RequestBody body = new RequestBody.Builder()
                .contentType("application/x-protobuf")
                .addParameter(byteData)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader(headers)
                .post(body)
                .build();

        mHttpClient.enqueue(request, callBack);
    }

    /**
     * PUT请求 提交json数据
     */
    public void sendPutJsonRequest(String url, CallBack callBack, Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        init();

        RequestBody body = new JsonBody.Builder()
                .addParameter(params)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader(headers)
                .put(body)
                .build();

        mHttpClient.enqueue(request, callBack);
    }

    /**
     * PUT请求
     */
    public void sendPutRequest(String url, CallBack callBack, Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        init();

        RequestBody body = new FormBody.Builder()
                .addParameter(params)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader(headers)
                .put(body)
                .build();

        mHttpClient.enqueue(request, callBack);
    }

    /**
     * POST上传文件请求
     */
    public void sendPostFileRequest(String url, CallBack callBack, Map<String, Object> params, String fileKey, File file, Map<String, String> headers) {
        // Null or empty params or a null file drop the request silently, with no callback.
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty() || file == null) {
            return;
        }
        init();

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each param becomes its own form part before the file part is appended under fileKey.
            multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        // The file is sent as application/octet-stream and named after the file's own name.
        RequestBody fileRequestBody = new RequestBody.Builder()
                .contentType("application/octet-stream")
                .addParameter(file.getName(), file)
                .build();
        multipartBuilder.addFormDataPart(fileKey, fileRequestBody);

        Request request = new Request.Builder()
                .url(url)
                .addHeader(headers)
                .removeHeader("device")
                .post(multipartBuilder.build())
                .build();

        mHttpClient.enqueue(request, callBack);

    }

    /**
     * GET请求 指定超时时间
     */
    public void sendGetRequest(String url, CallBack callBack, Map<String, Object> params, Map<String, String> headers, int connectTimeOut, int readTimeOut) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        init();


        Request request = new Request.Builder()
                .url(url)
                .addHeader(headers)
                .get(params)
                .connectTimeOut(connectTimeOut)
                .readTimeOut(readTimeOut)
                .build();

        mHttpClient.enqueue(request, callBack);
    }

    /**
     * 读取待上传的文件数据
     */
    public void sendPutFileRequest(String url, File file, CallBack callBack) {
        // An empty URL or null file returns without notifying the callback.
        if (TextUtils.isEmpty(url) || file == null) {
            return;
        }
        init();

        try {
            // The file is read by an asynchronous task, and the upload continues from
            // UploadCallback. Exceptions while creating or starting the task are only printed, and
            // the callback hears nothing.
            FileReadTask task = new FileReadTask(new UploadCallback(url, callBack));
            task.execute(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
