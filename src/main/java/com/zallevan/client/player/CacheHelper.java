package com.zallevan.client.player;

import android.os.Bundle;

import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.utils.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CacheHelper {
    public Map<Integer, Integer> errorCounts = new HashMap<>();

    public static class Holder {
        public static final CacheHelper INSTANCE = new CacheHelper();


        // 静态方法返回该类的单例实例
        public static CacheHelper getInstance() {
            return INSTANCE;
        }
    }

    public static CacheHelper getInstance() {
        return Holder.getInstance();
    }

    public boolean onAuthFail(int code, AcsPlayer.AcsArgs args) {
        try {
            Bundle bundle = com.zallevan.client.launch.StreamSdkQ.StreamSdkE().StreamSdkR();
            if (code == 1012 || args.value == 1012 || code == 1018 || args.value == 1018 || code == 1006 || args.value == 1006) {
                Log.info("CacheHelper", " ACSRET_AUTH_FAIL 云机主动通知端侧需要走 openStreaming code= " + code);
                com.zallevan.client.cache.StreamSdkE.StreamSdkY().StreamSdkQ(bundle);
                TraceReporter.getInstance().trace(bundle, String.format("onError321AuthFail (%s ) 云机主动通知端侧清缓存走autoStream", code + args.msg));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean onAppLaunchFail(int code, AcsPlayer.AcsArgs args) {
        try {
            Bundle bundle = com.zallevan.client.launch.StreamSdkQ.StreamSdkE().StreamSdkR();
            if (bundle != null && (com.zallevan.client.launch.StreamSdkQ.StreamSdkE().StreamSdkI() || com.zallevan.client.launch.StreamSdkQ.StreamSdkE().StreamSdkU()) && (code == 1004 || code == 1003)) {
                Log.info("CacheHelper", " ACSRET_APP_LAUNCH_FAIL 云机主动通知端侧需要走 app/apply & openstreaming errCode " + code);
                com.zallevan.client.cache.StreamSdkE.StreamSdkY().StreamSdkQ(bundle);
                bundle.putBoolean("enableRetryGoAppApply", true);
                TraceReporter.getInstance().trace(bundle, String.format("ACSRET_APP_LAUNCH_FAIL (%s ) 云机主动通知端侧清缓存走app/apply & openstreaming", code + args.msg));

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public CacheHelper() {
        resetErrDangerousFailTimes();
    }

    public void setMaxErrorTimes(int maxRetryTimes) {
        Log.error("CacheHelper", "maxErrorTimes " + maxRetryTimes);
        if (maxRetryTimes > 0) {
            StreamSdkY.StreamSdkR_2.errMaxTimesClearCache = maxRetryTimes;
        }
    }

    /**
     * 危险错误码累计次数超过上限时清缓存（-993 时删除 profile 文件）
     *
     * @param errCode 错误码
     * @param args    错误参数
     * @return 是否已处理
     */
    public boolean onDangerousCodeFail(int errCode, AcsPlayer.AcsArgs args) {

        try {
            if (errorCounts.containsKey(errCode)) {
                int counts = errorCounts.get(errCode) + 1;
                if (counts > StreamSdkY.StreamSdkR_2.errMaxTimesClearCache) {
                    Log.info("CacheHelper", "onErrDangerousCodeFail clear cache > " + StreamSdkY.StreamSdkR_2.errMaxTimesClearCache);
                    if (errCode == -993) {
                        deleteProfile();
                    } else {
                        Bundle bundle = com.zallevan.client.launch.StreamSdkQ.StreamSdkE().StreamSdkR();
                        com.zallevan.client.cache.StreamSdkE.StreamSdkY().StreamSdkQ(bundle);
                        TraceReporter.getInstance().trace(bundle, String.format("onErrDangerousCodeFail (%s) 错误次数达到上限(%d)，主动清缓存走autoStream", errCode + args.msg, counts));
                    }
                    return true;
                } else {
                    errorCounts.put(errCode, counts);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean resetErrDangerousFailTimes() {
        Log.info("CacheHelper", "resetErrDangerousFailTimes ");
        errorCounts.clear();
        errorCounts.put(-999, 0);
        errorCounts.put(-998, 0);
        errorCounts.put(1006, 0);
        errorCounts.put(-993, 0);
        return true;
    }

    private boolean deleteProfile() {
        String filePath = com.cylara.utils.StreamSdkQ.StreamSdkQ().getExternalCacheDir().getAbsolutePath() + File.separator + "profile.json";
        File file = new File(filePath);
        if (file.exists()) {
            Log.info("CacheHelper", " onProfileErr deleted " + file.getAbsolutePath());
            Utils.deleteRecursively(file);
        }
        return true;
    }
}
