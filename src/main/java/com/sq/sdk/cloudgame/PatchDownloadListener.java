/*
 * Records the timeline and outcome of one hotfix patch download and unzip into a caller-supplied
 * Bundle, and at task end hands that bundle with the tag to
 * SdkPatchUpgradeHelper.traceLogThrottled. The patch task's callbacks write millisecond timestamps
 * under their own names (onTaskStart, onDownloadStart, onDownloadFinish, onUnZipStart,
 * onUnzipFinish, onTaskEnd), so one bundle gathers the record for the whole task. When unzip
 * finishes, a "fixApiData" entry already in the bundle is unwrapped and written into the unzip
 * directory. The progress and error callbacks record nothing; a download error reaches the bundle
 * only through the task's exception at finish.
 */
package com.sq.sdk.cloudgame;

import android.os.Bundle;
import android.text.TextUtils;

import com.sq.base.pub.SUnionSdkUtils;
import com.sq.sdkhotfix.bean.PatchTaskResult;
import com.sq.sdkhotfix.download.DownloadRecord;
import com.sq.sdkhotfix.download.DownloadTask;
import com.sq.sdkhotfix.download.exception.DownloadException;
import com.sq.sdkhotfix.listener.OnGetPatchTaskListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PatchDownloadListener implements OnGetPatchTaskListener
{
    public final String tag;
    /**
     * Shared, mutable record: every callback writes into this same instance, and the instance is
     * what gets logged at task end, so keys from an earlier task stay in it if it is reused.
     */
    public final Bundle bundle;

    public PatchDownloadListener(Bundle bundle, String tag)
    {
        this.bundle = bundle;
        this.tag = tag;
    }

    @Override
    public void onDownloadStart(PatchTaskResult patchTaskResult, DownloadTask downloadTask)
    {
        bundle.putLong("onDownloadStart", System.currentTimeMillis());
    }

    @Override
    public void onDownloadProgress(PatchTaskResult patchTaskResult, DownloadTask downloadTask, int i)
    {

    }

    @Override
    public void onDownloadError(PatchTaskResult patchTaskResult, DownloadTask downloadTask, Throwable throwable)
    {

    }

    @Override
    public void onDownloadFinish(PatchTaskResult patchTaskResult, DownloadTask downloadTask, boolean b)
    {
        try
        {
            // The whole block is inside one try, so if serialising the task throws, every later
            // put is skipped, including the onDownloadFinish timestamp.
            JSONObject taskJson = DownloadRecord.toJsonObject(downloadTask);
            bundle.putString("downloadTask", taskJson.toString());
            bundle.putBoolean("fastDownload", downloadTask.isFastDownloadByCheckSum());

            Throwable e = downloadTask.getException();
            if (e != null)
            {
                bundle.putString("downloadError", e.toString());
                // Only a DownloadException carries a numeric code, so other throwables leave
                // "code" absent and record only their text.
                if (e instanceof DownloadException)
                {
                    int code = ((DownloadException) e).getCode();
                    bundle.putInt("code", code);
                }
            }

            bundle.putFloat("downloadProgress", downloadTask.getFraction());
            // Stored as the string "true" or "false", not as a boolean, unlike fastDownload above.
            bundle.putString("downloadSuccess", String.valueOf(b));
            bundle.putLong("onDownloadFinish", System.currentTimeMillis());

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskStart(PatchTaskResult patchTaskResult)
    {
        bundle.putLong("onTaskStart", System.currentTimeMillis());
    }

    @Override
    public void onUnZipStart(PatchTaskResult patchTaskResult, String s, String s1)
    {
        bundle.putString("zipFilePath", s);
        bundle.putString("unzipDirPath", s1);
        bundle.putLong("onUnZipStart", System.currentTimeMillis());

    }

    @Override
    public void onUnzipFinish(PatchTaskResult patchTaskResult, String zipFilePath, String unzipDirPath, Throwable error)
    {

        // Success means only that no error was passed in; the file count below is recorded whether
        // or not the unzip failed.
        bundle.putBoolean("unzipSuccess", error == null);
        if (error != null)
        {
            bundle.putString("unZipError", error.toString());
        }

        // Counts the entries directly inside the directory, both files and subdirectories, without
        // recursing; it stays 0 when the path is empty or list() returns null because the
        // directory is missing or unreadable.
        int unzipFileCount = 0;
        if (!TextUtils.isEmpty(unzipDirPath))
        {
            File directory = new File(unzipDirPath);
            String[] files = directory.list();
            if (files != null)
            {
                unzipFileCount = files.length;
            }
        }

        // The caller must put "fixApiData" into the bundle beforehand. It is parsed as a JSON
        // object, and only its "data" string is written; optString gives "" when "data" is
        // missing, so an empty file is written in that case.
        String fixApiData = bundle.getString("fixApiData");
        if (!TextUtils.isEmpty(fixApiData))
        {
            FileOutputStream outputStream = null;
            try
            {
                JSONObject fixApiDataJson = new JSONObject(fixApiData);
                fixApiData = fixApiDataJson.optString("data");

                File fixApiDataFile = new File(unzipDirPath, "patchApiInfo.dat");
                outputStream = new FileOutputStream(fixApiDataFile);
                outputStream.write(fixApiData.getBytes("UTF-8"));
                outputStream.close();

            } catch (JSONException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                // Releases the stream when the write or the JSON parsing throws before the
                // explicit close.
                SUnionSdkUtils.closeQuietly(new Closeable[]{outputStream});
            }
        }

        bundle.putInt("unzipFileCount", unzipFileCount);
        bundle.putLong("onUnzipFinish", System.currentTimeMillis());
    }

    @Override
    public void onTaskEnd(PatchTaskResult patchTaskResult)
    {
        bundle.putLong("onTaskEnd", System.currentTimeMillis());
        // Runs last, so the bundle passed on already holds every value written by the earlier
        // callbacks.
        SdkPatchUpgradeHelper.traceLogThrottled(bundle, "patch download and unzip onTaskEnd", tag);
    }
}
