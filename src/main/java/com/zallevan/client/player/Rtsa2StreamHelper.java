/*
 * Tracks RTSA playback errors per user in a map of Bundles persisted to SharedPreferences, and
 * uses that map to decide when to move a user from the RTSA player to the ACS player and back.
 * onRtsaError stores RetryHelper's retry count for the user. Once that count exceeds maxCount it
 * stamps the time and returns 5021303; otherwise it returns 5021304. onRetryAction turns those
 * codes into the ACS player route. On a later launch, onLaunchCheckRtsa2Stream keeps ACS while the
 * stamped switch is younger than maxTimeOut, and goes back to RTSA after deleting it once older.
 * init must run first to load the map; setParams tunes the thresholds.
 */
package com.zallevan.client.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.cache.CacheUtils;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.trace.TraceReporter;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.utils.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * rtsa -> boxstream
 */
@SuppressWarnings("unused, unchecked")
public final class Rtsa2StreamHelper {

    private static final String TAG = "Rtsa2StreamHelper";

    private static final String SP_RTSA2_STREAM_KEY = "SpRtsa2Stream";

    private static final String USER_PHONE_ID = "userPhoneId";

    private static final String KEY_RTSA2_STREAM_COUNT = "count";

    private static final String KEY_RTSA2_STREAM_LAST_CHANGE_TIME = "changeTime";

    private static SharedPreferences prefs;

    /**
     * Keyed by userPhoneId, or by userId when that is empty. Each Bundle holds the retry count
     * under "count" and a millisecond timestamp string under "changeTime". Static, so it is shared
     * by the singleton and filled by init.
     */
    private static Map<String, Bundle> records;

    private boolean enabled = true;

    /**
     * An error count must exceed this value, not merely reach it, to trigger or keep a switch.
     */
    private int maxCount = 1;

    /**
     * Milliseconds; setParams sets it from minutes.
     */
    private int maxTimeOut = 30 * 60 * 1000;

    private Rtsa2StreamHelper() {
    }

    private static class Holder {
        private static final Rtsa2StreamHelper INSTANCE = new Rtsa2StreamHelper();

        private static Rtsa2StreamHelper get() {
            return Holder.INSTANCE;
        }
    }

    /**
     * True only for a record whose count exceeds maxCount and whose timestamp is less than
     * maxTimeOut old, meaning a switch is still recent. A record stamped with time 0 has an age
     * equal to the current epoch time, so it never qualifies.
     */
    private boolean hasErrTransferRecord(String userPhoneId) {
        if (TextUtils.isEmpty(userPhoneId)) {
            return false;
        }
        if (records == null || records.size() == 0) {
            return false;
        }
        if (!records.containsKey(userPhoneId)) {
            return false;
        }
        Bundle bundle = records.get(userPhoneId);
        if (bundle == null) {
            return false;
        }
        int lastErrCount = bundle.getInt(KEY_RTSA2_STREAM_COUNT, -1);
        String lastChangeTime = bundle.getString(KEY_RTSA2_STREAM_LAST_CHANGE_TIME);
        if (TextUtils.isEmpty(lastChangeTime)) {
            return false;
        }
        long lastTime = Long.parseLong(lastChangeTime);

        if (lastErrCount > 0) {
            long now = System.currentTimeMillis();
            long leftTime = now - lastTime;
            Log.info(TAG, "isHasRtsaErrTransferRecord leftTime " + leftTime);
            if (lastErrCount > maxCount && leftTime < maxTimeOut) {
                return true;
            }
        }
        return false;
    }

    public static Rtsa2StreamHelper getInstance() {
        return Holder.get();
    }

    public void reset() {
    }

    public void setParams(boolean enable, int count, int time) {
        this.enabled = enable;
        this.maxCount = count;
        // Converts minutes to milliseconds: time 30 gives 1800000.
        this.maxTimeOut = time * 1000 * 60;
        TraceReporter.getInstance().trace(PlayerLauncher.getInstance().getRequestBundle(),
            "setParams", String.format(" 设置参数值: " + enabled + maxCount + maxTimeOut));
    }

