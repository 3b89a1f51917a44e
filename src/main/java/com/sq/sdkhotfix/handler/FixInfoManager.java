/*
 * Keeps hot-fix descriptors keyed by module name and builds them from JSON text read from an APK
 * asset or a file path. Both loaders pass their text to parseFixInfo. For text that is empty,
 * malformed or missing a required field, parseFixInfo fills defaults and returns null instead of
 * throwing, so callers only need a null check. Parsed results are stored with putFixInfo.
 * hasFixedVersion and getAllFixInfos walk the map inside synchronized(lock); the single-key put
 * and get do not take that lock.
 */
package com.sq.sdkhotfix.handler;

import android.content.res.Resources;
import android.text.TextUtils;

import com.sq.base.pub.SUnionSdkUtils;
import com.sq.sdkhotfix.bean.FixInfo;
import com.sq.sdkhotfix.consts.HotFixConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FixInfoManager {

    /**
     * Monitor that the two bulk readers hold while iterating fixInfoMap.
     */
    public final Object lock = new Object();
    /**
     * Maps module name to descriptor. As a HashMap it accepts null keys and values, and a second
     * put for the same name replaces the earlier entry.
     */
    public final Map<String, FixInfo> fixInfoMap;

    public FixInfoManager() {
        this.fixInfoMap = new HashMap<>();
    }

    /**
     * Returns true at the first stored descriptor whose sdkFixVersionCode is above zero. An empty
     * map, or one holding only codes of 0 (the parse default), gives false.
     */
    public boolean hasFixedVersion() {
        synchronized (lock){
            if (!fixInfoMap.isEmpty()) {
                for (String key : fixInfoMap.keySet()) {
                    FixInfo fixInfo = fixInfoMap.get(key);
                    if (fixInfo != null && fixInfo.getSdkFixVersionCode() > 0) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Replaces any previous entry under the same name; failures are logged, not rethrown.
     */
    public void putFixInfo(String modelName,FixInfo fixInfo){
        try {
            fixInfoMap.put(modelName, fixInfo);
        }catch (Exception e){
            SUnionSdkUtils.logError(new Object[]{"FixInfo putFixInfo fail " + e.getMessage()});
        }
    }

    public FixInfo getFixInfo(String modelName){
        try {
           return fixInfoMap.get(modelName);
        }catch (Exception e){
            SUnionSdkUtils.logError(new Object[]{"FixInfo getFixInfo fail " + e.getMessage()});
           return null;
        }
    }

    /**
     * Returns a new list of the non-null values, copied under lock, so later map changes do not
     * alter it. Its order follows HashMap iteration and is not stable.
     */
    public List<FixInfo> getAllFixInfos(){
        List<FixInfo> fixInfos = new ArrayList<>();
        synchronized (lock){
            for (String key : fixInfoMap.keySet()) {
                FixInfo fixInfo = fixInfoMap.get(key);
                if (fixInfo != null) {
                    fixInfos.add(fixInfo);
                }
            }
            return fixInfos;
        }
    }

    /**
     * Reads the asset line by line, appends a newline after each line, then parses the text. A
     * null or empty name returns null early. A null resources or an IOException leaves json null,
     * and parseFixInfo turns that into null.
     */
    public FixInfo loadFromAssets(Resources resources, String assetConfigName) {
        if (TextUtils.isEmpty(assetConfigName)) {
            SUnionSdkUtils.logDebug(new Object[]{"FixInfo init fail configName is null" + assetConfigName});
            return null;
        }
        try {
            String json = null;
            if (resources != null && assetConfigName != null && assetConfigName.length() != 0) {
                StringBuilder builder = new StringBuilder();
                try {
                    InputStreamReader inputReader = new InputStreamReader(resources.getAssets().open(assetConfigName));
                    BufferedReader reader = new BufferedReader(inputReader);
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                        builder.append("\n");
                    }
                    json = builder.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return parseFixInfo(json);
        } catch (Exception e) {
            SUnionSdkUtils.logError(new Object[]{"FixInfo init fail " + e.getMessage()});
        }
        return null;
    }

    /**
     * Works like loadFromAssets but reads the text through SUnionSdkUtils.readFromExternalStorage.
     * Any exception from reading or parsing is logged and yields null.
     */
    public FixInfo loadFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            SUnionSdkUtils.logDebug(new Object[]{"FixInfo init fail path is null" + path});
            return null;
        }
        try {
            String json = SUnionSdkUtils.readFromExternalStorage(path);
            return parseFixInfo(json);
        } catch (Exception e) {
            SUnionSdkUtils.logError(new Object[]{"FixInfo init fail " + e.getMessage()});
        }
        return null;
    }

    /**
     * Absent strings default to empty, codes to 0, sdkFixJar and sdkFixSkin to the HotFixConstants
     * defaults, and arrays to empty. For example,
     * {"sdkModelName":"m","sdkVersion":"1","sdkFixVersion":"1.1","hotFixSign":"s","hotFixSignClassPath":"c"}
     * passes validation with both codes at 0 and the default jar and skin names.
     */
    public final FixInfo parseFixInfo(String jsonStr) {
        try {
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }

            JSONObject json = new JSONObject(jsonStr);
            String sdkModelName = json.optString("sdkModelName", "");
            String sdkVersion = json.optString("sdkVersion", "");
            int sdkVersionCode = json.optInt("sdkVersionCode", 0);
            String sdkFixVersion = json.optString("sdkFixVersion", "");
            int sdkFixVersionCode = json.optInt("sdkFixVersionCode", 0);

            JSONArray sdkFixJniLibs = json.optJSONArray("sdkFixJniLibs");
            String[] sdkFixJniLibsArr = new String[0];
            if (sdkFixJniLibs != null) {
                sdkFixJniLibsArr = new String[sdkFixJniLibs.length()];
                for (int i = 0; i < sdkFixJniLibs.length(); i++) {
                    // If getString throws for an element, the error is logged and that slot stays
                    // null. The array keeps its JSON length, so the three arrays may hold null
                    // entries.
                    try {
                        sdkFixJniLibsArr[i] = sdkFixJniLibs.getString(i);
                    } catch (Exception e) {
                        SUnionSdkUtils.logError(new Object[]{"FixInfo init " + e.getMessage()});
                    }
                }
            }

            String sdkFixJar = json.optString("sdkFixJar", HotFixConstants.PATCH_DEX_JAR);

            JSONArray sdkSkinActivityList = json.optJSONArray("sdkSkinActivityList");
            String[] sdkSkinActivityListArr = new String[0];
            if (sdkSkinActivityList != null) {
                sdkSkinActivityListArr = new String[sdkSkinActivityList.length()];
                for (int i = 0; i < sdkSkinActivityList.length(); i++) {
                    try {
                        sdkSkinActivityListArr[i] = sdkSkinActivityList.getString(i);
                    } catch (Exception e) {
                        SUnionSdkUtils.logError(new Object[]{"FixInfo init " + e.getMessage()});
                    }
                }
            }

            String sdkFixSkin = json.optString("sdkFixSkin", HotFixConstants.SKIN_NAME);
            String hotFixSign = json.optString("hotFixSign", "");
            String hotFixSignClassPath = json.optString("hotFixSignClassPath", "");

            JSONArray sdkPackageList = json.optJSONArray("sdkPackageList");
            String[] sdkPackageListArr = new String[0];
            if (sdkPackageList != null) {
                sdkPackageListArr = new String[sdkPackageList.length()];
                for (int i = 0; i < sdkPackageList.length(); i++) {
                    try {
                        sdkPackageListArr[i] = sdkPackageList.getString(i);
                    } catch (Exception e) {
                        SUnionSdkUtils.logError(new Object[]{"FixInfo init " + e.getMessage()});
                    }
                }
            }

            // When true, sdkPackageList must be non-empty or the whole descriptor is rejected.
            boolean checkHotFixErrorClean = json.optBoolean("checkHotFixErrorClean", false);

            SUnionSdkUtils.logDebug(new Object[]{"FixInfoJson = " + json});

            // Rejects the descriptor when any required string is empty or a version code is
            // negative; a code of 0 passes, so -1 fails and 0 succeeds. sdkFixJar and sdkFixSkin
            // fail here only when the JSON gives them an empty string, because absent keys take
            // the defaults.
            if (TextUtils.isEmpty(sdkModelName) ||
                    TextUtils.isEmpty(sdkVersion) ||
                    sdkVersionCode < 0 ||
                    TextUtils.isEmpty(sdkFixVersion) ||
                    sdkFixVersionCode < 0 ||
                    TextUtils.isEmpty(sdkFixJar) ||
                    TextUtils.isEmpty(hotFixSign) ||
                    TextUtils.isEmpty(hotFixSignClassPath) ||
                    TextUtils.isEmpty(sdkFixSkin) ||
                    (checkHotFixErrorClean && sdkPackageListArr.length == 0)
            ) {
                // Logs one boolean per check, in the same order as the condition above, so the
                // entry that reads true shows which rule failed.
                SUnionSdkUtils.logError(new Object[]{"FixInfo init fail " +
                        TextUtils.isEmpty(sdkModelName) + " " +
                        TextUtils.isEmpty(sdkVersion) + " " +
                        (sdkVersionCode < 0) + " " +
                        TextUtils.isEmpty(sdkFixVersion) + " " +
                        (sdkFixVersionCode < 0) + " " +
                        TextUtils.isEmpty(sdkFixJar) + " " +
                        TextUtils.isEmpty(hotFixSign) + " " +
                        TextUtils.isEmpty(hotFixSignClassPath) + " " +
                        TextUtils.isEmpty(sdkFixSkin) + " " +
                        (checkHotFixErrorClean && sdkPackageListArr.length == 0)
                });
                return null;
            }

            FixInfo fixInfo = new FixInfo(sdkModelName,
                    sdkVersion,
                    sdkVersionCode,
                    sdkFixVersion,
                    sdkFixVersionCode,
                    sdkFixJniLibsArr,
                    sdkFixJar,
                    sdkSkinActivityListArr,
                    sdkFixSkin,
                    hotFixSign,
                    hotFixSignClassPath,
                    sdkPackageListArr,
                    checkHotFixErrorClean
            );
            SUnionSdkUtils.logDebug(new Object[]{"FixInfo = " + fixInfo});
            return fixInfo;
        } catch (Exception e) {
            // Malformed JSON thrown from the JSONObject constructor ends here and yields null.
            SUnionSdkUtils.logError(new Object[]{"FixInfo init fail " + e.getMessage()});
        }

        return null;
    }
}
