/*
 * Static entry points that run one named backend call on a worker thread and report back through
 * an IRequestListener. Each wrapper passes a method name to executeWithRetry. It looks up a public
 * IRequestV2 method of that name taking (Context, Bundle) and invokes it on whatever request
 * RequestRouter currently selects. When a retry count is given, it retries on an empty data field
 * or an exception. A retry sleeps on the worker thread and then starts a fresh task. A finished
 * chain ends in onSuccess or onError, or in no callback when the raw result is empty, the listener
 * is null or the share type is unmapped.
 */
package com.zallevan.client.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.trace.TraceReporter;
import com.zallevan.client.trace.BaseElkTracer;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * HttpRequester helper.
 */
public final class RequestHelper {
    /**
     * Replaces the bundle on the request picked by the current player type; a later
     * RequestRouter.setPlayerType carries it over to a newly selected request.
     */
    public static final void applyBundle(Bundle bundle) {
        RequestRouter.getCurrentRequest().putBundle(bundle);
    }

    /**
     * 发起请求，不重试
     *
     * @param context         context.
     * @param requestListener callback
     */
    public static void startRequest(Context context, String methodName, Bundle bundle, IRequestListener requestListener) {
        // A count of -1 turns retrying off, so the limit and wait are only logged; one empty-data
        // answer or one exception ends the call.
        executeWithRetry(context, methodName, bundle, requestListener, -1, 0, 1000);
    }

    /**
     * Also the re-entry point for each retry, which passes the incremented count back in.
     */
    public static void startRequest(Context context, final String methodName, final Bundle bundle, final IRequestListener requestListener, int loopCount, final int maxLoopCount, long onceWait) {
        executeWithRetry(context, methodName, bundle, requestListener, loopCount, maxLoopCount, onceWait);
    }

