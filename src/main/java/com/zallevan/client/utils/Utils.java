/*
 * Static helpers shared by the cloud-app client: they classify the screen's aspect ratio, look up
 * localized text in JSON configs, read device identifiers with capped retries, turn Bundles into
 * JSON, and handle files and dialogs, plus an asynchronous download of restore files. State is
 * kept in public static fields: the four config objects read by getCnString and getEnString, the
 * cached MAC, device id, public IP and HEVC probe result, the aspect override, and the one tracked
 * dialog. The aspect runs getAspectRatio, then getAspectType, then calRealSupportAspect, then
 * getSupportAspect, unless setAspectSpecify stored a positive override. The config setters must
 * run before a lookup for server text to win; before that, callers get back the fallback string
 * they passed in. initEnv re-arms the MAC and device-id retry counters.
 */
package com.zallevan.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.NoticeDialog;
import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.queue.AcsQueue;
import com.zallevan.client.request.IRequest;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.widget.BlurHelper;
import com.cylara.acsdk.AppSdk;
import com.cylara.acsdk.adapter.AcsAdapter;
import com.cylara.acsdk.adapter.MediaAdapter;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.https.HttpHelper;
import com.cylara.utils.BSLog;
import com.cylara.utils.Log;
import com.galravex.telribex.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Aspect override set by setAspectSpecify; getAspectType uses it only when it is above 0, so 0
     * means the aspect is measured from the screen.
     */
    public static int aspectSpecify = 0;
    /**
     * Localized text configs, each with "client" and "server" sections. The current config, when
     * non-null, fully shadows the default one, so a key missing from cnConfig falls straight back
     * to the caller's string and never reaches defaultCnConfig.
     */
    public static JSONObject cnConfig;
    public static JSONObject defaultCnConfig;
    public static JSONObject defaultEnConfig;
    public static JSONObject enConfig;
    /**
     * The single dialog tracked by showDialog and dismissDialog; opening a new one dismisses the
     * previous one.
     */
    public static NoticeDialog dialog;
    /**
     * Null until supportHevcDecode first runs; after that it holds the cached probe result,
     * including a failed one.
     */
    public static AtomicBoolean hevcSupported;
    /**
     * Cached MAC once it is found; macRetryCount limits how many lookups run while it is still
     * empty.
     */
    public static String macAddress = "";
    public static int macRetryCount = 0;
    /**
     * Cached device id, with deviceIdRetryCount capping lookups in the same way as the MAC
     * address.
     */
    public static String deviceId = "";
    public static int deviceIdRetryCount = 0;
    /**
     * Filled in by the background lookup in fetchPublicIp through setPublicIp; it stays null until
     * a lookup completes.
     */
    public static String publicIp;
    /** Where the public IP is looked up (a setting; the default is the code's service). */
    public static String publicIpUrl = "https://api.ipify.org";

    /**
     * Reads AcsQueue's private playerFragment field from its singleton by reflection; any failure,
     * such as a renamed field, is printed and yields null.
     */
    public static PlayerFragment getPlayerFragment() {
        PlayerFragment playerFragment = null;
        try {
            Field declaredField = AcsQueue.class.getDeclaredField("playerFragment");
            declaredField.setAccessible(true);
            playerFragment = (PlayerFragment) declaredField.get(AcsQueue.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playerFragment;
    }

    /**
     * Probes for a Huawei system class by reflection and compares its OS brand with "harmony"; a
     * missing class or method throws and so reads as false.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> clz = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = clz.getMethod("getOsBrand", new Class[0]).invoke(clz, new Object[0]);
            return "harmony".equals(osBrand);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 检测设备能否配置 1080p 的 HEVC 解码器，结果会缓存
     */
    public static boolean supportHevcDecode() {
        // A result is cached after the first call, so a device that failed once keeps reporting
        // false until the process restarts.
        if (hevcSupported != null) {
            Log.info("Utils", "=====supportHevcDecode cache ====" + hevcSupported.get());
            return hevcSupported.get();
        }
        // Set to false before probing so that any exception below leaves the cached answer as
        // unsupported.
        hevcSupported = new AtomicBoolean(false);
        try {
            MediaCodec codec = MediaCodec.createDecoderByType("video/hevc");
            // Configuring at 1920x1080 counts as support, not just creating the decoder; the codec
            // is released right away because it is only a probe.
            codec.configure(MediaFormat.createVideoFormat("video/hevc", 1920, 1080), null, null, 0);
            codec.release();
            hevcSupported.set(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.info("Utils", "=====supportHevcDecode ====" + hevcSupported.get());
        return hevcSupported.get();
    }

    /**
     * An empty string clears enConfig to null. Invalid JSON returns early and keeps the previous
     * config rather than clearing it.
     */
    public static void setEnConfig(String jsonString) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        enConfig = jsonObject;
    }

    /**
     * An empty string gives an empty object, so the default stays non-null and getEnString then
     * falls back to the caller's string. Invalid JSON keeps the previous default.
     */
    public static void setDefaultEnConfig(String jsonString) {
        try {
            defaultEnConfig = TextUtils.isEmpty(jsonString) ? new JSONObject() : new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as setEnConfig: empty input clears cnConfig, and unparsable input leaves it
     * unchanged.
     */
    public static void setCnConfig(String jsonString) {
        JSONObject jSONObject = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                jSONObject = new JSONObject(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        cnConfig = jSONObject;
    }

    /**
     * Same rules as setDefaultEnConfig: empty input gives an empty object, and unparsable input
     * keeps the old default.
     */
    public static void setDefaultCnConfig(String jsonString) {
        try {
            defaultCnConfig = TextUtils.isEmpty(jsonString) ? new JSONObject() : new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the "en" language code selects the English configs; every other language, including
     * other English variants' codes, uses the Chinese ones.
     */
    public static boolean isEnglishLocale() {
        return "en".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Looks in drawable first and falls back to mipmap only when the drawable lookup returns 0, so
     * a name present in both resolves to the drawable.
     */
    public static int getImageResId(Context context, String descId) {
        int imageResId = getResourceId(context, descId, "drawable");
        return imageResId == 0 ? getResourceId(context, descId, "mipmap") : imageResId;
    }

    public static int getStringResId(Context context, String descId) {
        return getResourceId(context, descId, "string");
    }

    /**
     * Counts as empty a null bundle, a missing key, the literal text "null", and an empty string.
     * A non-String value reads as null through getString, so it also counts as empty.
     */
    public static boolean isBundleValueEmpty(Bundle bundle, String key) {
        return bundle == null || !bundle.containsKey(key) || "null".equals(bundle.getString(key)) || TextUtils.isEmpty(bundle.getString(key));
    }

    /**
     * 使用 accessToken 鉴权：
     *    1、accessToken 有值
     *    2、secretKey 无值
     */
    public static final boolean useAuthToken(Bundle bundle){
        // Both keys default to "" so a missing key behaves like an empty one; the bundle itself
        // must be non-null.
        String accessToken = bundle.getString("accessToken", "");
        String secretKey = bundle.getString("secretKey", "");
        boolean isAuthToken = !TextUtils.isEmpty(accessToken)
                && TextUtils.isEmpty(secretKey);

        Log.info("Utils", " useAuthToken = " + isAuthToken);

        return isAuthToken;
    }

    public static boolean isFastLaunch(Bundle bundle) {
        return bundle.getBoolean("fastLaunch", false);
    }

    public static boolean isCustomize(Bundle bundle) {
        return bundle.getBoolean("customize", false);
    }

    /**
     * Looks up the "client" section. serverStringId is both the key name passed on as dev's
     * fallback and the text returned when no config matches.
     */
    public static String getLocalizedString(String defaultStringId, String serverStringId) {
        if (isEnglishLocale()) {
            return getEnString(defaultStringId, serverStringId, false);
        }
        return getCnString(defaultStringId, serverStringId, false);
    }

    /**
     * The numeric id is used as a key in its decimal text form, for example 42 is looked up as
     * "42".
     */
    public static String getLocalizedString(int defaultStringId, String serverStringId) {
        return getLocalizedString(String.valueOf(defaultStringId), serverStringId);
    }

    /**
     * When shouldReplaceStr is true the "server" section is used instead of "client"; reg is
     * returned whenever no config supplies dev.
     */
    public static String getLocalizedString(String dev, String reg, boolean shouldReplaceStr) {
        if (isEnglishLocale()) {
            return getEnString(dev, reg, shouldReplaceStr);
        }
        return getCnString(dev, reg, shouldReplaceStr);
    }

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float scale) {
        return BlurHelper.blurBitmap(context, bitmap, scale, 1.0f);
    }

    /**
     * Maps aspect types 3 to "20:9", 2 to "18:9" and 4 to "1:1", and any other value to "16:9".
     * getSupportAspect only yields 1 to 3, so "1:1" comes only from an override set through
     * setAspectSpecify.
     */
    public static String getAspectRatio() {
        int aspectType = getAspectType();
        if (3 == aspectType) {
            return "20:9";
        }
        if (2 == aspectType) {
            return "18:9";
        }
        if(4 == aspectType){
            return "1:1";
        }
        return "16:9";
    }

    /**
     * 获取不切换画面比例情况下显示的比例
     */
    public static int calRealSupportAspect() {
        // Falls back to type 1 when the application context is unavailable; otherwise it
        // classifies the full physical screen size.
        Context appContext = com.cylara.utils.StreamSdkQ.StreamSdkQ();
        if (appContext == null) {
            Log.info("Utils", " appContext is null , return default aspect");
            return 1;
        }
        int screenWidth = getScreenWidth(appContext);
        int screenHeight = getScreenHeight(appContext);
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        return getSupportAspect(screenWidth, screenHeight);
    }

    /**
     * 获取模拟横竖屏情况下，显示的比例
     */
    public static int calRealSupportAspect(int orientation, int inset) {
        // Orientation 1 subtracts inset from the longer side and any other value subtracts it from
        // the shorter side. For example, 1080x2400 with inset 100 gives 1080x2300 (ratio 2.13,
        // type 2) for orientation 1, but 980x2400 (ratio 2.45, type 3) otherwise.
        Context appContext = com.cylara.utils.StreamSdkQ.StreamSdkQ();
        if (appContext == null) {
            Log.info("Utils", " appContext is null , return default aspect");
            return 1;
        }
        int screenWidth = getScreenWidth(appContext);
        int screenHeight = getScreenHeight(appContext);
        if(orientation == 1) {
            if (screenHeight > screenWidth) {
                screenHeight -= inset;
            } else {
                screenWidth -= inset;
            }
        } else {
            if (screenHeight < screenWidth) {
                screenHeight -= inset;
            } else {
                screenWidth -= inset;
            }
        }
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        return getSupportAspect(screenWidth, screenHeight);
    }

    /**
     * Overwrites the file at filepath with data in the platform default charset and returns true;
     * failures surface as IOException. The path needs a parent directory component.
     */
    public static boolean writeFile(String data, String filepath) throws IOException {
        File file = new File(filepath);
        // Removes a directory sitting at the target path so that a file can be created there;
        // File.delete only succeeds on an empty directory.
        deleteDirectory(file);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        OutputStreamWriter outStreamWriter = new OutputStreamWriter(new FileOutputStream(filepath));
        outStreamWriter.write(data);
        outStreamWriter.close();
        return true;
    }

    /**
     * Acts only on directories; regular files are left in place, and the delete result is not
     * checked.
     */
    public static void deleteDirectory(File file) {
        if (file.exists() && file.isDirectory()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes children depth-first before the entry itself, because File.delete refuses non-empty
     * directories.
     */
    public static void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                for (File deleteRecursively : listFiles) {
                    deleteRecursively(deleteRecursively);
                }
            }
            file.delete();
        }
    }

    /** The device's first non-loopback IPv4 address, "" without one. */
    public static String getIpAddress() {
        // Returns the first match in interface enumeration order, so on a device with several IPv4
        // interfaces the choice depends on that order. Exceptions are logged and give "".
        try {
            for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress address : java.util.Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof java.net.Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.info("Utils", "getIpAddress " + e);
        }
        return "";
    }

    public static String getMacAddress() {
        try {
            // A found MAC is reused for good; the retry counter only matters while it is still
            // empty.
            if (!TextUtils.isEmpty(macAddress)) {
                Log.info("Utils", "return mac address");
                return macAddress;
            }
            // The counter starts at 0 and is incremented per attempt, so at most six lookups run;
            // after that it returns "" until initEnv resets the counter.
            if (macRetryCount > 5) {
                return "";
            }
            macRetryCount++;
            WifiInfo connectionInfo = AppSdk.getWifiManager().getConnectionInfo();
            int ipAddress = connectionInfo.getIpAddress();
            String ipText = String.format(Locale.US, "%d.%d.%d.%d", ipAddress & 255, (ipAddress >> 8) & 255, (ipAddress >> 16) & 255, (ipAddress >> 24) & 255);
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : networkInterfaces) {
                byte[] macBytes = ni.getHardwareAddress();
                // Matches the interface whose first address equals the Wi-Fi IP, so only the Wi-Fi
                // interface's hardware address is reported.
                if (macBytes != null && ni.getInetAddresses().hasMoreElements() && ((InetAddress) ni.getInetAddresses().nextElement()).getHostAddress().equals(ipText)) {
                    StringBuilder addressBuffer = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte is masked to 0..255 and written in hex without zero padding,
                        // so bytes 0x02 and 0x0a give "2:a" after the trailing colon is removed.
                        addressBuffer.append(Integer.toHexString(b & 255)).append(":");
                    }
                    if (addressBuffer.length() > 0) {
                        addressBuffer.deleteCharAt(addressBuffer.length() - 1);
                    }
                    String res = addressBuffer.toString();
                    Log.info("Utils", "MAC Address: " + res);
                    macAddress = res;
                    return res;
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Caches a non-empty id and caps lookups the same way as getMacAddress, with six attempts;
     * once capped it returns the still-empty cached value.
     */
    public static String getDeviceId() {
        try {
            if (!TextUtils.isEmpty(deviceId)) {
                Log.info("Utils", "return mac address");
                return deviceId;
            }
            if (deviceIdRetryCount > 5) {
                return deviceId;
            }
            deviceIdRetryCount++;
            String id = AppSdk.getTelephonyManager().getDeviceId();
            Log.info("Utils", "deviceId = " + id);
            // A null from TelephonyManager is stored as null, and the next call then counts as
            // empty and tries again while retries remain. Exceptions, such as a missing
            // permission, give "".
            deviceId = id;
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A null bundle gives an empty object. Nested Bundles recurse, boxed scalars are put directly,
     * and the seven array types become JSONArrays; anything else, including null values, is stored
     * through String.valueOf, so null becomes "null".
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject jSONObject = new JSONObject();
        if (bundle == null) {
            return jSONObject;
        }
        // The catch sits outside the loop, so a JSONException from one key, such as a NaN double,
        // stops the conversion and returns only the keys processed so far.
        try {
            for (String key : bundle.keySet()) {
                Object obj = bundle.get(key);
                if (obj instanceof Bundle) {
                    jSONObject.put(key, bundleToJson((Bundle) obj));
                } else if ((obj instanceof Integer) || (obj instanceof String) || (obj instanceof Boolean) || (obj instanceof Double) || (obj instanceof Long) || (obj instanceof Float)) {
                    jSONObject.put(key, obj);
                } else if (obj instanceof String[]) {
                    JSONArray jSONArray = new JSONArray();
                    String[] strArr = (String[]) obj;
                    int length = strArr.length;
                    for (int i = 0; i < length; i++) {
                        jSONArray.put(strArr[i]);
                    }
                    jSONObject.put(key, jSONArray);
                } else if (obj instanceof int[]) {
                    JSONArray jSONArray2 = new JSONArray();
                    int[] iArr = (int[]) obj;
                    int length2 = iArr.length;
                    for (int i2 = 0; i2 < length2; i2++) {
                        jSONArray2.put(iArr[i2]);
                    }
                    jSONObject.put(key, jSONArray2);
                } else if (obj instanceof boolean[]) {
                    JSONArray jSONArray3 = new JSONArray();
                    boolean[] zArr = (boolean[]) obj;
                    int length3 = zArr.length;
                    for (int i3 = 0; i3 < length3; i3++) {
                        jSONArray3.put(zArr[i3]);
                    }
                    jSONObject.put(key, jSONArray3);
                } else if (obj instanceof double[]) {
                    JSONArray jSONArray4 = new JSONArray();
                    double[] dArr = (double[]) obj;
                    int length4 = dArr.length;
                    for (int i4 = 0; i4 < length4; i4++) {
                        jSONArray4.put(dArr[i4]);
                    }
                    jSONObject.put(key, jSONArray4);
                } else if (obj instanceof long[]) {
                    JSONArray jSONArray5 = new JSONArray();
                    long[] jArr = (long[]) obj;
                    int length5 = jArr.length;
                    for (int i5 = 0; i5 < length5; i5++) {
                        jSONArray5.put(jArr[i5]);
                    }
                    jSONObject.put(key, jSONArray5);
                } else if (obj instanceof float[]) {
                    JSONArray jSONArray6 = new JSONArray();
                    float[] fArr = (float[]) obj;
                    int length6 = fArr.length;
                    for (int i6 = 0; i6 < length6; i6++) {
                        jSONArray6.put(fArr[i6]);
                    }
                    jSONObject.put(key, jSONArray6);
                } else {
                    jSONObject.put(key, String.valueOf(obj));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * getPackageInfo throws when the package is absent, so a missing package reaches the catch and
     * yields false; an empty name returns false without a lookup.
     */
    public static boolean isPackageInstalled(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            if (context.getPackageManager().getPackageInfo(str, 0) != null) {
                return true;
            }
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Any positive override wins, and 0 or negative values fall through to measuring the screen on
     * every call, which is not cached.
     */
    public static int getAspectType() {
        if (aspectSpecify > 0) {
            Log.info("Utils", " use mAspectSpecify " + aspectSpecify);
            return aspectSpecify;
        }
        return calRealSupportAspect();
    }

    /**
     * Classifies long side over short side: 3 at or above 2.2222223, 2 above 1.7777778, otherwise
     * 1. For example 2400x1080 gives type 3, 2160x1080 gives 2.0 and type 2, and 1920x1080 is not
     * above the lower bound and gives 1. With both sides 0 the ratio is NaN, every comparison
     * fails, and the result is 1.
     */
    public static int getSupportAspect(int screenWidth, int screenHeight) {
        float value = Math.min(screenWidth, screenHeight);
        float value2 = Math.max(screenWidth, screenHeight);
        float scale = value2 / value;
        int aspect = 1;
        android.util.Log.i("Utils", "screenWidth=" + screenWidth + "   screenHeight==" + screenHeight + "   scale==" + scale);
        if (scale >= 2.2222223f) {
            aspect = 3;
        } else if (scale > 1.7777778f && scale < 2.2222223f) {
            aspect = 2;
        }
        android.util.Log.i("Utils", "aspect is  " + aspect);
        return aspect;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; at density 2.75, 10 dp gives 27.5
     * + 0.5, which is 28.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) ((context.getResources().getDisplayMetrics().density * ((float) dp)) + 0.5f);
    }

    public static void getBlurScreenshot(Activity activity, View view, float scale, float scale2, BlurHelper.BlurScreenshotListener blurScreenshotListener) {
        BlurHelper.doBlur(activity, view, scale, scale2, blurScreenshotListener);
    }

    /**
     * Empty keys are ignored, so an earlier default secret in HttpHelper stays in effect.
     */
    public static void setSecretKey(String secretKey) {
        if (!TextUtils.isEmpty(secretKey)) {
            Log.info("Utils", "===========setSecretKey=========");
            HttpHelper.setDefaultSecret(secretKey);
        }
    }

    /**
     * Picks the "server" or "client" section by replaceStr and returns reg when the key is
     * missing. A missing section gives null, and calling optString on it throws a
     * NullPointerException that the catch turns into reg.
     */
    public static String getCnString(String dev, String reg, boolean replaceStr) {
        if (cnConfig != null) {
            try {
                return (replaceStr ? cnConfig.optJSONObject("server") : cnConfig.optJSONObject("client")).optString(dev, reg);
            } catch (Exception e) {
                Log.info("Utils", "======= escapeCNString mI18MemberCNConfig return defaultMessage ======" + reg);
                return reg;
            }
        } else if (defaultCnConfig == null) {
            return reg;
        } else {
            try {
                return (replaceStr ? defaultCnConfig.optJSONObject("server") : defaultCnConfig.optJSONObject("client")).optString(dev, reg);
            } catch (Exception e2) {
                Log.info("Utils", "======= escapeCNString  mDefaultI18CNConfig return defaultMessage ======" + reg);
                return reg;
            }
        }
    }

    /**
     * Same resolution as getCnString, applied to enConfig and then defaultEnConfig.
     */
    public static String getEnString(String dev, String reg, boolean shouldReplaceStr) {
        if (enConfig != null) {
            try {
                return (shouldReplaceStr ? enConfig.optJSONObject("server") : enConfig.optJSONObject("client")).optString(dev, reg);
            } catch (Exception e) {
                Log.info("Utils", "======= escapeENString return defaultMessage ======" + reg);
                return reg;
            }
        } else if (defaultEnConfig == null) {
            return reg;
        } else {
            try {
                return (shouldReplaceStr ? defaultEnConfig.optJSONObject("server") : defaultEnConfig.optJSONObject("client")).optString(dev, reg);
            } catch (Exception e2) {
                Log.info("Utils", "======= escapeENString return defaultMessage ======" + reg);
                return reg;
            }
        }
    }

    /**
     * Calls Display.getRealMetrics by reflection to get the full physical size including system
     * bars. If the call fails, the returned metrics keep their zero defaults rather than null;
     * only a null context gives null.
     */
    public static final DisplayMetrics getRealMetrics(Context context) {
        if (context == null) {
            return null;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class.forName("android.view.Display").getMethod("getRealMetrics", new Class[]{DisplayMetrics.class}).invoke(defaultDisplay, new Object[]{dm});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dm;
    }

    /**
     * Returns -1 for a null context; failed reflection in getRealMetrics shows up here as 0.
     */
    public static int getScreenHeight(Context context) {
        if (null == context) {
            return -1;
        }
        return getRealMetrics(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        if (null == context) {
            return -1;
        }
        return getRealMetrics(context).widthPixels;
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Other drawables are drawn into a new ARGB_8888
     * bitmap at their intrinsic size. Drawables without an intrinsic size report -1, which makes
     * createBitmap throw, so they return null.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Dismisses any visible tracked dialog first so that only one notice is on screen, then builds
     * a non-cancelable dialog with a bell icon and a confirm button.
     */
    public static void showDialog(Activity activity, String title, String message, NoticeDialog.Listener listener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        NoticeDialog.Builder builder = new NoticeDialog.Builder(activity);
        dialog = builder.setIcon((int) R.drawable.streamsdk_ic_bell_white).setTitle(title).setMessage((CharSequence) message).setButtonText(activity.getResources().getString(R.string.streamsdk_dialog_confirm)).setListener(listener).setCancelable(false).build();
        dialog.show();
    }

    /**
     * Clears the reference even when the dialog was not showing, so a later showDialog starts
     * fresh.
     */
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Reads android.os.SystemProperties.get by reflection. An empty value or any Throwable returns
     * defaultVal, so callers cannot tell an unset property from a failed read.
     */
    public static String getSystemProperty(String property, String defaultVal) {
        try {
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            String value = (String) SystemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class}).invoke(SystemPropertiesClass, new Object[]{property});
            return TextUtils.isEmpty(value) ? defaultVal : value;
        } catch (Throwable x) {
            x.printStackTrace();
            return defaultVal;
        }
    }

    /**
     * Empty when the property is absent, which the getSystemProperty fallback guarantees.
     */
    public static String getPlatformVersion() {
        return getSystemProperty("hw_sc.build.platform.version", "");
    }

    /**
     * Mute and unmute map to two MediaAdapter voice modes, 2 and 3; no other mode is set from
     * here.
     */
    public static void muteVoice(boolean mute) {
        Log.info("Utils", "muteVoice " + mute);
        if (mute) {
            MediaAdapter.getInstance().setVoiceMode(2);
        } else {
            MediaAdapter.getInstance().setVoiceMode(3);
        }
    }

    /**
     * Bundle's copy constructor copies the mappings shallowly, so adding or removing keys leaves
     * the current request's bundle alone, while mutable values inside are still shared.
     */
    public static Bundle cloneRequestBundle() {
        return new Bundle(RequestRouter.getCurrentRequest().getBundle());
    }

    public static String formatDuration(long time) {
        try {
            // Splits milliseconds into days, hours, minutes and seconds, dropping remaining
            // milliseconds. For example 90061000 gives 1 day, 1 hour, 1 minute and 1 second,
            // formatted as "01  " plus the day label plus "  01 : 01 : 01".
            int day = (int) (time / 86400000L);
            int hour = (int) ((time % 86400000L) / 3600000);
            int minute = (int) (((time % 86400000L) % 3600000) / 60000);
            int second = (int) ((((time % 86400000L) % 3600000) % 60000) / 1000);
            Log.info("Utils", "=======sec=========" + second);
            StringBuffer formatDuration = new StringBuffer();
            // The day part and its localized label appear only for durations of a day or more;
            // hours are then 0..23.
            if (day != 0) {
                formatDuration.append(String.format("%s  %s  ", new Object[]{String.format("%02d", new Object[]{Integer.valueOf(day)}), com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_label_day)}));
            }
            formatDuration.append(String.format("%s : %s : %s", new Object[]{String.format("%02d", new Object[]{Integer.valueOf(hour)}), String.format("%02d", new Object[]{Integer.valueOf(minute)}), String.format("%02d", new Object[]{Integer.valueOf(second)})}));
            return formatDuration.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Runs on an AsyncTask. The background step stores the bundle on the current request,
     * optionally backs up and waits, fetches a download URL, downloads the archive, removes its
     * data/local subtree, and re-zips it in place. Success reports the path through
     * onRestoreFilesDownloadComplete; each failure path reports a code and message through
     * onRestoreFilesDownloadFailure.
     */
    public static void fetchRestoreFiles(final Bundle bundle) {
        new AsyncTask<Object, Object, String>() {
            @Override
            public String doInBackground(Object... objects) {
                IRequest request = RequestRouter.getCurrentRequest();
                request.putBundle(bundle);
                String path = null;
                try {
                    boolean z = AcsPlayerService.getInstance().needBackup();
                    Context appContext = com.cylara.utils.StreamSdkQ.StreamSdkQ();
                    String roomSession = bundle.getString("roomSession");
                    // When a backup is needed it is started and then polled until it completes,
                    // because the download URL has to point at the finished backup.
                    if (z) {
                        request.batchStorage(appContext, roomSession, bundle);
                        while (!request.getBackupSate(appContext, roomSession, bundle)) {
                        }
                    }
                    String downloadResult = request.getDownloadUrl(com.cylara.utils.StreamSdkQ.StreamSdkQ(), bundle);
                    JSONObject jsonObject = new JSONObject(downloadResult);
                    String code = jsonObject.optString("code");
                    // The JSON code "1" marks success, with the URL in "data". Any other code,
                    // such as "2", is passed on to the failure callback with the JSON message.
                    if ("1".equals(code)) {
                        String downloadUrl = jsonObject.optString("data");
                        String saveFileFullPath = bundle.getString("appBackupFileRestorePath");
                        HttpHelper.HttpResult response = Utils.downloadFile(downloadUrl, saveFileFullPath, new HashMap());
                        Log.info("Utils", response.code + "");
                        if (response.code == 200) {
                            File dstFile = new File(saveFileFullPath);
                            if (!dstFile.exists() && dstFile.mkdirs()) {
                                dstFile.createNewFile();
                            }
                            if (dstFile.exists()) {
                                // The archive is unpacked into a sibling unCompress_tmp directory,
                                // data/local is removed, and the rest is zipped back over the same
                                // file, so the returned path now holds the trimmed archive.
                                String uncompressPath = dstFile.getParent() + "/unCompress_tmp";
                                File uncompresPathFile = new File(uncompressPath);
                                if (!uncompresPathFile.exists()) {
                                    uncompresPathFile.mkdirs();
                                }
                                ZipUtils.unzip(dstFile.getAbsolutePath(), uncompresPathFile);
                                Utils.deleteRecursively(new File(uncompressPath + "/data/local"));
                                ZipUtils.zip(dstFile.getAbsolutePath(), new File(uncompressPath).listFiles());
                                Utils.deleteRecursively(new File(uncompressPath));
                            }
                            Log.info("Utils", "return path " + saveFileFullPath);
                            return saveFileFullPath;
                        }
                        // A non-200 status, for example 404, is reported as code "404" with a
                        // fixed message, and the task then returns null.
                        publishProgress(Integer.valueOf(response.code), "http download request failure");
                    } else {
                        publishProgress(code, jsonObject.optString("message"));
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    // Exceptions report 5021000 unless they are AcsPlayerException, whose own code
                    // is used instead.
                    int i = 5021000;
                    if (e2 instanceof AcsPlayerException) {
                        i = ((AcsPlayerException) e2).getCode();
                    }
                    publishProgress(Integer.valueOf(i), e2.getMessage());
                }
                return path;
            }

            @Override
            public void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                CloudAppClient.Callback callback = CloudAppClientInternal.getCallback();
                if (callback != null) {
                    Bundle failureBundle = new Bundle();
                    failureBundle.putAll(bundle);
                    failureBundle.remove("roomSession");
                    callback.onRestoreFilesDownloadFailure(failureBundle, String.valueOf(values[0]), (String) values[1]);
                }
            }

            @Override
            public void onPostExecute(String result) {
                if (TextUtils.isEmpty(result)) {
                    Log.info("Utils", "path is null");
                    return;
                }
                CloudAppClient.Callback callback = CloudAppClientInternal.getCallback();
                if (callback != null) {
                    callback.onRestoreFilesDownloadComplete(result);
                } else {
                    Log.info("Utils", "callback is null");
                }
            }
        }.execute(new Object[0]);
    }

    /**
     * Downloads to path through HttpHelper with a timeout value of 10000 and the given headers;
     * the caller reads the result's code, 200 meaning success.
     */
    public static HttpHelper.HttpResult downloadFile(String url, String path, Map<String, String> header) {
        return HttpHelper.download(url, 10000, new File(path), header);
    }

    public static void initBSLog() {
        BSLog.setup();
    }

    public static void threadWork(Runnable runnable) {
        com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(runnable);
    }

    /**
     * Resolves a resource name in this app's package; an unknown name gives 0, and an empty name
     * returns 0 without a lookup.
     */
    public static int getResourceId(Context context, String descId, String typeId) {
        if (TextUtils.isEmpty(descId)) {
            return 0;
        }
        return context.getResources().getIdentifier(descId, typeId, context.getPackageName());
    }

    /**
     * Returns a cached non-empty IP at once. Otherwise it hands the lookup to the StreamSdkO
     * runner and returns whatever publicIp holds at that moment, so the fetched value may only be
     * seen by a later call.
     */
    public static String fetchPublicIp() {
        if (!TextUtils.isEmpty(publicIp)) {
            return publicIp;
        }
        com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
            public void run() {
                HttpURLConnection httpURLConnection = null;
                BufferedReader br = null;
                try {
                    // The service at publicIpUrl is expected to answer with the IP as its first
                    // line. Connect and read timeouts are 5000 ms each.
                    httpURLConnection = (HttpURLConnection) new URL(publicIpUrl).openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(5000);
                    br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    Utils.setPublicIp(br.readLine());
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    httpURLConnection.disconnect();
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                    }
                } catch (Throwable th2) {
                    httpURLConnection.disconnect();
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                    }
                    throw th2;
                }
            }
        });
        return publicIp;
    }

    /**
     * Stores the value as given, even null or empty, and returns it; an empty value makes the next
     * fetchPublicIp try again.
     */
    public static String setPublicIp(String publicIp) {
        Utils.publicIp = publicIp;
        return publicIp;
    }

    /**
     * Positive values override the measured aspect, from 1 to 4 as getAspectRatio reads them; 0
     * returns to measuring.
     */
    public static void setAspectSpecify(int aspectTypeSpecify) {
        aspectSpecify = aspectTypeSpecify;
    }

    /**
     * Returns null instead of throwing when AcsAdapter cannot supply the id.
     */
    public static String getBoxId() {
        try {
            return AcsAdapter.getBoxId();
        } catch (Exception e) {
            Log.error("Utils", "getBoxId error " + e.getMessage());
            return null;
        }
    }

    public static String getLocation() {
        return LocationUtils.getLocation();
    }

    /**
     * Applies fullscreen window flags and a system UI visibility mask to the decor view. A null
     * window does nothing and exceptions are printed and ignored.
     */
    public static void setImmersive(Window window) {
        if (window != null) {
            try {
                window.setFlags(1024, 1024);
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setSystemUiVisibility(5894);
                    window.clearFlags(8);
                    window.addFlags(134217728);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads ActivityThread's private mActivities map by reflection and returns the activity of the
     * first record whose paused field is false, in map order. It returns null when none is found
     * or reflection fails. Other runtime exceptions, such as a failed cast, are not caught.
     */
    public static Activity getCurrentActivity() {
        Activity currentActivity = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread", new Class[0]).invoke(null, new Object[0]);
            Field mActivitiesField = activityThreadClass.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map) mActivitiesField.get(activityThread);
            for (Object o : activities.values()) {
                Class<?> cValue = o.getClass();
                Field field = cValue.getDeclaredField("paused");
                field.setAccessible(true);
                if (!field.getBoolean(o)) {
                    Field activityField = cValue.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(o);
                    return activity;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
        } catch (InvocationTargetException e4) {
            e4.printStackTrace();
        } catch (NoSuchFieldException e5) {
            e5.printStackTrace();
        }
        return currentActivity;
    }

    public static int getDefaultAvatarResId(Context context) {
        return getImageResId(context, "user_default_avatar");
    }

    /**
     * The preferences file name is the package name plus ".playConfig"; the application context
     * from StreamSdkQ must be available, since a null one is not checked here.
     */
    public static SharedPreferences getPlayConfigPrefs() {
        Context appContext = com.cylara.utils.StreamSdkQ.StreamSdkQ();
        return appContext.getSharedPreferences(appContext.getPackageName() + ".playConfig", 0);
    }

    // A new init reads the device's MAC address and id again
    public static void initEnv() {
        // Only the counters are reset; a MAC or id already found stays cached and is returned
        // without a new lookup.
        macRetryCount = 0;
        deviceIdRetryCount = 0;
    }

    // 1 keeps the cloud app alive when the player leaves (the launch option appKeepalive), else 0
    public static int getKeepAliveMode() {
        // A missing key reads as false, giving 0.
        return RequestRouter.getCurrentRequest().getBundle().getBoolean("appKeepalive", false) ? 1 : 0;
    }

    // The client's own device id, as the request headers carry it
    public static void fillDeviceInfo(Bundle bundle) {
        // If the lookup failed or is capped, the empty or null value from getDeviceId is what gets
        // stored.
        bundle.putString("phone_id", getDeviceId());
    }

    // The launch's business type (a CloudAppBizType value)
    public static int getLaunchMode() {
        // Falls back to NORMAL's value when the request bundle has no bizType.
        return RequestRouter.getCurrentRequest().getBundle().getInt("bizType", com.zallevan.client.api.CloudAppBizType.NORMAL.getValue());
    }

    /**
     * True only when some CloudAppBizType value equals mode, found by a linear scan of the enum
     * values.
     */
    public static boolean isValidLaunchMode(int mode) {
        for (com.zallevan.client.api.CloudAppBizType type : com.zallevan.client.api.CloudAppBizType.values()) {
            if (type.getValue() == mode) {
                return true;
            }
        }
        return false;
    }
}
