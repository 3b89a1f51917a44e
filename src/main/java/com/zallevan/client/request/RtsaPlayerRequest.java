/*
 * Request variant for RTSA sessions. It extends the base stream-bundle assembly with RTSA
 * signature fields and an aport value shifted by two, and caches the bundle per phone id. Each
 * overridden API call points at an RTSA endpoint string resource, keeping the base class's logic
 * and supplying only the endpoint plus fixed trailing arguments.
 */
package com.zallevan.client.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.exception.AcsPlayerException;
import com.cylara.utils.Log;
import com.galravex.telribex.R;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class RtsaPlayerRequest extends IRequestV2 {

    @SneakyThrows
    public void putRtsaParams(Bundle playerBundle, JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new AcsPlayerException(5021000, com.cylara.utils.StreamSdkQ.StreamSdkQ().getResources().getString(R.string.invalid_params));
        }
        // The source key is rtsaAppid while the bundle key is rtsaAppId. Missing string fields
        // become empty strings, and a missing rtsaCTime becomes 0.
        playerBundle.putString("rtsaAppId", jsonObject.optString("rtsaAppid"));
        playerBundle.putString("rtsaRoomId", jsonObject.optString("rtsaRoomId"));
        playerBundle.putString("rtsaUserId", jsonObject.optString("rtsaUserId"));
        playerBundle.putLong("ctime", jsonObject.optLong("rtsaCTime"));
        playerBundle.putString("rtsaToken", jsonObject.optString("rtsaToken"));
        // 只打印键名，避免把 rtsaToken 写进日志
        Log.info("RtsaPlayerRequest", "bundle is " + playerBundle.keySet());
    }

    @SneakyThrows
    @Override
    public void assembleStreamBundle(Bundle playerBundle, JSONObject jsonObject) {
        // The base assembly runs first, so the RTSA fields below overwrite any same-named keys it
        // set, and the aport shift starts from whatever it stored.
        super.assembleStreamBundle(playerBundle, jsonObject);
        // A missing code throws JSONException, sneaky-thrown to the caller. With code 1 the fields
        // are read from the data object; any other code reads them from the top level.
        int code = jsonObject.getInt("code");
        if (1 == code) {
            jsonObject = jsonObject.getJSONObject("data");
        }
        JSONObject jsonObject1 = jsonObject.optJSONObject("rtsaSignature");
        // getInt yields 0 when aport is absent, so the stored value becomes 2; 5000 becomes 5002.
        // Calling this twice on one bundle shifts it twice.
        int aport = playerBundle.getInt("aport");
        playerBundle.putInt("aport", aport + 2);
        putRtsaParams(playerBundle, jsonObject1);
        // Runs after the RTSA fields are stored, so the cached bundle includes them.
        String userPhoneId = playerBundle.getString("userPhoneId", "");
        if (!TextUtils.isEmpty(userPhoneId)) {
            PlayerLicenseCache.getInstance().pushLicense(userPhoneId, playerBundle);
        }
    }


    @Override
    public void recycle() {
    }


    @Override public void autoStream(Context context) {
        // Stamped before delegating, so it marks when this call began however long the request
        // runs.
        autoStreamStartMs = System.currentTimeMillis();
        Log.info("RtsaPlayerRequest", "autoStream start  = " + autoStreamStartMs);
        autoStream(context, context.getString(R.string.api_rtsa_start), 0);
    }

    @Override public boolean batchStorage(Context context, String userPhoneId, Bundle payloadBundle) {
        return batchStorage(context, userPhoneId, context.getString(R.string.api_rtsa_batchStorage), payloadBundle);
    }

    @Override public boolean checkSupportDecOptimization(Context context) {
        return checkSupportDecOptimization(context, context.getString(R.string.api_rtsa_device_check_support_dec_optimization));
    }

    @Override public boolean downloadProfile(Context context, String downLoadUrl) {
        return downloadProfile(context, downLoadUrl, context.getString(R.string.api_rtsa_get_profile));
    }

    @Override public void getAsyncAutoStreamResult(Context context, Bundle bundle, String keyWord, int loopCount) {
        getAsyncAutoStreamResult(context, bundle, keyWord, context.getString(R.string.api_rtsa_device_get_asyn_autostream), loopCount);
    }

    @Override public boolean getBackupSate(Context context, String encode, Bundle bundle) {
        return getBackupSate(context, encode, bundle, context.getString(R.string.api_rtsa_state_query), 0);
    }

    @Override public String getDownloadUrl(Context context, Bundle payloadBundle) {
        return getDownloadUrl(context, context.getString(R.string.api_rtsa_download_backup_files), payloadBundle);
    }

    @Override public String getObsTmpUrl(Context context, String newCodec) {
        return super.getObsTmpUrl(context, context.getString(R.string.api_rtsa_get_osb_tmp_url), newCodec, 0);
    }

    @Override public String getProfileLastCodec(Context context, String userPhoneId) {
        return getProfileLastCodec(context, userPhoneId, context.getString(R.string.api_rtsa_last_profile_codec));
    }

    @Override public String installApk(Context context, String userPhoneId) {
        return super.installApk(context, context.getString(R.string.api_rtsa_install_apk), userPhoneId);
    }

    @Override public void join(Context context) {
        join(context, context.getString(R.string.api_rtsa_join));
    }

    @Override public String notifyScreenshot(Context context, Bundle bundle) {
        return notifyScreenshot(context, bundle, context.getString(R.string.api_rtsa_screenshot));
    }

    @Override public boolean openStreaming(Context context, String encode, String profileUrl) {
        return openStreaming(context, encode, profileUrl, context.getString(R.string.api_rtsa_open_streaming), 0);
    }

    @Override public boolean recordNewCodec(Context context) {
        return recordNewCodec(context, context.getString(R.string.api_rtsa_record_codec));
    }

    @Override public String setAFKTime(Context context, Bundle payloadBundle) {
        return setAFKTime(context, payloadBundle, context.getString(R.string.api_rtsa_device_set_afk_time));
    }
}
