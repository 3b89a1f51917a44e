package com.zallevan.client.utils.upload;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.cylara.utils.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * The player's side of the upload to the device: remembers the launch bundle, and once the
 * stream of a device is up (first frame or stream start) resumes that device's pending uploads
 * through ObsUploader, once per launch. upload() hands a file of the game to ObsUploader.
 */
public class UploadHelper {

    private static final String TAG = "UploadHelper";
    private static final UploadHelper INSTANCE = new UploadHelper();

    private static Bundle launchBundle;
    private static final Set<String> synced = new HashSet<>();

    public static UploadHelper getInstance() {
        return INSTANCE;
    }

    /** Called when the upload channel is (re)built: devices are synced again on their next stream. */
    public synchronized void init() {
        synced.clear();
    }

    public static synchronized void prepare(Bundle bundle, IRequestListener listener) {
        launchBundle = bundle == null ? null : new Bundle(bundle);
        synced.clear();
    }

    public static void onFirstFrame(String userPhoneId) {
        syncOnce(userPhoneId);
    }

    public static void onStreamStarted(String userPhoneId) {
        syncOnce(userPhoneId);
    }

    private static void syncOnce(String userPhoneId) {
        Bundle ext;
        synchronized (UploadHelper.class) {
            if (TextUtils.isEmpty(userPhoneId) || !synced.add(userPhoneId)) {
                return;
            }
            ext = launchBundle == null ? new Bundle() : new Bundle(launchBundle);
        }
        ext.putString("userPhoneId", userPhoneId);
        Log.info(TAG, "stream up, sync uploads of " + userPhoneId);
        ObsUploader.initSyncAllUpload(ext);
    }

    /**
     * CloudAppClient.uploadFile calls this as (device, file, packageName, null, ...) or, with a
     * file digest, as (device, digest, file, packageName, ...).
     */
    public static void upload(String userPhoneId, String fileOrDigest, String fileOrName, String name,
                              FileMimeType mimeType, boolean isNewTask, IRequestListener listener) {
        String file = name == null ? fileOrDigest : fileOrName;
        String pkgName = name == null ? fileOrName : name;
        ObsUploader.startUpload(userPhoneId, pkgName, file, null, mimeType, isNewTask, listener);
    }
}
