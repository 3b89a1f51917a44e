package com.zallevan.client.trace.logs;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.cylara.acsdk.perflog.ObsHelper;
import com.cylara.utils.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads a client log file to OBS: asks the backend for a signed upload URL
 * (HttpApiDispatch.reqLogUploadObsUrl), PUTs the file there (ObsHelper.uploadFile), then records
 * the upload (HttpApiDispatch.reqReortObsLogRecord). uploadDefault uploads this process's logcat.
 */
public class ClientLogUploader {

    private static final String TAG = "ClientLogUploader";

    public static void upload(final File file, final Bundle options, final IRequestListener listener) {
        if (file == null || !file.isFile()) {
            fail(listener, "log file not found: " + file);
            return;
        }
        final Bundle request = new Bundle(options);
        request.putString("fileName", file.getName());
        request.putLong("fileSize", file.length());
        HttpApiDispatch.reqLogUploadObsUrl(request, new IRequestListener() {
            @Override
            public void onSuccess(String result) {
                new Thread(() -> putAndRecord(file, request, result, listener), TAG).start();
            }

            @Override
            public void onError(String message) {
                fail(listener, message);
            }
        });
    }

    public static void uploadDefault(Bundle options, IRequestListener listener) {
        new Thread(() -> {
            File file = dumpLogcat();
            if (file == null) {
                fail(listener, "no client log to upload");
            } else {
                upload(file, options, listener);
            }
        }, TAG).start();
    }

    static void putAndRecord(File file, Bundle request, String result, IRequestListener listener) {
        try {
            JSONObject json = new JSONObject(result);
            JSONObject info = json.has("data") ? json.optJSONObject("data") : json;
            if (!ObsHelper.isValidUploadInfo(info)) {
                fail(listener, "no upload url: " + result);
                return;
            }
            JSONObject rsp = ObsHelper.uploadFile(info, file);
            int code = rsp.optInt("rspCode");
            if (code != 200) {
                fail(listener, "upload failed: " + code);
                return;
            }
            request.putString("objectPath", info.optString("objectPath", file.getName()));
            HttpApiDispatch.reqReortObsLogRecord(request, listener);
        } catch (Exception e) {
            Log.info(TAG, "upload error " + e.getMessage());
            fail(listener, String.valueOf(e.getMessage()));
        }
    }

    /** This process's logcat, written to the cache folder; null when it can't be read. */
    static File dumpLogcat() {
        Context context = com.cylara.utils.StreamSdkQ.StreamSdkQ();
        File file = new File(context.getCacheDir(), "client_log_" + System.currentTimeMillis() + ".txt");
        try {
            java.lang.Process p = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "threadtime",
                    "--pid=" + Process.myPid()});
            try (InputStream in = p.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return file.length() > 0 ? file : null;
        } catch (Exception e) {
            Log.info(TAG, "logcat dump failed " + e.getMessage());
            return null;
        }
    }

    private static void fail(IRequestListener listener, String message) {
        if (listener != null) {
            listener.onError(message);
        }
    }
}
