/*
 * Zips text perf-log files and uploads them to object storage under a per-session path, after
 * first uploading a session info JSON once. The constructor reads five settings from the config
 * bundle and captures the date and time. Every upload from one instance therefore lands in the
 * same folder. With all five settings present it raises the perf-log level to 2. upload checks the
 * file and hands zipAndUpload to StreamSdkQ, which uploads info.json if needed, compresses the log
 * and uploads the archive.
 */
package com.cylara.acsdk.perflog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cylara.acsdk.AcsSdk;
import com.cylara.acsdk.adapter.AcsAdapter;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkO;
import com.cylara.utils.Zipper;
import com.galravex.telribex.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public final class PerflogUploader {
    /**
     * Dashes instead of slashes or colons keep both values usable as single path segments.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH-mm-ss");
    public String accessToken;
    public final Context context;
    public String date;
    public String devType;
    public boolean infoUploaded;
    public String memberId;
    public String obsInfoUrl;
    public String pkg;
    public String time;
    public String token;
    public final Zipper zipper = new Zipper();

    public PerflogUploader(Context context, Bundle config) {
        this.context = context;
        // Captured once per instance, so later uploads reuse these folders; the two values come
        // from separate Date calls.
        this.date = DATE_FORMAT.format(new Date());
        this.time = TIME_FORMAT.format(new Date());
        this.devType = context.getString(R.string.devType);
        this.memberId = config.getString("memberId");
        this.accessToken = config.getString("accessToken");
        this.pkg = config.getString("pkgs");
        this.token = config.getString("token");
        this.obsInfoUrl = config.getString("obsInfoUrl");
        if (isConfigured()) {
            AcsAdapter.setPerfLogLevel(2);
            return;
        }
        // When not configured, only a level of exactly 2 is lowered, and only if the SDK config's
        // own level is negative; other levels are left alone.
        if (AcsSdk.getInstance().getConfig().perfLogLevel < 0 && 2 == AcsAdapter.getPerfLogLevel()) {
            AcsAdapter.setPerfLogLevel(0);
        }
    }

    /**
     * Builds perf_log/memberId/date/boxId/time/pkg/devType/token/, e.g. memberId m, box b, pkg p,
     * devType d and token t give perf_log/m/<date>/b/<time>/p/d/t/. With no box id it throws, and
     * uploadInfo turns that into false while uploadFile rethrows it.
     */
    private String buildPathPrefix() {
        String boxId = AcsAdapter.getBoxId();
        if (!TextUtils.isEmpty(boxId)) {
            return "perf_log/" + this.memberId + "/" + this.date + "/" + boxId + "/" + this.time + "/" + this.pkg + "/" + this.devType + "/" + this.token + "/";
        }
        throw new RuntimeException("Invalid @boxid");
    }

    private boolean isConfigured() {
        // Any null or empty value among the five makes the uploader inert.
        return (TextUtils.isEmpty(this.memberId) || TextUtils.isEmpty(this.accessToken) || TextUtils.isEmpty(this.pkg) || TextUtils.isEmpty(this.token) || TextUtils.isEmpty(this.obsInfoUrl)) ? false : true;
    }

    private boolean uploadInfo(Context context) {
        StringBuilder sb;
        // Temporary file in the cache dir, removed before writing and again on every exit path.
        File infoFile = new File(context.getCacheDir(), "info.json");
        try {
            // The info JSON combines the "consumer" object from nativeMakeConsumer and the
            // "producer" object from nativeGetPushProducer with the identity fields.
            JSONObject producerInfo = new JSONObject(AcsConfigEx.nativeMakeConsumer());
            JSONObject consumerInfo = new JSONObject(AcsConfigEx.nativeGetPushProducer());
            JSONObject uploadInfo = new JSONObject();
            uploadInfo.put("memberId", this.memberId);
            uploadInfo.put("pkg", this.pkg);
            uploadInfo.put("devType", this.devType);
            uploadInfo.put("token", this.token);
            uploadInfo.put("consumer", producerInfo.getJSONObject("consumer"));
            uploadInfo.put("producer", consumerInfo.getJSONObject("producer"));
            infoFile.delete();
            FileHelper.writeJson(infoFile, uploadInfo);
            boolean status = ObsHelper.uploadToObs(this.obsInfoUrl, this.accessToken, buildPathPrefix() + "info.json", infoFile);
            infoFile.delete();
            sb = new StringBuilder();
            Log.info("PerflogUploader", sb.append("obsUpload(").append("info.json").append(") = ").append(status).toString());
            return status;
        } catch (Exception e) {
            Log.error("PerflogUploader", e.toString());
            e.printStackTrace();
            infoFile.delete();
            sb = new StringBuilder();
            Log.info("PerflogUploader", sb.append("obsUpload(").append("info.json").append(") = ").append(false).toString());
            return false;
        } catch (Throwable th) {
            infoFile.delete();
            Log.info("PerflogUploader", "obsUpload(" + "info.json" + ") = " + false);
            throw th;
        }
    }

    /**
     * Deletes the archive after any outcome, so a failed upload is not kept for a retry; status is
     * only logged and returned.
     */
    private boolean uploadFile(File file, String name) {
        boolean status;
        try {
            status = ObsHelper.uploadToObs(this.obsInfoUrl, this.accessToken, buildPathPrefix() + name, file);
            file.delete();
        } catch (Throwable th) {
            file.delete();
            Log.info("PerflogUploader", "obsUpload(" + name + ") = " + false);
            throw th;
        }
        Log.info("PerflogUploader", "obsUpload(" + name + ") = " + status);
        return status;
    }

    public void upload(File logFile) {
        String filename = logFile.getName();
        // Ignores the call when settings are incomplete or the file is not a .txt log.
        if (!isConfigured() || !filename.endsWith(".txt")) {
            return;
        }
        // replace swaps every ".txt", so perf.txt becomes perf.zip in the same directory.
        File zipFile = new File(logFile.getParent(), filename.replace(".txt", ".zip"));
        StreamSdkO.StreamSdkQ().StreamSdkQ(() -> zipAndUpload(logFile, zipFile));
    }

    private void zipAndUpload(File logFile, File zipFile) {
        // The session info must be uploaded once before any log archive
        if (!this.infoUploaded) {
            // A failed info upload leaves the flag false, so the next log retries it and this log
            // is neither zipped nor uploaded.
            this.infoUploaded = uploadInfo(this.context);
        }
        // The archive is uploaded only when compression reports success.
        if (this.infoUploaded && this.zipper.compress(logFile, zipFile)) {
            uploadFile(zipFile, zipFile.getName());
        }
    }
}
