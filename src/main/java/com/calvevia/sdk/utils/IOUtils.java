/*
 * Reads bundled text and JSON through the context's class loader and checks whether a name appears
 * at the top level of the app's assets. readAssetsJson builds on readAssetsText, which hands the
 * stream to CharUtils.inputStream2String.
 */
package com.calvevia.sdk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对IO的一些操作封装
 */
public class IOUtils {

    /**
     * 读取assets中的文本
     */
    public static String readAssetsText(Context context, String fileName) throws IOException {
        ClassLoader classLoader = context.getClassLoader();
        // The name is looked up as a class-loader resource, not through AssetManager, and
        // getResourceAsStream returns null for a name it cannot find.
        InputStream fileInputStream = classLoader.getResourceAsStream(fileName);
        return CharUtils.inputStream2String(fileInputStream);
    }


    /**
     * 读取assets中的Json
     */
    public static JSONObject readAssetsJson(Context context, String fileName) throws JSONException, IOException {
        String jsonString = readAssetsText(context, fileName);
        return new JSONObject(jsonString);
    }


    /**
     * 查看是否存在assets中的一个文件
     */
    public static boolean fileExitsInAssets(Context context, String targetFileName) throws IOException {
        // list("") gives only the top-level asset names, so a file in a subfolder never matches.
        String[] fileNamesInAssets = context.getAssets().list("");
        if (fileNamesInAssets != null) {
            for (String fileName : fileNamesInAssets) {
                if (fileName.equals(targetFileName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