    /**
     * 查询配置信息
     *
     * @param requestListener callback
     */
    public static void queryConfigInfo(Bundle bundle, IRequestListener requestListener) {
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "queryConfigInfo", bundle, requestListener);
    }

    /**
     * 查服务告警信息
     *
     * @param requestListener callback
     */
    public static void getServiceAlertInfo(Bundle bundle, IRequestListener requestListener) {
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "getServiceAlertInfo", bundle, requestListener);
    }

    public static void getAuthToken(Bundle bundle, IRequestListener requestListener) {
        Log.info("HttpRequester", "requestTempAuthToken begin ");
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "getAuthToken", bundle, requestListener);
    }

    /**
     * getSdkConfigInit
     *
     * @param bundle          parm.
     * @param requestListener callback
     */
    public static void getSdkConfigInit(Bundle bundle, IRequestListener requestListener) {
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "getSdkConfigInit", bundle, requestListener);
    }

    /**
     * getUserPhoneIP
     *
     * @param bundle          parm.
     * @param requestListener callback
     */
    public static void getUserPhoneIP(Bundle bundle, IRequestListener requestListener) {
        // Spells out the same no-retry arguments the four-argument startRequest uses.
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "getUserPhoneIP", bundle, requestListener, -1, 0, 1000);
    }

    /**
     * setAFKTime
     *
     * @param bundle          parm.
     * @param requestListener callback
     */
    public static void setAFKTime(Bundle bundle, IRequestListener requestListener) {
        // Starts at count 0 with limit 3, so an empty data field or an exception allows up to five
        // invocations (counts 0 through 4), 500 ms apart, before the last result or error is
        // delivered.
        executeWithRetry(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "setAFKTime", bundle, requestListener, 0, 3, 500);
    }

    /**
     * 机型分配
     *
     * @param requestListener callback
     */
    public static void deviceDistribute(Bundle bundle, IRequestListener requestListener) {
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "deviceDistribute", bundle, requestListener);
    }

    /**
     * 机型列表
     *
     * @param requestListener callback
     */
    public static void deviceList(Bundle bundle, IRequestListener requestListener) {
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "deviceList", bundle, requestListener);
    }

    /**
     * 机型续租
     *
     * @param requestListener callback
     */
    public static void deviceRenewal(Bundle bundle, IRequestListener requestListener) {
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "deviceRenewal", bundle, requestListener);
    }

    /**
     * 冻结机型
     *
     * @param requestListener callback
     */
    public static void deviceFreeze(Bundle bundle, IRequestListener requestListener) {
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "deviceFreeze", bundle, requestListener);
    }

    /**
     * 归还机器
     *
     * @param requestListener callback
     */
    public static void deviceRecycle(Bundle bundle, IRequestListener requestListener) {
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "deviceRecycle", bundle, requestListener);
    }

    /**
     * 获取obs上传地址
     */
    public static void getLogUploadObsUrl(Bundle bundle, IRequestListener requestListener) {
        // Starting at 1 with limit 3 allows up to four invocations (counts 1 to 4), one second
        // apart.
        executeWithRetry(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "getLogUploadObsUrl", bundle, requestListener, 1, 3, 1000);
    }


    public static void reportObsLogRecord(Bundle bundle, IRequestListener requestListener) {
        // Same retry budget as getLogUploadObsUrl.
        executeWithRetry(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "reportObsLogRecord", bundle, requestListener, 1, 3, 1000);
    }

    /**
     * 用户权限赠送
     *
     * @param bundle          parm.
     * @param requestListener callback
     */
    public static void roomRightGrant(Bundle bundle, IRequestListener requestListener) {
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "roomRightGrant", bundle, requestListener);
    }

    /**
     * 用户权限刷新
     *
     * @param bundle          parm.
     * @param requestListener callback
     */
    public static void roomRightRefresh(Bundle bundle, IRequestListener requestListener) {
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "roomRightRefresh", bundle, requestListener);
    }

    /**
     * notifyScreenshot
     *
     * @param bundle          parm.
     * @param requestListener callback
     */
    public static void notifyScreenshot(Bundle bundle, IRequestListener requestListener) {
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "notifyScreenshot", bundle, requestListener);
    }

    /**
     * 截屏
     *
     * @param bundle          parm.
     * @param requestListener callback
     */
    public static void captureScreenshot(Bundle bundle, IRequestListener requestListener) {
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "captureScreenshot", bundle, requestListener);
    }

    /**
     * 安装黑名单
     *
     * @param bundle          parm.
     * @param requestListener callback
     */
    public static void getInstallBlackList(Bundle bundle, IRequestListener requestListener) {
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "getInstallBlackList", bundle, requestListener);
    }

    /**
     * 轮询截屏地址
     *
     * @param bundle          parm.
     * @param requestListener callback
     */
    public static void pollCaptureScreenshotUrl(Bundle bundle, IRequestListener requestListener, int loopCount, long interval) {
        Log.info("HttpRequester", " --- pollingGetCaptureScreenshotUrl begin ----");
        // -1 picks the defaults: with the count starting at 0 and limit 60, polling runs up to 61
        // times, about one second apart, until the data field is non-empty.
        int maxCount = -1 == loopCount ? 60 : loopCount;
        long loopInterval = -1 == interval ? 1000 : interval;
        // Invokes the IRequestV2 method getCaptureScreenshotUrl, not a method named after this
        // wrapper.
        executeWithRetry(com.cylara.utils.StreamSdkQ.StreamSdkQ(), "getCaptureScreenshotUrl", bundle, requestListener, 0, maxCount,
                loopInterval);
    }

    /**
     * 共享获取服务类
     *
     * @param bundle          参数
     * @param requestListener 接口回调
     */
    public static void startShareRequest(CloudShareApiType shareApiType, Bundle bundle, IRequestListener requestListener) {
        // Each supported share type maps to one IRequestV2 method name; the empty default marks
        // any other value.
        String methodName = "";
        // 1、查询自己可用的共享机型
        if (shareApiType == CloudShareApiType.SHARE_API_TYPE_AVAILABLE_DEVICES) {
            methodName = "getAvailableDevices";
        } else if (shareApiType == CloudShareApiType.SHARE_API_TYPE_DEVICE_SHARING_LIST) {
            methodName = "getDevicesShareList";
        }
        // 2、查询是否能重连
        else if (shareApiType == CloudShareApiType.SHARE_API_TYPE_CHECK_RECONNECT) {
            methodName = "getShareDevicesReconnect";
        }

        // 3、创建分享
        else if (shareApiType == CloudShareApiType.SHARE_API_TYPE_CREATE_SHARE) {
            methodName = "createShare";
        }
        // 4、被分享的机器
        else if (shareApiType == CloudShareApiType.SHARE_API_TYPE_BE_SHARED) {
            methodName = "getShearedDevices";
        } else if (shareApiType == CloudShareApiType.SHARE_API_TYPE_SHARING_LIST) {
            methodName = "getSharingDevices";
        }

        // 5、结束分享
        else if (shareApiType == CloudShareApiType.SHARE_API_TYPE_END_SHARE) {
            methodName = "finishShare";
        }
        // An unmapped or null type returns here without touching the listener, so the caller gets
        // no callback.
        if (TextUtils.isEmpty(methodName)) {
            return;
        }
        startRequest(com.cylara.utils.StreamSdkQ.StreamSdkQ(), methodName, bundle, requestListener);
    }

    /**
     * 通过反射异步调用当前请求对象的方法，data 为空或出现异常时按间隔重试
     *
     * @param methodName  methodName
     * @param bundle      params
     * @param maxLoopRun  current loop count, -1 means no retry
     * @param times       max loop count
     * @param onceWait    wait time before each retry
     */
    public static void executeWithRetry(final Context context, final String methodName, final Bundle bundle, final IRequestListener requestListener, int maxLoopRun, final int times, final long onceWait) {
        // Runs on the caller's thread before each attempt, retries included; a null bundle fails
        // here with a NullPointerException instead of reaching the listener.
        Utils.setSecretKey(bundle.getString("secretKey"));
        // The task takes no input. Its String result goes to onPostExecute, while errors go
        // through publishProgress to onProgressUpdate, so both callbacks run on the main thread.
        new AsyncTask<Object, Object, String>() {
            @Override
            public String doInBackground(Object... objects) {
                try {
                    // Only public methods of IRequestV2, declared or inherited, with exactly
                    // (Context, Bundle) parameters match. An unknown name throws
                    // NoSuchMethodException, which takes the same retry or error path as a failed
                    // call.
                    Method method = IRequestV2.class.getMethod(methodName, new Class[]{Context.class, Bundle.class});
                    Log.info("HttpRequester", String.format("execute method is %s  loopCount is %s maxLoopCount is %s  onceWait  is %s", method.getName(), maxLoopRun, times, onceWait));
                    // The target is looked up on every attempt, so a player-type switch between
                    // retries sends later attempts to the newly selected request. The method must
                    // return a String, or the cast throws into the catch below.
                    String result = (String) method.invoke(RequestRouter.getCurrentRequest(), new Object[]{context, bundle});
                    // An empty raw result skips parsing and is returned as is, which onPostExecute
                    // drops without a callback.
                    if (!TextUtils.isEmpty(result)) {
                        // A result that is not a JSON object throws here and is handled as a
                        // failure.
                        JSONObject jsonObject = new JSONObject(result);
                        String data = jsonObject.optString("data");
                        // optString gives an empty string for a missing data key and the text null
                        // for a JSON null, so both count as no data. With times 3, count 3 retries
                        // once more as count 4, and count 4 then returns the data-less result to
                        // onSuccess.
                        if ((TextUtils.isEmpty(data) || "null".equals(data)) && -1 != maxLoopRun && maxLoopRun <= times) {
                            int newTimes = maxLoopRun + 1;
                            Thread.sleep(onceWait);
                            Log.info("HttpRequester", String.format("method  %s loop start count is %s maxCount is %s", methodName, newTimes, times));
                            // This task returns null, so its onPostExecute ends silently and only
                            // the new task reports.
                            RequestHelper.startRequest(context, methodName, bundle, requestListener, newTimes, times, onceWait);
                            return null;
                        }
                    }
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Same retry budget as the empty-data case; an interrupted sleep is only
                    // printed and the retry still starts.
                    if (-1 != maxLoopRun && maxLoopRun <= times) {
                        int newTimes = maxLoopRun + 1;
                        try {
                            Thread.sleep(onceWait);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        Log.info("HttpRequester", String.format(" Exception method  %s loop start count is %s maxCount is %s", methodName, newTimes, times));
                        RequestHelper.startRequest(context, methodName, bundle, requestListener, newTimes, times, onceWait);
                    } else {
                        // Out of retries, or retry disabled: an error JSON with code and message
                        // is built and sent to onError.
                        JSONObject errorJson = new JSONObject();
                        try {
                            // Defaults to the exception message; for an AcsPlayerException it is
                            // replaced by BaseElkTracer.requestToJson of that exception's request
                            // URL, headers and body.
                            String requestId = e.getMessage();
                            // InvocationTargetException means the invoked request method itself
                            // threw; its target is the real error.
                            if (e instanceof InvocationTargetException) {
                                Throwable throwable = ((InvocationTargetException) e).getTargetException();
                                if (throwable instanceof AcsPlayerException) {
                                    String errOriginData = ((AcsPlayerException) throwable).getOriginData();
                                    // Without origin data, the code comes from the exception and
                                    // the message from the wrapped cause, which is that same
                                    // target exception.
                                    if (TextUtils.isEmpty(errOriginData)) {
                                        errorJson.putOpt("code", ((AcsPlayerException) throwable).getCode());
                                        errorJson.putOpt("message", e.getCause().getMessage());
                                    } else {
                                        // Otherwise the origin data is parsed as the whole error
                                        // JSON, so its own code and message are reported.
                                        // Unparsable data throws into the catch below and leaves
                                        // errorJson empty.
                                        errorJson = new JSONObject(errOriginData);
                                    }
                                    if ((AcsPlayerException) throwable != null) {
                                        AcsPlayerException exp = (AcsPlayerException) throwable;
                                        requestId = BaseElkTracer.requestToJson(exp.getRequestUrl(), exp.getRequestHeaders(), exp.getRequestBody());
                                    }
                                } else {
                                    // Any other thrown type is reported with code -1.
                                    errorJson.putOpt("code", -1);
                                    errorJson.putOpt("message", throwable.getMessage());
                                }
                                // Only failures raised inside the invoked method reach the tracer;
                                // lookup, cast and JSON parse failures take the branch below and
                                // are not reported.
                                TraceReporter.getInstance().reportError(bundle, errorJson.optInt("code"), errorJson.optString("message"), methodName, requestId);
                                // The tracer has already received the server's own message; only
                                // the copy sent to the listener is swapped for the generic server
                                // message.
                                if (ApiErrorCode.checkIsServerApiErrCode(errorJson.optInt("code"))) {
                                    errorJson.putOpt("message", ApiErrorCode.getServerUniqueErrMsg(com.cylara.utils.StreamSdkQ.StreamSdkQ()));
                                }
                            } else {
                                errorJson.putOpt("code", -1);
                                errorJson.putOpt("message", e.getMessage());
                            }
                        } catch (Exception e2) {
                            // A failure while building the error is only printed, and whatever
                            // errorJson holds by then, possibly {}, is still delivered.
                            e2.printStackTrace();
                        }
                        // values[0] is the listener, but onProgressUpdate reads only values[1],
                        // the error text.
                        publishProgress(new Object[]{requestListener, errorJson.toString()});
                    }
                    // Null keeps onPostExecute from also calling onSuccess after an error or a
                    // scheduled retry.
                    return null;
                }
            }

            @Override
            public void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                if (requestListener != null) {
                    requestListener.onError((String) values[1]);
                }
            }

            @Override
            public void onPostExecute(String result) {
                super.onPostExecute(result);
                // Covers both the null returned after a retry or error and an empty raw response.
                if (TextUtils.isEmpty(result)) {
                    Log.info("HttpRequester", "onPostExecute result is null");
                    return;
                }
                Log.info("HttpRequester", String.format("method is %s request result is %s", methodName, result));
                if (requestListener == null) {
                    Log.info("HttpRequester", "onPostExecute requestListener is null");
                    return;
                }
                // Receives the raw response string, even one whose data field stayed empty after
                // the retries ran out.
                requestListener.onSuccess(result);
            }
        }.execute();
    }
}
