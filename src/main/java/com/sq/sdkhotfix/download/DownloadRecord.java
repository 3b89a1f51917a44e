/*
 * Holds the lasting state of one download and converts it to and from JSON. That state is the tag,
 * URL, target path, expected and received byte counts, status, expected MD5 and creation time.
 * DownloadTaskDelegate stores this JSON in the hotfix preferences under the download tag and reads
 * it back to reuse a finished file. DownloadTask extends this class with per-run settings, so the
 * task object itself is what gets serialized.
 */
package com.sq.sdkhotfix.download;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRecord {

    public String downloadTag;

    public String targetFilePath;

    public String url;

    /**
     * Expected length in bytes; 0 means unknown, which getFraction treats as no progress.
     */
    public long totalSize;

    public long currentSize;

    public DownloadStatus status;

    /**
     * Expected MD5 as a hex string; callers compare it case-insensitively.
     */
    public String targetFileMd5;

    /**
     * Milliseconds since the epoch, set by the DownloadTask constructor or copied from a reused
     * record.
     */
    public long createTime;

    public DownloadRecord() {
    }

    /**
     * Returns null for empty input or JSON that fails to parse, so callers such as tryFastDownload
     * treat both as "no record".
     */
    public static DownloadRecord fromJson(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            DownloadRecord downloadRecord = new DownloadRecord();
            // Missing url or targetFilePath become empty strings through optString's default,
            // while missing numbers become 0.
            downloadRecord.setUrl(jsonObject.optString("url"));
            downloadRecord.setTargetFilePath(jsonObject.optString("targetFilePath"));
            // The status value must be the name of a DownloadStatus constant, as written by
            // toJsonObject.
            downloadRecord.setStatus(DownloadStatus.valueOf(jsonObject.optString("status")));
            // An explicit null default keeps an absent tag or MD5 as null rather than an empty
            // string, matching toJsonObject, which omits null values.
            downloadRecord.setDownloadTag(jsonObject.optString("downloadTag", null));
            downloadRecord.setTotalSize(jsonObject.optLong("totalSize"));
            downloadRecord.setCurrentSize(jsonObject.optLong("currentSize"));
            downloadRecord.setTargetFileMd5(jsonObject.optString("targetFileMd5", null));
            downloadRecord.setCreateTime(jsonObject.optLong("createTime"));
            return downloadRecord;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toJson(DownloadRecord downloadRecord) {
        JSONObject jsonObject = toJsonObject(downloadRecord);
        return jsonObject.toString();
    }

    /**
     * Status must be non-null because name() is called on it; putOpt drops null fields, so null
     * tag, URL, path or MD5 are absent from the output.
     */
    public static JSONObject toJsonObject(DownloadRecord downloadRecord) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("url", downloadRecord.getUrl());
            jsonObject.putOpt("targetFilePath", downloadRecord.getTargetFilePath());
            jsonObject.putOpt("status", downloadRecord.getStatus().name());
            jsonObject.putOpt("downloadTag", downloadRecord.getDownloadTag());
            jsonObject.putOpt("totalSize", downloadRecord.getTotalSize());
            jsonObject.putOpt("currentSize", downloadRecord.getCurrentSize());
            jsonObject.putOpt("targetFileMd5", downloadRecord.getTargetFileMd5());
            jsonObject.putOpt("createTime", downloadRecord.getCreateTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public String getDownloadTag() {
        return downloadTag;
    }

    public void setDownloadTag(String downloadTag) {
        this.downloadTag = downloadTag;
    }

    /**
     * Returns a value from 0 upward, not a percentage; for example 512 of 2048 bytes gives 0.25,
     * and a zero total gives 0 to avoid dividing by zero.
     */
    public float getFraction() {
        return totalSize == 0 ? 0 : currentSize * 1.0f / totalSize;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    /**
     * Returns null when no path is set, so callers that dereference the result need a non-empty
     * targetFilePath.
     */
    public File getTargetFile() {
        if (TextUtils.isEmpty(targetFilePath)) return null;
        return new File(targetFilePath);
    }

    public String getTargetFileMd5() {
        return targetFileMd5;
    }

    public void setTargetFileMd5(String targetFileMd5) {
        this.targetFileMd5 = targetFileMd5;
    }

    public String getTargetFilePath() {
        return targetFilePath;
    }

    public void setTargetFilePath(String targetFilePath) {
        this.targetFilePath = targetFilePath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
