/*
 * Static helpers for an SDK that applies hot-fix patches at startup, plus file, preference,
 * logging and launcher-permission utilities. The central path is loadHotFix, which runs once per
 * HotFixInfo. It reads a baseline patch config from assets, then a patch JSON from the app's files
 * directory, and compares their SDK version codes. It then loads patch classes, native libraries
 * and skin resources in that order, restoring the baseline config and recording the failed version
 * through CrashHotFixHandler when a step fails. The preference readers and clearHotFixSp share
 * that handler's SharedPreferences under keys built as configName plus a fixed suffix, and return
 * defaults while it is null. The static executor and domainNames fields are created lazily on
 * first use by execute and updateDomainName.
 */
package com.sq.base.pub;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppEnv;
import com.sq.sdk.cloudgame.BusinessInfo;
import com.sq.sdk.cloudgame.Constants;
import com.sq.sdkhotfix.bean.FixInfo;
import com.sq.sdkhotfix.bean.HotFixInfo;
import com.sq.sdkhotfix.bean.LoadJarType;
import com.sq.sdkhotfix.bean.LoadPatchConfig;
import com.sq.sdkhotfix.consts.HotFixConstants;
import com.sq.sdkhotfix.consts.SdkHotFixEventCode;
import com.sq.sdkhotfix.download.util.FileUtils;
import com.sq.sdkhotfix.handler.CrashHotFixHandler;
import com.sq.sdkhotfix.handler.HotFixClassLoaderHolder;
import com.sq.sdkhotfix.handler.HotFixContextHolder;
import com.sq.sdkhotfix.handler.HotFixHandler;
import com.sq.sdkhotfix.handler.SkinLoadCallback;
import com.sq.sdkhotfix.handler.SkinLoader;
import com.sq.sdkhotfix.handler.SoFileLoader;
import com.sq.sdkhotfix.listener.IHotFixListener;
import com.sq.sdkhotfix.log.HotFixLogger;
import com.sq.xcrash.TombstoneManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class SUnionSdkUtils {
    /**
     * Shared pool for background work, created on first call to execute; stays null until then.
     */
    public static Executor executor;
    //域名
    public static String[] domainNames;

    public static BusinessInfo[] businessInfos;
    /**
     * Makes the file at path read-only for everyone by running chmod 444 in a child process;
     * failures are only logged or printed, never thrown.
     */
    public static void setReadOnly(String path) {
        File file = new File(path);
        try {
            // 使用 chmod 命令设置文件为只读
            Process process = Runtime.getRuntime().exec("chmod 444 " + file.getAbsolutePath());
            // Blocks until chmod finishes so that exitValue below returns a result instead of
            // throwing because the process is still running.
            process.waitFor();

            // 检查命令执行结果
            int exitValue = process.exitValue();
            if (exitValue == 0) {
                SUnionSdkUtils.logInfo("The file has been set to read-only.");
            } else {
                SUnionSdkUtils.logError("Error setting file to read-only.");
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the arguments to the HotFixLogger printer at INFO level; logDebug, logWarn and
     * logError do the same at their own levels.
     */
    public static void logInfo(Object... obj) {
        HotFixLogger.instance.printer.print(android.util.Log.INFO, obj);
    }

    /**
     * True for null, the empty string and strings made only of whitespace: "" and " \t" give true,
     * " a " gives false.
     */
    public static boolean isBlank(final String str) {
        if (str == null) {
            return true;
        }
        final int length = str.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Looks up the channel under "allInOneBusinessInfo" in the loaded config and returns a 3x2
     * array: rows newTest, yyx and sqc in that order, columns pid then mid.
     */
    public static String[][] getBusinessIds(String channel) {
        JSONObject allInOneJson = Constants.loadConfig().optJSONObject("allInOneBusinessInfo");
        // Every slot starts as "", so a missing section, channel, row or key leaves "" in its
        // place and callers never see null.
        String[][] businessIds = new String[][]{{"", ""}, {"", ""}, {"", ""}};
        if (allInOneJson == null || allInOneJson.length() <= 0) {
            return businessIds;
        }
        JSONObject channelJson = allInOneJson.optJSONObject(channel);
        if (channelJson == null || channelJson.length() <= 0) {
            return businessIds;
        }
        // 0.newTest, 1)yyx,2)sqc
        JSONObject newTestJson = channelJson.optJSONObject("newTest");
        if (newTestJson == null)
            newTestJson = new JSONObject();
        businessIds[0][0] = newTestJson.optString("pid", "");
        businessIds[0][1] = newTestJson.optString("mid", "");

        JSONObject yyxJson = channelJson.optJSONObject("yyx");
        if (yyxJson == null)
            yyxJson = new JSONObject();
        businessIds[1][0] = yyxJson.optString("pid", "");
        businessIds[1][1] = yyxJson.optString("mid", "");


        JSONObject sqcJson = channelJson.optJSONObject("sqc");
        if (sqcJson == null)
            sqcJson = new JSONObject();
        businessIds[2][0] = sqcJson.optString("pid", "");
        businessIds[2][1] = sqcJson.optString("mid", "");

        return businessIds;
    }


    /**
     * Reads a whole text file and returns its lines joined by "\n", or null when the path is
     * empty, rejected by isInvalidPath, or the read fails.
     */
    public static String readFromExternalStorage(String filePath) {
        // 检查文件路径是否为空或非法
        if (TextUtils.isEmpty(filePath) || isInvalidPath(filePath)) {
            logError("readFromExternalStorage Invalid file path");
            return null;
        }

        StringBuilder builder = new StringBuilder();
        try (FileInputStream fis = new FileInputStream(filePath); BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
            String line;
            boolean firstLine = true;
            // readLine drops line terminators, so "a\r\nb\n" comes back as "a\nb" with no trailing
            // newline, and an empty file gives "".
            while ((line = reader.readLine()) != null) {
                // 行与行之间用换行分隔
                if (!firstLine) {
                    builder.append("\n");
                }
                builder.append(line);
                firstLine = false;
            }
            return builder.toString();
        } catch (IOException e) {
            logError("readFromExternalStorage Failed to read from external storage " + e.getMessage());
            return null;
        }
    }

    public static void logDebug(Object... obj) {
        HotFixLogger.instance.printer.print(android.util.Log.DEBUG, obj);
    }

    public static void logWarn(Object... obj) {
        HotFixLogger.instance.printer.print(android.util.Log.WARN, obj);
    }

    /**
     * Takes the last segment of the app's native library directory as the ABI name; for example a
     * directory ending in "/lib/x86" gives "x86".
     */
    public static String getAbi(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String libPath = applicationInfo.nativeLibraryDir;
        int index = libPath.lastIndexOf('/');
        String abi = libPath.substring(index + 1);//armeabi-v7a,arm64-v8a,x86,x86_64

        // Any name starting with "arm" is replaced by Build.CPU_ABI, so ARM devices report the
        // device's primary ABI rather than the folder name.
        if (abi.startsWith("arm")) {
            abi = Build.CPU_ABI;
        }
        return abi;
    }

    /**
     * Rejects any path containing ".." or ":" anywhere, so "/a/b..c" is rejected as well as
     * "/a/../b".
     */
    public static boolean isInvalidPath(String path) {
        // 检查路径是否包含非法的字符或路径遍历攻击的尝试等
        return path.contains("..") || path.contains(":");
    }

    public static void logError(Object... obj) {
        HotFixLogger.instance.printer.print(android.util.Log.ERROR, obj);
    }

    /**
     * Reads the "<configName>_isHotFixError" flag from CrashHotFixHandler's preferences; returns
     * false when the preferences are null or the read throws, for example when the key holds a
     * non-boolean value.
     */
    public static boolean getSpIsHotFixError(String configName) {
        SharedPreferences pref = CrashHotFixHandler.getInstance().preferences;
        if (pref != null) {
            try {
                return pref.getBoolean(configName + "_isHotFixError", false);
            } catch (Exception e) {
                logError("getSpIsHotFixError Exception " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Opens a private SharedPreferences file through the application context held by
     * HotFixContextHolder, which must already hold a context.
     */
    public static SharedPreferences getHotFixSp(String spName) {
        Context context = HotFixContextHolder.getInstance().appContext;
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Deletes depth-first: File.delete only removes empty directories, so children go before their
     * parent. A null listFiles result is skipped.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        // The boolean result of delete is ignored, so a file that cannot be removed is left in
        // place without notice.
        file.delete();
    }

    /**
     * VIVO
     * 返回值：0 允许，-1 拒绝，1 其他结果，2 无法判断
     */
    public static int checkShortcutPermissionVivo(Context context) {
        android.util.Log.d("ShortcutPermissionCheck", "checkOnVIVO");
        // Reads the launcher's favourites provider. Results follow the codes in the Javadoc: 0
        // allowed, -1 denied, 1 other, 2 undeterminable.
        Uri uri = Uri.parse("content://com.bbk.launcher2.settings/favorites");
        int vivoReturn = 2;

        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            if (cr == null) {
                android.util.Log.d("ShortcutPermissionCheck", "contentResolver is null");
                return vivoReturn;
            }
            cursor = cr.query(uri, null, null, null, null);
            if (cursor == null) {
                android.util.Log.d("ShortcutPermissionCheck", "cursor is null (Uri : " + uri + ")");
                return vivoReturn;
            }
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                android.util.Log.d("ShortcutPermissionCheck", "title by query is " + title);
                // Rows with an empty title cannot match the app label and are skipped.
                if (TextUtils.isEmpty(title))
                    continue;

                // The row is matched by the app's visible label, not its package name; if the
                // package lookup fails, packageName stays "" and no titled row can match.
                String packageName = "";
                try {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                    if (packageInfo != null) {
                        packageName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    }
                } catch (PackageManager.NameNotFoundException ignore) {
                }
                if (title.equals(packageName)) {
                    int permission = cursor.getInt(cursor.getColumnIndexOrThrow("shortcutPermission"));
                    android.util.Log.d("ShortcutPermissionCheck", "permission value is " + permission);
                    // 1 and 17 map to denied, 16 to allowed, 18 to other. Any other value falls
                    // through and scanning continues with the next row.
                    switch (permission) {
                        case 1:
                        case 17:
                            return -1;
                        case 16:
                            return 0;
                        case 18:
                            return 1;
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.d("ShortcutPermissionCheck", e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when no row decides the result or any exception occurs, so the caller gets 2
        // (undeterminable).
        return vivoReturn;
    }

    /**
     * OPPO
     */
    public static int checkShortcutPermissionOppo(Context context) {
        android.util.Log.d("ShortcutPermissionCheck", "checkOnOPPO");
        // Uses the same 0 / -1 / 1 / 2 result codes as the vivo check, read from a secure-settings
        // URI.
        Uri uri = Uri.parse("content://settings/secure/launcher_shortcut_permission_settings");
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            if (cr == null) {
                android.util.Log.d("ShortcutPermissionCheck", "contentResolver is null");
                return 2;
            }
            cursor = cr.query(uri, null, null, null, null);
            if (cursor == null) {
                android.util.Log.d("ShortcutPermissionCheck", "cursor is null (Uri : " + uri + ")");
                return 2;
            }
            String pkgName = context.getApplicationContext().getPackageName();
            while (cursor.moveToNext()) {
                String valueStr = cursor.getString(cursor.getColumnIndex("value"));
                android.util.Log.d("ShortcutPermissionCheck", "permission value is " + valueStr);
                if (!TextUtils.isEmpty(valueStr)) {
                    // The value text is searched for "<package>, 1" (allowed) or "<package>, 0"
                    // (denied); for a package a.b, a value containing "a.b, 1" returns 0.
                    if (valueStr.contains(pkgName + ", 1")) {
                        return 0;
                    } else if (valueStr.contains(pkgName + ", 0")) {
                        return -1;
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.d("ShortcutPermissionCheck", e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 2;
    }

    /**
     * Turns a blank or null path into null instead of a File, which lets unzip reject both
     * arguments with one null check.
     */
    public static File toFile(final String path) {
        if (isBlank(path)) {
            return null;
        } else {
            return new File(path);
        }
    }

    /**
     * 计算文件物理MD5
     */
    public static String md5(File file) {
        // Streams the file through an MD5 digest in 8 KiB chunks, so memory use does not grow with
        // file size.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[8192];
            int byteCount;
            while ((byteCount = inputStream.read(bytes)) != -1) {
                digester.update(bytes, 0, byteCount);
            }
            StringBuilder md5Builder = new StringBuilder();
            for (byte b : digester.digest()) {
                // Each digest byte becomes two lower-case hex digits, and the result is
                // upper-cased, giving 32 upper-case hex characters. Returns "" on any I/O or
                // algorithm error.
                md5Builder.append(String.format("%02x", b));
            }
            return md5Builder.toString().toUpperCase();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads "<configName>_hotFixErrorVersionCode"; returns 0 when the preferences are null or the
     * read throws.
     */
    public static int getSpHotFixErrorVersionCode(String configName) {
        SharedPreferences pref = CrashHotFixHandler.getInstance().preferences;
        if (pref != null) {
            try {
                return pref.getInt(configName + "_hotFixErrorVersionCode", 0);
            } catch (Exception e) {
                logError("getSpHotFixErrorVersionCode Exception " + e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Synchronized so concurrent first calls through this method create a single cached pool,
     * which reuses idle threads and adds new ones as needed.
     */
    public static synchronized void execute(Runnable command) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(command);
    }

    /**
     * 华为, 提供了一个判断桌面快捷方式权限的方法
     */
    public static int checkShortcutPermissionEmui(Context context) {
        // Uses the same 0 / -1 / 2 codes: asks the system permission class, through reflection,
        // whether the app may send the install-shortcut broadcast.
        android.util.Log.d("ShortcutPermissionCheck", "checkOnEMUI");
        try {
            final String SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
            Intent shortcutIntent = new Intent(SHORTCUT_ACTION);
            Class<?> permissionManager = Class.forName("com.huawei.hsm.permission.PermissionManager");
            Method method = permissionManager.getDeclaredMethod("canSendBroadcast", Context.class, Intent.class);
            // The receiver argument is the Class object, so the call only works as a static
            // method; a missing class or method lands in the catches and yields 2.
            Object result = method.invoke(permissionManager, context, shortcutIntent);
            if (result != null) {
                boolean checkResult = (Boolean) result;
                android.util.Log.d("ShortcutPermissionCheck", "EMUI check permission canSendBroadcast invoke result = " + checkResult);
                // true maps to 0 (allowed) and false to -1 (denied); a null result falls through
                // to 2.
                if (checkResult) {
                    return 0;
                } else {
                    return -1;
                }
            }
        } catch (ClassNotFoundException e) {
            android.util.Log.d("ShortcutPermissionCheck", e.getMessage(), e);
        } catch (NoSuchMethodException e) {
            android.util.Log.d("ShortcutPermissionCheck", e.getMessage(), e);
        } catch (IllegalAccessException e) {
            android.util.Log.d("ShortcutPermissionCheck", e.getMessage(), e);
        } catch (InvocationTargetException e) {
            android.util.Log.d("ShortcutPermissionCheck", e.getMessage(), e);
        } catch (Exception e) {
            android.util.Log.d("ShortcutPermissionCheck", e.getMessage(), e);
        }
        return 2;
    }

    /**
     * 小米
     */
    @SuppressLint("ObsoleteSdkInt")
    public static int checkShortcutPermissionMiui(Context context) {
        android.util.Log.d("ShortcutPermissionCheck", "checkOnMIUI");
        // Before KITKAT the AppOps API used here is unavailable, so the result is 2
        // (undeterminable).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 2;
        }
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String pkg = context.getApplicationContext().getPackageName();
            int uid = context.getApplicationInfo().uid;
            Class<?> appOpsManagerClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow is looked up by reflection with an int op code, uid and package name.
            // Failure to find or invoke it is caught and gives 2.
            Method checkOpNoThrowMethod = appOpsManagerClass.getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
            int OP_NO_THROW_MODE = 10017;
            Object result = checkOpNoThrowMethod.invoke(ops, OP_NO_THROW_MODE, uid, pkg);
            if (result == null) {
                android.util.Log.d("ShortcutPermissionCheck", "MIUI check permission checkOpNoThrowMethod(AppOpsManager) invoke result is null");
                return 2;
            }
            String checkResult = result.toString();
            android.util.Log.d("ShortcutPermissionCheck", "MIUI check permission checkOpNoThrowMethod(AppOpsManager) invoke result = " + checkResult);
            // The returned mode is compared as text: "0" gives 0 (allowed), "1" gives -1 (denied),
            // "5" gives 1 (other). Any other mode gives 2.
            switch (checkResult) {
                case "0":
                    return 0;
                case "1":
                    return -1;
                case "5":
                    return 1;
            }
        } catch (Exception e) {
            android.util.Log.d("ShortcutPermissionCheck", e.getMessage(), e);
        }
        return 2;
    }


    /**
     * Closes each non-null argument and swallows IOException, so one failing close does not stop
     * the rest; other exception types still propagate.
     */
    public static void closeQuietly(final Closeable... closeables) {
        for (final Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (final IOException ignored) {
                }
            }
        }
    }

    @SneakyThrows
    public static void setParentClassLoader(final ClassLoader currClassLoader, final ClassLoader parentClassLoader) {
        // 获取BootClassLoader
        final ClassLoader bootClassLoader = Object.class.getClassLoader();
        // The boot loader's own parent is the reference value: the field on the boot loader whose
        // content equals it is taken to be the parent slot.
        final ClassLoader bootParent = bootClassLoader.getParent();

        // 获取ClassLoader中保存parent的field
        Field bootClassLoaderField = null;
        final Field[] fields = ClassLoader.class.getDeclaredFields();
        for (final Field field : fields) {
            try {
                final boolean access = field.isAccessible();
                field.setAccessible(true);

                // Each declared field is read from the boot loader with access opened briefly,
                // then restored to its previous accessibility.
                final Object value = field.get(bootClassLoader);
                field.setAccessible(access);

                if (value == bootParent) {
                    bootClassLoaderField = field;
                    break;
                }
            } catch (final IllegalAccessException ignored) {
                // skip
            }
        }
        // When no field holds that value, the method throws rather than writing into an unknown
        // field.
        if (bootClassLoaderField == null)
            throw new RuntimeException("在ClassLoader.class中没找到类型为ClassLoader的parent域");

        bootClassLoaderField.setAccessible(true);
        // Only currClassLoader is changed; the boot loader and parentClassLoader are left as they
        // were.
        bootClassLoaderField.set(currClassLoader, parentClassLoader);
    }


    /**
     * Reads "<configName>_hotFixErrorVersion"; returns "" when the preferences are null or the
     * read throws.
     */
    public static String getSpHotFixErrorVersion(String configName) {
        SharedPreferences pref = CrashHotFixHandler.getInstance().preferences;
        if (pref != null) {
            try {
                return pref.getString(configName + "_hotFixErrorVersion", "");
            } catch (Exception e) {
                logError("getSpHotFixErrorVersion Exception " + e.getMessage());
            }
        }
        return "";
    }

    /**
     * 解压 Zip 文件
     *
     * @param zipFilePath 需要解压的 Zip 文件路径
     * @param destDirPath 解压目标目录路径
     * @return 文件列表
     */
    @SneakyThrows
    public static List<File> unzip(String zipFilePath, String destDirPath) {
        // Returns null when either path is blank; otherwise extracts entries into destDirPath and
        // lists each File written. IOException from opening the zip is rethrown unchecked.
        File zipFile = toFile(zipFilePath);
        File directory = toFile(destDirPath);
        if (zipFile == null || directory == null) {
            return null;
        }
        List<File> result = new ArrayList<>();
        ZipFile zip = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> entries = zip.entries();
        try {
            if (isBlank(null)) {
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Backslashes are turned into slashes first so that a name like "..\x" is also
                    // caught by the "../" test below.
                    String name = entry.getName().replace("\\", "/"); // 替换路径分隔符
                    // An entry whose name contains "../" could resolve outside the target
                    // directory, so it is logged and skipped while the rest are extracted.
                    if (name.contains("../")) {
                        // 存在文件路径
                        android.util.Log.e("ZipUtils", "entryName: " + name + " is dangerous!");
                        continue;
                    }
                    // Extraction stops at the first entry unzipEntry cannot create, returning the
                    // entries gathered so far, including that one.
                    if (!unzipEntry(directory, result, zip, entry, name)) {
                        break;
                    }
                }
            } else {
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName().replace("\\", "/"); // 替换路径分隔符
                    if (name.contains("../")) {
                        // 存在文件路径
                        android.util.Log.e("ZipUtils", "entryName: " + name + " is dangerous!");
                        continue;
                    }
                    if (name.contains(null) && !unzipEntry(directory, result, zip, entry, name)) {
                        break;
                    }
                }
            }
        } finally {
            // Closed in finally so the zip file handle is released even when extraction throws.
            zip.close();
        }
        return result;
    }

    /**
     * 加载补丁
     *
     * @return 是否执行了补丁加载
     */
    public static boolean loadHotFix(Application application, HotFixInfo... hotFixInfos) {
        // Returns true whenever application is non-null and at least one HotFixInfo is given, even
        // if every patch fails; each outcome goes to that patch's listener.
        boolean isOk = false;
        HotFixHandler hotFixManager = HotFixHandler.getInstance();
        if (application == null) {
            logError("application is null");
        } else {
            logInfo("onCreate HotFixInfo " + Arrays.toString(hotFixInfos));
            if (hotFixInfos == null || hotFixInfos.length == 0) {
                logError("hotFixInfos is null");
            } else {
                // Each HotFixInfo is handled independently: a failure ends only that iteration via
                // continue, and the loop moves to the next config.
                for (HotFixInfo hotFixInfo : hotFixInfos) {
                    String configName = hotFixInfo.getConfigName();
                    LoadPatchConfig loadPatchConfig = hotFixInfo.getLoadPatchConfig();
                    IHotFixListener iHotFixListener = hotFixInfo.getListener();
                    // All five step codes start as NO_UPDATE, and every failure message prints all
                    // five, so a report shows how far the sequence got.
                    SdkHotFixEventCode basicsConfigCode = SdkHotFixEventCode.NO_UPDATE;
                    SdkHotFixEventCode jarCode = SdkHotFixEventCode.NO_UPDATE;
                    SdkHotFixEventCode soCode = SdkHotFixEventCode.NO_UPDATE;
                    SdkHotFixEventCode skinCode = SdkHotFixEventCode.NO_UPDATE;
                    SdkHotFixEventCode fixConfigCode = SdkHotFixEventCode.NO_UPDATE;
                    try {
                        SUnionSdkUtils.logInfo("onCreate loadPatch " + configName);
                        if (TextUtils.isEmpty(configName)) {
                            hotFixManager.notifyListener(iHotFixListener, SdkHotFixEventCode.HOT_FIX_FAIL, "configName is null");
                            continue;
                        } else {
                            // The handler is initialized lazily on first use, so it only needs to
                            // be set up once across all configs.
                            if (!hotFixManager.initialized) hotFixManager.init(application);
                            // The baseline config bundled in assets is loaded first. Later
                            // failures put it back as the active config for this configName.
                            FixInfo basicsFixInfo = hotFixManager.fixInfoHandler.loadFromAssets(application.getResources(), hotFixManager.getPatchConfigName(configName));
                            if (basicsFixInfo == null) {
                                logError(configName + " load basics config error");
                                basicsConfigCode = SdkHotFixEventCode.HOT_FIX_BASICS_CONFIG_FAIL;
                                hotFixManager.notifyListener(iHotFixListener, basicsConfigCode, "load basics config error");
                                hotFixManager.notifyListener(iHotFixListener, SdkHotFixEventCode.HOT_FIX_FAIL, "fail：basicsConfigCode=" + basicsConfigCode + ",fixConfigCode=" + fixConfigCode + ",jarCode=" + jarCode + ",soCode=" + soCode + ",skinCode=" + skinCode);
                                continue;
                            }
                            basicsConfigCode = SdkHotFixEventCode.HOT_FIX_BASICS_CONFIG_SUCCESS;
                            // The patch directory is created before the patch JSON at
                            // <filesDir>/<configName>/<configName>.json is checked.
                            hotFixManager.makePatchDir(application, configName);
                            // 读取静默更新补丁包信息配置文件
                            String fixFileName = application.getFilesDir() + "/" + configName + "/" + configName + ".json";
                            // 校验配置文件是否存在
                            boolean success;
                            // A path rejected by isInvalidPath, for example a files directory
                            // containing ":", is handled the same as a missing file.
                            if (fixFileName == null || fixFileName.trim().isEmpty()) {
                                logError("isFileExist filePath is empty or null");
                                success = false;
                            } else if (isInvalidPath(fixFileName)) {
                                logError("isFileExist Invalid file path");
                                success = false;
                            } else {
                                File fixFile = new File(fixFileName);
                                success = fixFile.exists() && fixFile.canRead();
                            }
                            // No readable patch JSON means nothing to apply: the baseline is
                            // restored, cached patch files are removed, and the final code is
                            // NO_UPDATE rather than HOT_FIX_FAIL.
                            if (!success) {
                                logError(configName + " config file is not found, path: " + fixFileName);
                                // 还原基础配置并清理补丁缓存
                                hotFixManager.fixInfoHandler.putFixInfo(configName, basicsFixInfo);
                                hotFixManager.cleanUpdate(configName);
                                fixConfigCode = SdkHotFixEventCode.HOT_FIX_CONFIG_NOT_FOUND;
                                hotFixManager.notifyListener(iHotFixListener, fixConfigCode, "config file is not found");
                                hotFixManager.notifyListener(iHotFixListener, SdkHotFixEventCode.NO_UPDATE, "noUpdate：basicsConfigCode=" + basicsConfigCode + ",fixConfigCode=" + fixConfigCode + ",jarCode=" + jarCode + ",soCode=" + soCode + ",skinCode=" + skinCode);
                                continue;
                            }
                            // 读取补丁包版本信息
                            FixInfo fixInfo = hotFixManager.fixInfoHandler.loadFromPath(fixFileName);
                            // The JSON exists but cannot be parsed, so the baseline is restored,
                            // the cache is cleaned and the config reports failure.
                            if (fixInfo == null) {
                                // 还原基础配置并清理补丁缓存
                                hotFixManager.fixInfoHandler.putFixInfo(configName, basicsFixInfo);
                                hotFixManager.cleanUpdate(configName);
                                fixConfigCode = SdkHotFixEventCode.HOT_FIX_CONFIG_LOAD_FAIL;
                                hotFixManager.notifyListener(iHotFixListener, fixConfigCode, "load config error");
                                hotFixManager.notifyListener(iHotFixListener, SdkHotFixEventCode.HOT_FIX_FAIL, "fail：basicsConfigCode=" + basicsConfigCode + ",fixConfigCode=" + fixConfigCode + ",jarCode=" + jarCode + ",soCode=" + soCode + ",skinCode=" + skinCode);
                                continue;
                            }
                            // 基线版本检查
                            if (basicsFixInfo.getSdkVersionCode() != fixInfo.getSdkVersionCode()) {
                                // A patch built for a different SDK version code is discarded.
                                // Unlike the branches above, this one does not put the baseline
                                // back explicitly.
                                logError(configName + " Fix version mismatching, clean fix update");
                                // 清理补丁包缓存
                                hotFixManager.cleanUpdate(configName);
                                fixConfigCode = SdkHotFixEventCode.HOT_FIX_CONFIG_VERSION_MISMATCH;
                                hotFixManager.notifyListener(iHotFixListener, fixConfigCode, "fail：Fix version mismatching, clean fix update!");
                                hotFixManager.notifyListener(iHotFixListener, SdkHotFixEventCode.HOT_FIX_FAIL, "fail：basicsConfigCode=" + basicsConfigCode + ",fixConfigCode=" + fixConfigCode + ",jarCode=" + jarCode + ",soCode=" + soCode + ",skinCode=" + skinCode);
                                continue;
                            }
                            // From here the patch config is active for configName; later failures
                            // either swap the baseline back in or keep going to skin loading.
                            fixConfigCode = SdkHotFixEventCode.HOT_FIX_CONFIG_SUCCESS;
                            // 保存补丁配置
                            hotFixManager.fixInfoHandler.putFixInfo(configName, fixInfo);
                            // 成功读取配置，更新信息回调
                            hotFixManager.notifyListener(iHotFixListener, fixConfigCode, fixInfo.toString());
                            // 加载补丁包
                            boolean loadSkinAfterFail = loadPatchConfig.isLoadSkinAfterFail();
                            // loadSkinAfterFail chooses the failure mode: false aborts this config
                            // and records the failed version, true deletes the failed part and
                            // continues to the skin step.
                            String sdkFixJar = fixInfo.getSdkFixJar();
                            String hotFixSignClassPath = fixInfo.getHotFixSignClassPath();
                            String hotFixSign = fixInfo.getHotFixSign();
                            LoadJarType loadJarType = loadPatchConfig.getLoadJarType();
                            // The holder receives the jar name and the signing values from the
                            // patch config; signature handling happens inside
                            // HotFixClassLoaderHolder.
                            HotFixClassLoaderHolder jarLoader = new HotFixClassLoaderHolder(application, configName, sdkFixJar, hotFixSignClassPath, hotFixSign, loadJarType);
                            jarCode = jarLoader.loadClassFromJar(iHotFixListener);
                            // On jar failure with loadSkinAfterFail false, the failed version is
                            // recorded through CrashHotFixHandler.recordHotFixError. That record
                            // is what the getSpHotFixError* readers return later.
                            if (jarCode == SdkHotFixEventCode.HOT_FIX_JAR_FAIL) {
                                if (!loadSkinAfterFail) {
                                    // 还原基础配置并清理补丁缓存，记录失败版本
                                    hotFixManager.fixInfoHandler.putFixInfo(configName, basicsFixInfo);
                                    hotFixManager.cleanUpdate(configName);
                                    String sdkFixVersion = fixInfo.getSdkFixVersion();
                                    int sdkFixVersionCode = fixInfo.getSdkFixVersionCode();
                                    CrashHotFixHandler.getInstance().recordHotFixError(configName, true, sdkFixVersion, sdkFixVersionCode);
                                    hotFixManager.notifyListener(iHotFixListener, SdkHotFixEventCode.HOT_FIX_FAIL, "fail：basicsConfigCode=" + basicsConfigCode + ",fixConfigCode=" + fixConfigCode + ",jarCode=" + jarCode + ",soCode=" + soCode + ",skinCode=" + skinCode);
                                    continue;
                                }
                                // With loadSkinAfterFail true, the jar files are cleared and
                                // processing continues with native libraries and skin.
                                jarLoader.clearJar();
                            }
                            // The patch config is stored again after a successful jar load, the
                            // same value stored above.
                            if (jarCode == SdkHotFixEventCode.HOT_FIX_JAR_SUCCESS) {
                                hotFixManager.fixInfoHandler.putFixInfo(configName, fixInfo);
                            }
                            // so库加载
                            SoFileLoader soLoader = new SoFileLoader(application, configName, fixInfo.getSdkFixJniLibs());
                            // The listener's onLoadReadySo hook is consulted only when the patch
                            // has no jar; returning false blocks native library loading.
                            boolean jarNotFound = jarCode == SdkHotFixEventCode.HOT_FIX_JAR_NOT_FOUND;
                            if (jarNotFound && iHotFixListener != null && !iHotFixListener.onLoadReadySo()) {
                                soCode = SdkHotFixEventCode.HOT_FIX_LOAD_READY_SO_FAIL;
                                hotFixManager.notifyListener(iHotFixListener, soCode, "onLoadReadySo fail");
                                if (!loadSkinAfterFail) {
                                    // 还原基础配置并清理补丁缓存，记录失败版本
                                    hotFixManager.fixInfoHandler.putFixInfo(configName, basicsFixInfo);
                                    hotFixManager.cleanUpdate(configName);
                                    String sdkFixVersion = fixInfo.getSdkFixVersion();
                                    int sdkFixVersionCode = fixInfo.getSdkFixVersionCode();
                                    CrashHotFixHandler.getInstance().recordHotFixError(configName, true, sdkFixVersion, sdkFixVersionCode);
                                    hotFixManager.notifyListener(iHotFixListener, SdkHotFixEventCode.HOT_FIX_FAIL, "fail：basicsConfigCode=" + basicsConfigCode + ",fixConfigCode=" + fixConfigCode + ",jarCode=" + jarCode + ",soCode=" + soCode + ",skinCode=" + skinCode);
                                    continue;
                                }
                                // The so files are cleared on this path, and the
                                // HOT_FIX_LOAD_READY_SO_FAIL code makes the next block skip
                                // loadLibs.
                                soLoader.clearSoFiles();
                            }
                            if (soCode != SdkHotFixEventCode.HOT_FIX_LOAD_READY_SO_FAIL) {
                                // jarNotFound is passed on so the loader knows whether classes
                                // from a patch jar are present.
                                soCode = soLoader.loadLibs(jarNotFound, iHotFixListener);
                                if (soCode == SdkHotFixEventCode.HOT_FIX_SET_SO_FAIL ||
                                        soCode == SdkHotFixEventCode.HOT_FIX_LOAD_SO_FAIL) {
                                    // jar已加载的话需要进行回退处理
                                    if (jarCode == SdkHotFixEventCode.HOT_FIX_JAR_SUCCESS) {
                                        // A native library failure after a successful jar load
                                        // removes the jar from the class loader, so classes and
                                        // libraries from different patches do not stay mixed.
                                        if (!jarLoader.clearJarInClassLoader()) {
                                            hotFixManager.notifyListener(iHotFixListener, SdkHotFixEventCode.HOT_FIX_JAR_BACK_OUT_FAIL, "back out jar in classloader fail");
                                        } else {
                                            hotFixManager.notifyListener(iHotFixListener, SdkHotFixEventCode.HOT_FIX_JAR_BACK_OUT_SUCCESS, "back out jar in classloader success");
                                        }
                                    }
                                    if (!loadSkinAfterFail) {
                                        // 还原基础配置并清理补丁缓存，记录失败版本
                                        hotFixManager.fixInfoHandler.putFixInfo(configName, basicsFixInfo);
                                        hotFixManager.cleanUpdate(configName);
                                        String sdkFixVersion = fixInfo.getSdkFixVersion();
                                        int sdkFixVersionCode = fixInfo.getSdkFixVersionCode();
                                        CrashHotFixHandler.getInstance().recordHotFixError(configName, true, sdkFixVersion, sdkFixVersionCode);
                                        hotFixManager.notifyListener(iHotFixListener, SdkHotFixEventCode.HOT_FIX_FAIL, "fail：basicsConfigCode=" + basicsConfigCode + ",fixConfigCode=" + fixConfigCode + ",jarCode=" + jarCode + ",soCode=" + soCode + ",skinCode=" + skinCode);
                                        continue;
                                    }
                                    // With loadSkinAfterFail true, the native libraries are
                                    // removed but the skin step still runs.
                                    soLoader.clearSoFiles();
                                }
                            }
                            // 皮肤更新
                            SkinLoader skinLoader = new SkinLoader(application, configName, !TextUtils.isEmpty(fixInfo.getSdkFixSkin()) ? fixInfo.getSdkFixSkin() : HotFixConstants.SKIN_NAME);
                            // Uses the patch's skin name, or HotFixConstants.SKIN_NAME when it is
                            // empty; SkinLoadCallback receives the handler, listener and patch
                            // config.
                            skinCode = skinLoader.loadSkin(new SkinLoadCallback(hotFixManager, iHotFixListener, fixInfo));
                            // Overall success needs each step either absent or successful. For
                            // example jarCode HOT_FIX_JAR_FAIL with loadSkinAfterFail true still
                            // reaches the skin step, but ends in HOT_FIX_FAIL here.
                            if ((jarCode == SdkHotFixEventCode.HOT_FIX_JAR_NOT_FOUND || jarCode == SdkHotFixEventCode.HOT_FIX_JAR_SUCCESS) && (
                                    soCode == SdkHotFixEventCode.HOT_FIX_SO_NOT_FOUND || soCode == SdkHotFixEventCode.HOT_FIX_SET_SO_SUCCESS || soCode == SdkHotFixEventCode.HOT_FIX_LOAD_SO_SUCCESS)
                                    && (skinCode == SdkHotFixEventCode.HOT_FIX_SKIN_NOT_FOUND || skinCode == SdkHotFixEventCode.HOT_FIX_SKIN_SUCCESS)) {
                                // 更新成功回调
                                hotFixManager.notifyListener(iHotFixListener, SdkHotFixEventCode.HOT_FIX_SUCCESS, "all hot fix success：basicsConfigCode=" + basicsConfigCode + ",fixConfigCode=" + fixConfigCode + ",jarCode=" + jarCode + ",soCode=" + soCode + ",skinCode=" + skinCode);
                            } else {
                                hotFixManager.notifyListener(iHotFixListener, SdkHotFixEventCode.HOT_FIX_FAIL, "fail：basicsConfigCode=" + basicsConfigCode + ",fixConfigCode=" + fixConfigCode + ",jarCode=" + jarCode + ",soCode=" + soCode + ",skinCode=" + skinCode);
                            }
                        }
                    } catch (Throwable e) {
                        // Any Throwable, including Errors, is caught per config, so one broken
                        // patch does not stop the others; the message carries the codes reached so
                        // far.
                        logError("loadPatch error , " + e.getMessage());
                        hotFixManager.notifyListener(iHotFixListener, SdkHotFixEventCode.HOT_FIX_FAIL, "fail：basicsConfigCode=" + basicsConfigCode + ",fixConfigCode=" + fixConfigCode + ",jarCode=" + jarCode + ",soCode=" + soCode + ",skinCode=" + skinCode + ",throwableMessage=" + e.getMessage());
                    }
                }
                // Set after the loop finishes, whatever the individual results.
                isOk = true;
            }
        }
        return isOk;
    }

    /**
     * Stores name into one of three slots chosen by the env constant's ordinal; an empty name is
     * ignored and the existing slot is kept.
     */
    public static void updateDomainName(CloudAppEnv env, String name) {
        if (TextUtils.isEmpty(name))
            return;
        com.sq.sdk.cloudgame.Log.d("ProHelper", " updateDomainames env " + env + ", " + name);
        // The array is created on first use, so slots not yet set read as null.
        if (domainNames == null) {
            domainNames = new String[3];
        }
        // Ordinal 0 fills slot 0, ordinal 3 fills slot 1, and every other ordinal shares slot 2,
        // so the last such update wins.
        switch (env.ordinal()) {
            case 0:
                domainNames[0] = name;
                break;
            case 3:
                domainNames[1] = name;
                break;
            default:
                domainNames[2] = name;
                break;
        }

    }


    /**
     * Treats null and an empty list the same.
     */
    public static <V> boolean isEmpty(final List<V> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Copies oldPath to newPath, creating missing parent directories, and returns true only when
     * the whole copy finished without IOException.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        boolean success = false;
        InputStream in = null;
        FileOutputStream fs = null;
        try {
            int byteRead = 0;
            in = new FileInputStream(oldPath);
            File newFile = new File(newPath);
            // Creates the parent chain when it is missing or is not a directory; the mkdirs result
            // is not checked, and FileOutputStream reports any real problem.
            if (!newFile.getParentFile().exists() || !newFile.getParentFile().isDirectory()) {
                newFile.getParentFile().mkdirs();
            }
            fs = new FileOutputStream(newFile);
            // A 64-byte buffer means a large file takes many read/write calls; the loop ends when
            // read returns -1 at end of stream.
            byte[] buffer = new byte[64];
            while ((byteRead = in.read(buffer)) > 0) {
                fs.write(buffer, 0, byteRead);
            }
            // success is set before the streams are closed, so a close failure in finally is
            // printed but still returns true.
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * 获取所有崩溃文件路径
     *
     * @return crash文件路径
     */
    public static String[] getCrashReportFiles() {
        // The handler instance is obtained first; its return value is not used in this method.
        CrashHotFixHandler.getInstance();
        String[] crashReportFiles = null;
        try {
            File[] files = TombstoneManager.getAllTombstones();

            // Returns null when there are no tombstone files or the lookup throws; otherwise the
            // absolute paths in the order returned.
            if (files != null) {
                crashReportFiles = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    crashReportFiles[i] = files[i].getAbsolutePath();
                }
            }
        } catch (Exception e) {
            logError("getCrashReportFiles Exception " + e.getMessage());
        }
        return crashReportFiles;
    }

    /**
     * Removes the four error-record keys for configName in one commit and returns whether it
     * succeeded; returns false when the preferences are not available.
     */
    public static boolean clearHotFixSp(String configName) {
        SharedPreferences pref = CrashHotFixHandler.getInstance().preferences;
        if (pref != null) {
            // commit writes synchronously, so the keys are gone from storage before this returns,
            // unlike apply.
            return pref.edit().remove(configName + "_isHotFixError").remove(configName + "_hotFixErrorVersion").remove(configName + "_hotFixErrorVersionCode").remove(configName + "_hotFixFailBaseApkPath").commit();
        }
        return false;
    }

    /**
     * Extracts one entry under directory and returns false only when its directory or file cannot
     * be created. I/O errors during the copy are rethrown unchecked.
     */
    @SneakyThrows
    public static boolean unzipEntry(File directory, List<File> result, ZipFile zip, ZipEntry entry, String name) {
        File newEntryFile = new File(directory, name);
        // The File is added to the result before creation is attempted, so a failed entry still
        // shows up in unzip's list.
        result.add(newEntryFile);
        if (entry.isDirectory()) {// 如果是文件夹
            return FileUtils.createOrExistsDir(newEntryFile);
        } else {
            // FileUtils.createOrExistsFile also accepts an existing file, and the FileOutputStream
            // below then overwrites its contents.
            if (!FileUtils.createOrExistsFile(newEntryFile)) return false;
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new BufferedInputStream(zip.getInputStream(entry));
                out = new BufferedOutputStream(new FileOutputStream(newEntryFile));
                int count;
                // Copies in 8 KiB chunks until read returns -1, then closes input and output in
                // finally so the handles are released on error too.
                byte[] buf = new byte[8 * 1024];
                while (true) {
                    count = in.read(buf);
                    if (count == -1) {
                        break;
                    }
                    out.write(buf, 0, count);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        }
        return true;
    }
}