    public void init(Context context) {
        Log.info(TAG, "---- init ------ ");
        try {
            // Opens a private preferences file named after the package and loads the saved map;
            // writeRecord and removeRecord persist through this prefs instance. Failures are only
            // printed, leaving records unchanged.
            prefs = context.getSharedPreferences(
                context.getPackageName() + "_rtsa2stream", Context.MODE_PRIVATE);
            records = CacheUtils.readMap(prefs, SP_RTSA2_STREAM_KEY);
            printRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeRecord(String phoneId, Bundle bundle) {
        Log.info(TAG, "writeDataToSp  userPhoneId " + phoneId + ", " + bundle.toString());
        // Creates the map on first write when init loaded nothing.
        if (records == null) {
            records = new ConcurrentHashMap<>();
        }
        records.put(phoneId, bundle);
        // Rewrites the whole map to preferences on every change.
        CacheUtils.writeMap(prefs, SP_RTSA2_STREAM_KEY, records);
    }

    private void printRecords() {
        if (records != null && records.size() > 0) {
            Iterator<Map.Entry<String, Bundle>> iterator = records.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Bundle> entry = iterator.next();
                String key = entry.getKey();
                Bundle value = entry.getValue();
                if (value != null) {
                    int lastErrCount2 = value.getInt(KEY_RTSA2_STREAM_COUNT);
                    String lastChangeTime2 = value.getString(KEY_RTSA2_STREAM_LAST_CHANGE_TIME);
                    Log.info(TAG,
                        "===> print key " + key + ",  count " + lastErrCount2 + ", "
                            + lastChangeTime2);
                }
            }
        }
    }

    /**
     * Returns true, and deletes the record, once a switch (count above maxCount) is older than
     * maxTimeOut. With the defaults, a switch stamped 40 minutes ago is past 1800000 ms and
     * removed; one stamped 10 minutes ago is kept.
     */
    private boolean isRecordExpired(String phoneId) {
        if (TextUtils.isEmpty(phoneId)) {
            return false;
        }
        Bundle bundle = findRecord(phoneId);
        if (bundle == null) {
            return false;
        }
        int lastErrCount1 = bundle.getInt(KEY_RTSA2_STREAM_COUNT);
        String lastChangeTime1 = bundle.getString(KEY_RTSA2_STREAM_LAST_CHANGE_TIME);
        if (TextUtils.isEmpty(lastChangeTime1)) {
            return false;
        }
        long lastTime1 = Long.parseLong(lastChangeTime1);
        long now1 = System.currentTimeMillis();
        long leftTime1 = now1 - lastTime1;
        Log.info(TAG,
            "check entryTime = " + lastTime1 + ", leftTime " + leftTime1 + ", MAX_TIME_OUT_IN_STREAM " + maxTimeOut + ", count = " + lastErrCount1);
        if (leftTime1 > maxTimeOut && lastErrCount1 > maxCount) {
            removeRecord(phoneId);
            return true;
        }
        return false;
    }

    private Bundle findRecord(String userPhoneId) {
        if (records == null || TextUtils.isEmpty(userPhoneId)) {
            return null;
        }
        Iterator<Map.Entry<String, Bundle>> iterator = records.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Bundle> entry = iterator.next();
            String entryId = entry.getKey();
            if (userPhoneId.equals(entryId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private void removeRecord(String userPhoneId) {
        if (records == null || TextUtils.isEmpty(userPhoneId)) {
            return;
        }
        if (!records.containsKey(userPhoneId)) {
            return;
        }
        records.remove(userPhoneId);
        CacheUtils.writeMap(prefs, SP_RTSA2_STREAM_KEY, records);
    }

    private boolean isRtsaError(int type, AcsPlayer.AcsArgs args) {
        // Types 6 and -998 count only when the message mentions RTSA; type -989 counts whatever
        // the message.
        if (type == 6 || type == -998) {
            String detailMsg = args.msg;
            Log.info(TAG, "args.msg  " + detailMsg);
            if (!TextUtils.isEmpty(detailMsg) && detailMsg.contains("RTSA")) {
                return true;
            }
        }
        return type == -989;
    }

    /**
     * Decides which error to report when a retry action happens.
     *
     * @param oldError prev error
     * @param code     curr error
     * @return error to reporter
     */
    public int onRetryAction(int oldError, int code) {
        Log.error(TAG, " ------ action RETRY -----" + oldError + ", " + code);
        // 5021303 from onRtsaError means switch, so the next attempt is routed to the ACS player.
        if (code == 5021303) {
            RequestRouter.setPlayerType(PlayerType.PLAYER_ACS);
            Log.info(TAG, " doTerminateRetryPrefer rtsa2stream 1 setPlayerType player_acs ");
            return code;
        }
        // A follow-up 5021304 right after a switch keeps the ACS route and keeps reporting
        // 5021303, setting it again in RetryHelper.
        if (oldError == 5021303 && code == 5021304) {
            RequestRouter.setPlayerType(PlayerType.PLAYER_ACS);
            Log.info(TAG, " doTerminateRetryPrefer rtsa2stream 2 setPlayerType player_acs ");
            RetryHelper.getInstance().setErrorCode(5021303);
            return oldError;
        }
        return code;
    }

    /**
     * rtsa -> boxstream
     *
     * @param errCode err code
     * @param param   err detail
     * @return 5021303 to switch to boxstream, 5021304 to retry, -1 otherwise
     */
    public int onRtsaError(int errCode, AcsPlayer.AcsArgs param) {
        try {
            if (!enabled) {
                TraceReporter.getInstance().trace(PlayerLauncher.getInstance().getRequestBundle(),
                    "未启用 Rtsa2Stream 切换功能 ");
                return -1;
            }
            if (!isRtsaError(errCode, param)) {
                return -1;
            }
            Log.info(TAG, "onRtsaError begin ");
            Bundle bundle = PlayerLauncher.getInstance().getRequestBundle();
            Log.info(TAG, " onRtsaError " + bundle.toString());
            String phoneId = bundle.getString(USER_PHONE_ID);
            Log.info(TAG, "userPhoneId " + phoneId);
            if (TextUtils.isEmpty(phoneId)) {
                phoneId = bundle.getString("userId");
                if (TextUtils.isEmpty(phoneId)) {
                    return -1;
                }
            }
            int lastChangeTime = 0;
            Bundle oldBundle = null;
            if (records != null && records.size() > 0) {
                oldBundle = records.get(phoneId);
            }
            Bundle newBundle;
            if (oldBundle == null) {
                Log.info(TAG, " first crate ");
                newBundle = new Bundle();
            } else {
                lastChangeTime = oldBundle.getInt(KEY_RTSA2_STREAM_COUNT);
                Log.info(TAG, " get last count " + lastChangeTime);
                // Reuses the stored Bundle, so the puts below change the map entry in place before
                // writeRecord persists it.
                newBundle = oldBundle;
            }
            // The stored count is RetryHelper's retry count, not an increment of the old record's
            // count.
            int count = RetryHelper.getInstance().getRetryCount();
            Log.info(TAG, "onRtsaError count " + count
                + ", getRetryCount = " + RetryHelper.getInstance().getRetryCount());
            // Example with maxCount 1: retry count 2 stamps the current time, records the switch
            // and returns 5021303; retry count 1 falls through and returns 5021304.
            if (count > maxCount) {
                Log.info(TAG, "onRtsaError isTransfering "
                    + RetryHelper.getInstance().isTransfering());
                newBundle.putString(KEY_RTSA2_STREAM_LAST_CHANGE_TIME,
                    String.valueOf(System.currentTimeMillis()));
                newBundle.putInt(KEY_RTSA2_STREAM_COUNT, count);
                writeRecord(phoneId, newBundle);
                PlayerLicenseCache.getInstance().removeLicense(bundle);
                RetryHelper.getInstance().setErrorCode(5021303);
                Log.info(TAG, " onRtsaError notify ERR_CODE_RTSA2STREAM ");
                TraceReporter.getInstance().trace(bundle,
                    String.format("RtsaError 发生次数 (%s 次), 自动切换 BoxStream ", count + ""));
                return 5021303;
            }
            newBundle.putInt(KEY_RTSA2_STREAM_COUNT, count);
            // Only the switch branch stamps a real time; time 0 here keeps the record from
            // counting as a recent switch.
            newBundle.putString(KEY_RTSA2_STREAM_LAST_CHANGE_TIME, String.valueOf(0));
            writeRecord(phoneId, newBundle);
            TraceReporter.getInstance().trace(bundle, String.format("RtsaError (%s, %s) 发生次数 (%s 次)",
                errCode + "", param.msg, count + ""));
            // The cached license for this request bundle is dropped in both outcomes.
            PlayerLicenseCache.getInstance().removeLicense(bundle);
            Log.info(TAG, " onRtsaError notify ERR_CODE_RTSA_AUTO_RETRY ");
            return 5021304;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 is also returned when anything above throws.
        return -1;
    }

    /**
     * Chooses the player type on launch from the stored rtsa error record.
     */
    public void onLaunchCheckRtsa2Stream(Bundle bundle) {
        try {
            if (!enabled) {
                TraceReporter.getInstance().trace(bundle,
                    "onLaunchCheckRtsa2Stream", "未启用 Rtsa2Stream 切换功能 ");
                Log.info(TAG, "onLaunchCheckRtsa2Stream disable return ");
                return;
            }
            String userPhoneId = bundle.getString(USER_PHONE_ID);
            if (TextUtils.isEmpty(userPhoneId)) {
                userPhoneId = bundle.getString("userId");
            }
            if (TextUtils.isEmpty(userPhoneId) || !enabled) {
                Log.info(TAG, "onLaunchCheckRtsa2Stream not to do sth ");
                return;
            }
            // The expiry check runs first because it deletes a stale record; only otherwise is a
            // recent switch looked for. At an age of exactly maxTimeOut neither test passes, so
            // the default player type stays.
            if (isRecordExpired(userPhoneId)) {
                PlayerLicenseCache.getInstance().removeLicense(bundle);
                // Stale switch: drop the license and go back to the RTSA player.
                RequestRouter.setPlayerType(PlayerType.PLAYER_RTSA);
                TraceReporter.getInstance().trace(bundle,
                    "onLaunchCheckRtsa2Stream",
                    "上一次rtsa2stream切换已超过30分钟, 重新切回rtsa"
                );
                Log.info(TAG, "setPlayerType PLAYER_RTSA ");
            } else {
                if (hasErrTransferRecord(userPhoneId)) {
                    Log.info(TAG, "onLaunchCheckRtsa2Stream with boxstream " + userPhoneId);
                    RequestRouter.setPlayerType(PlayerType.PLAYER_ACS);
                    Log.info(TAG, "setPlayerType PLAYER_ACS ");
                    TraceReporter.getInstance().trace(bundle,
                        "onLaunchCheckRtsa2Stream",
                        "上一次rtsa2stream切换未超过30分钟, 继续走boxstream");
                } else {
                    Log.info(TAG, "setPlayerType use default is " + RequestRouter.getPlayerType());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
