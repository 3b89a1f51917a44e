package com.weltania.android.utils;

import com.google.gson.Gson;

/**
 * JSON工具
 */
public class BRJson {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
