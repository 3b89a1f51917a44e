/*
 * Starts hot-fix loading at application start: initHotFix configures the hot-fix logger and passes
 * the caller's HotFixInfo entries plus a default entry to SUnionSdkUtils.loadHotFix. The default
 * entry's listener appends success, failure and no-update results as JSON lines to a trace log,
 * adding an install report built from patchApiInfo.dat. Its so-ready callback loads the vfs
 * library and prepares three native libraries. On API 22 and below, or when the VFS route throws,
 * installed native libraries are copied to a private directory that reflection swaps into the
 * class loader's native search path.
 */
package com.sq.sdk.cloudgame;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.cylara.acsdk.vfs.VFS;
import com.cylara.utils.BSLog;
import com.sq.sdkhotfix.bean.HotFixInfo;
import com.sq.sdkhotfix.bean.LoadJarType;
import com.sq.sdkhotfix.bean.LoadPatchConfig;
import com.sq.sdkhotfix.consts.SdkHotFixEventCode;
import com.sq.sdkhotfix.listener.IHotFixListener;

import dalvik.system.PathClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class CloudSdkSuper {
    /**
     * Names the default hot-fix entry and is also the subdirectory of the app's files directory
     * that holds hotFixTraceLog.log and patchApiInfo.dat.
     */
    public static final String UNION_SDK_CONFIG_NAME = "libUnionCloud";
    /**
     * Set to true by initHotFix before any hot-fix loading starts; nothing in this class resets
     * it.
     */
    public static boolean isInitOnAppCreate;
    /**
     * Set only when the default listener receives HOT_FIX_LOAD_LIB_SO_SUCCESS, so it stays false
     * if that event never arrives.
     */
    public static boolean isLoadedSo;


    /**
     * 热更初始化，必须在主线程的 Application.onCreate 中调用；会在传入的 HotFixInfo 之后追加默认的云 sdk 热更配置。
     *
     * @param application
     * @param logLevel    log打印等级, 小于等于0:不打印；大于0时被限制在 2-7 之间
     * @param hotFixInfos
     */
    public static void initHotFix(final Application application, final int logLevel, HotFixInfo... hotFixInfos) {
        // The thread check runs before any state changes, so a call from another thread throws
        // without setting isInitOnAppCreate or touching the logger.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("CloudSdkSuper.onAppCreate() must be called on main thread");
        }
        CloudSdkSuper.isInitOnAppCreate = true;
        com.sq.base.SUnionSdkQQ.SUnionSdkQQ();
        if (logLevel > 0) {
            // 日志等级限制在 2-7 之间
            com.sq.sdkhotfix.log.HotFixLogger.Config logConfig = com.sq.sdkhotfix.log.HotFixLogger.instance.config;
            // Example: logLevel 1 becomes 2, 5 stays 5, and 10 becomes 7.
            logConfig.level = Math.min(7, Math.max(logLevel, 2));
            logConfig.enabled = true;
        } else {
            // Zero or negative levels turn logging off and leave the level field as it was.
            com.sq.sdkhotfix.log.HotFixLogger.instance.config.enabled = false;
        }

        // The default entry uses automatic jar loading with the second LoadPatchConfig flag false;
        // its listener writes trace records and prepares native libraries.
        HotFixInfo defHotFixInfo = new HotFixInfo(CloudSdkSuper.UNION_SDK_CONFIG_NAME, new LoadPatchConfig(LoadJarType.AUTO, false), new IHotFixListener() {
            @Override
            public void onFixed(SdkHotFixEventCode sdkHotFixEventCode, String msg) {
                android.util.Log.i("CloudSdkSuper", "onFixed sdkHotFixEventCode: " + sdkHotFixEventCode + " msg: " + msg);
                // result stays null for HOT_FIX_LOAD_LIB_SO_SUCCESS and for any event code not
                // listed, so no trace record is saved for those and traceMsg ends up as just the
                // prefix.
                String result = null;
                String traceMsg = "";
                boolean needSaveTraceLog = false;
                switch (sdkHotFixEventCode) {
                    //成功
                    case HOT_FIX_SUCCESS:
                        traceMsg = "HOT_FIX_SUCCESS msg: " + msg;
                        result = "success";
                        needSaveTraceLog = true;
                        break;
                    //加载so文件成功
                    case HOT_FIX_LOAD_LIB_SO_SUCCESS:
                        isLoadedSo = true;
                        break;
                    //失败
                    case HOT_FIX_FAIL:
                        traceMsg = "HOT_FIX_FAIL msg: " + msg;
                        result = "fail";
                        needSaveTraceLog = true;
                        break;
                    //没有更新
                    case NO_UPDATE:
                        traceMsg = "NO_UPDATE msg: " + msg;
                        result = "noUpdate";
                        needSaveTraceLog = true;
                        break;
                }
                // The prefix is added for every event, so the debug line is logged even when
                // nothing is saved.
                traceMsg = "SdkHotFixSuper " + UNION_SDK_CONFIG_NAME + " " + traceMsg;
                com.sq.base.pub.SUnionSdkUtils.logDebug("CloudSdkSuper", traceMsg);
                // Each case that sets result also sets needSaveTraceLog, so the two checks pass or
                // fail together.
                if (result != null) {
                    if (needSaveTraceLog) {
                        saveTraceLog(application, result, traceMsg);
                    }
                }
            }

            @Override
            public boolean onLoadReadySo() {
                /// 初始化 BSLog
                BSLog.setup();
                Context appCtx = application;
                ApplicationInfo appInfo = appCtx.getApplicationInfo();
                ApplicationInfo appApp = appCtx.getApplicationInfo();
                // Takes the last path segment of nativeLibraryDir as the ABI folder name; for
                // example a directory ending in /lib/arm64 gives "arm64", which is replaced by
                // Build.CPU_ABI because it starts with "arm", while a name such as "x86" is kept
                // as is.
                int cpuAbiIndex = appApp.nativeLibraryDir.lastIndexOf('/');
                String libCpuAbi = appApp.nativeLibraryDir.substring(cpuAbiIndex + 1);
                if (libCpuAbi.startsWith("arm")) {
                    libCpuAbi = Build.CPU_ABI;
                }
                com.sq.base.pub.SUnionSdkUtils.logDebug(new Object[]{"nativeLibraryDir=" + appInfo.nativeLibraryDir});
                com.sq.base.pub.SUnionSdkUtils.logDebug(new Object[]{"CPU_ABI=" + Build.CPU_ABI + "," + Build.VERSION.SDK_INT + "; getLibCpuAbi=" + libCpuAbi});
                // Loaded outside the try block, before either branch creates a VFS, so a failure
                // to load it propagates out of onLoadReadySo instead of reaching the fallback.
                System.loadLibrary("vfs");
                try {
                    // On API 22 (LOLLIPOP_MR1) and below the libraries are copied and the class
                    // loader's search path is redirected; newer versions load the three paths from
                    // getVfsLibPaths through VFS and then clear it.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        CloudSdkSuper.replaceNativeDir(appCtx, libCpuAbi);
                    } else {
                        VFS vfs = new VFS(appCtx, libCpuAbi, VFS.VFS_DAT);
                        vfs.load(getVfsLibPaths(libCpuAbi));
                        vfs.clear();
                    }
                } catch (Throwable throwable) {
                    // Falls back to the copy-and-redirect route when the VFS route throws; on API
                    // 22 and below a throw from the first replaceNativeDir call leads to a second
                    // one here.
                    com.sq.base.pub.SUnionSdkUtils.logError(new Object[]{"cp-sqSdkHotfix", throwable.toString()});
                    throwable.printStackTrace();
                    replaceNativeDir(appCtx, libCpuAbi);
                }
                // Returns true whether or not the libraries were prepared, as long as loading vfs
                // did not throw.
                return true;
            }
        });

        // A null or empty array loads only the default entry.
        if (hotFixInfos == null || hotFixInfos.length == 0) {
            com.sq.base.pub.SUnionSdkUtils.logDebug("CloudSdkSuper", "CloudSdkSuper.onAppCreate() hotFixInfos is null, use default config.");
            com.sq.base.pub.SUnionSdkUtils.loadHotFix(application, new HotFixInfo[]{defHotFixInfo});
        } else {
            // 将传入的 hotFixInfos 和默认配置合并
            com.sq.base.pub.SUnionSdkUtils.logDebug("CloudSdkSuper", "CloudSdkSuper.onAppCreate() hotFixInfos is not null, " + Arrays.toString(hotFixInfos));
            // Caller entries keep their order and the default entry goes last; for example two
            // entries produce an array of three with defHotFixInfo at index 2.
            HotFixInfo[] newHotFixInfo = new HotFixInfo[hotFixInfos.length + 1];
            System.arraycopy(hotFixInfos, 0, newHotFixInfo, 0, hotFixInfos.length);
            newHotFixInfo[newHotFixInfo.length - 1] = defHotFixInfo;
            com.sq.base.pub.SUnionSdkUtils.loadHotFix(application, newHotFixInfo);
        }
    }

    /**
     * 内部调用 initHotFix()。
     *
     * @param application Application 实例
     * @param isDebug     true 对应日志等级 2，false 对应日志等级 3
     */
    public static void onAppCreate(Application application, boolean isDebug) {
        initHotFix(application, isDebug ? 2 : 3);
    }

    /**
     * 内部调用 initHotFix()。
     *
     * @param application Application 实例
     * @param isDebug     true 对应日志等级 2，false 对应日志等级 3
     * @param hotFixInfos HotFixInfo 实例列表，主要用于设置要初始化热更配置的List
     */
    public static void onAppCreate(Application application, boolean isDebug, HotFixInfo... hotFixInfos) {
        initHotFix(application, isDebug ? 2 : 3, hotFixInfos);
    }

    /**
     * 内部调用 initHotFix()。
     *
     * @param application Application 实例
     * @param logLevel    log打印等级, 小于等于0:不打印；大于0时被限制在 2-7 之间
     * @param hotFixInfos HotFixInfo 实例列表，主要用于设置要初始化热更配置的List
     */
    public static void onAppCreate(Application application, int logLevel, HotFixInfo... hotFixInfos) {
        initHotFix(application, logLevel, hotFixInfos);
    }

    /**
     * Appends one JSON object per line to hotFixTraceLog.log, creating the directory when needed;
     * code is always 0 and userId always empty, and every exception is caught and printed, so a
     * failed write never reaches the caller.
     */
    public static void saveTraceLog(Context context, String result, String msg) {
        JSONObject jsonHotFix = new JSONObject();
        try {
            jsonHotFix.put("result", result);
            jsonHotFix.put("type", "sdk_hotfix");
            jsonHotFix.put("classify", "SdkApi");
            jsonHotFix.put("code", 0);
            jsonHotFix.put("classify", "SdkApi");
            jsonHotFix.put("message", msg);
            jsonHotFix.put("userId", "");

            //获取目录
            String baseDir = context.getFilesDir().getAbsolutePath() + "/" + UNION_SDK_CONFIG_NAME;
            File parentFile = new File(baseDir);

            //上报安装信息
            if (!"noUpdate".equals(result)) {
                JSONObject installReport = buildInstallReport(context, parentFile, "success".equals(result));
                jsonHotFix.put("reportSdkInstallResult", installReport);
            }

            // The report is built before the directory is created, so a missing directory simply
            // yields no report.
            String log = jsonHotFix.toString() + "\n";
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            File traceLog = new File(parentFile, "hotFixTraceLog.log");
            FileOutputStream fos = null;
            try {
                // Opened in append mode, so earlier records are kept and each call adds one line.
                fos = new FileOutputStream(traceLog, true);
                fos.write(log.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when patchApiInfo.dat is missing, empty or unreadable, when it lacks sdkId,
     * when this recordId was already reported, or on any exception; otherwise returns device
     * fields, the success flag, sdkId, client code and the whole patch info.
     */
    public static JSONObject buildInstallReport(Context context, File installLogDirFile, boolean success) {
        JSONObject patchApiInfo = readPatchApiInfo(installLogDirFile);
        if (patchApiInfo == null || patchApiInfo.opt("sdkId") == null) {
            return null;
        }
        try {
            // recordId joins packageMd5, newSdkFixVersion and newSdkFixVersionCode with
            // underscores, with absent values becoming empty; for example "ab", "1.2" and 3 give
            // "ab_1.2_3", and all three missing give "__".
            String recordId = patchApiInfo.optString("packageMd5", "") + "_" + patchApiInfo.optString("newSdkFixVersion", "") + "_" + patchApiInfo.optString("newSdkFixVersionCode", "");
            if (SpConst.isInstallFixReported(context, recordId)) {
                return null;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("recordId", recordId);
            map.put("androidApiVersion", String.valueOf(Build.VERSION.SDK_INT));
            map.put("androidVersion", Build.VERSION.RELEASE);
            map.put("manufacturer", Build.MANUFACTURER);
            map.put("phoneModel", Build.MODEL);
            map.put("success", success);
            Object sdkId = patchApiInfo.opt("sdkId");
            // A non-Long sdkId, such as an Integer or a numeric string, is converted to a Long; a
            // value that does not parse is only logged, and sdkId is then left out of the report.
            if (sdkId != null) {
                if (sdkId instanceof Long) {
                    map.put("sdkId", sdkId);
                } else {
                    try {
                        sdkId = Long.parseLong("" + sdkId);
                        map.put("sdkId", sdkId);
                    } catch (NumberFormatException ignore) {
                        com.sq.base.pub.SUnionSdkUtils.logInfo(new Object[]{"sdkId parseLong error, " + sdkId});
                    }
                }
            }
            map.put("clientCode", Utils.getClientCode(context));
            map.put("patchApiInfo", patchApiInfo);
            JSONObject json = new JSONObject(map);
            return json;
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    /**
     * Reads all of patchApiInfo.dat in 8 KB chunks and parses it as one JSON object; returns null
     * for a missing or empty file and for read or parse errors, which are printed.
     */
    private static JSONObject readPatchApiInfo(File patchApiInfoDir) {
        File file = new File(patchApiInfoDir, "patchApiInfo.dat");
        if (!file.exists()) {
            com.sq.base.pub.SUnionSdkUtils.logInfo(new Object[]{"readPatchApiInfo file not found"});
            return null;
        }
        try (InputStream is = new FileInputStream(file)) {
            byte[] buffer = new byte[8 * 1024];
            int length;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            while ((length = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, length);
            }
            String result = os.toString();
            if (!TextUtils.isEmpty(result)) {
                return new JSONObject(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Paths are relative: the ABI folder name followed by a library file name, so for ABI "x86"
     * the first entry is "x86/libyuv.so". Both VFS routes use this same list.
     */
    public static String[] getVfsLibPaths(String libCpuAbi) {
        return new String[]{
                libCpuAbi + "/libyuv.so",
                libCpuAbi + "/libopenssl.so",
                libCpuAbi + "/libopus.so",
        };
    }

    /// ==========================================================================================
    /// android sdk22及以下版本加载patch处理
    /// ==========================================================================================
    public static void replaceNativeDir(Context ctx, String libCpuAbi) {
        // getDir gives a private app directory (named app_lib in the app's data directory) that
        // becomes the new native search location.
        File dstDir = ctx.getDir("lib", Context.MODE_PRIVATE);
        try {
            // Reaches the class loader's pathList and its nativeLibraryDirectories through
            // reflection; the cast expects a PathClassLoader, and any failure in this block is
            // logged and skipped while the copy below still runs.
            Object dexPathList = getField((PathClassLoader) ctx.getClassLoader(), "pathList");
            Object nativeDirs = getField(dexPathList, "nativeLibraryDirectories");
            ApplicationInfo appInfo = ctx.getApplicationInfo();
            // The field may hold a List or a File array, so both shapes are handled; only the
            // first entry equal to the app's nativeLibraryDir is replaced with dstDir.
            if (nativeDirs instanceof List) {
                List nativeDirList = (List) nativeDirs;
                for (int i = 0; i < nativeDirList.size(); ++i) {
                    if (((File) nativeDirList.get(i)).getAbsolutePath().equals(appInfo.nativeLibraryDir)) {
                        nativeDirList.set(i, dstDir);
                        break;
                    }
                }
            } else if (nativeDirs instanceof File[]) {
                File[] nativeDirList = (File[]) nativeDirs;
                for (int i = 0; i < nativeDirList.length; ++i) {
                    if (nativeDirList[i].getAbsolutePath().equals(appInfo.nativeLibraryDir)) {
                        nativeDirList[i] = dstDir;
                        break;
                    }
                }
            }
            setField(dexPathList, "nativeLibraryDirectories", nativeDirs);
        } catch (Throwable throwable) {
            // ignore error.
            com.sq.base.pub.SUnionSdkUtils.logError(new Object[]{"replaceNativeDir 异常" + throwable.toString()});
            throwable.printStackTrace();
        }
        ApplicationInfo appApp = ctx.getApplicationInfo();
        // Copies each regular file from the installed native library directory into dstDir in
        // full, overwriting same-named files; list() returns null when the directory cannot be
        // read, and then nothing is copied.
        String[] fileList = new File(appApp.nativeLibraryDir).list();
        if (fileList != null) {
            for (String fileName : fileList) {
                File fromFile = new File(appApp.nativeLibraryDir, fileName);
                if (fromFile.isDirectory() || !fromFile.exists()) {
                    continue;
                }
                FileChannel input = null;
                FileChannel output = null;
                try {
                    // mkdirs is tried only while dstDir is missing; a file whose copy fails is
                    // skipped after its error is printed, and both channels are closed either way.
                    if (dstDir.exists() || dstDir.mkdirs()) {
                        File toFile = new File(dstDir, fromFile.getName());
                        input = new FileInputStream(fromFile).getChannel();
                        output = new FileOutputStream(toFile).getChannel();
                        output.transferFrom(input, 0, input.size());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(input);
                    closeQuietly(output);
                }
            }
        }
        // Runs after the copy loop with the same three paths and dstDir; unlike the steps above it
        // has no catch, so a failure here propagates to the caller.
        VFS vfs = new VFS(ctx, libCpuAbi, VFS.VFS_DAT);
        vfs.pick(getVfsLibPaths(libCpuAbi), dstDir);
        vfs.clear();
    }

    /**
     * Finds an instance field by name on the object's class or any superclass, reads it with
     * access enabled for the moment, then restores the old accessible flag; an unknown name or
     * access error is rethrown unchecked through sneakyThrow, and the result is cast unchecked to
     * whatever type the caller expects.
     */
    public static <T> T getField(Object object, String fieldName) {
        Class<?> clazz = object.getClass();
        Field field = findField(clazz, fieldName, false);
        if (field == null) {
            throw sneakyThrow(new NoSuchFieldException(fieldName));
        } else {
            boolean isAccessible = field.isAccessible();

            Object value;
            try {
                if (!isAccessible) {
                    field.setAccessible(true);
                }

                value = field.get(object);
            } catch (IllegalAccessException e) {
                throw sneakyThrow(e);
            } finally {
                if (!isAccessible) {
                    field.setAccessible(isAccessible);
                }

            }
            return (T) value;
        }
    }

    /**
     * Walks from clazz up through its superclasses and returns the first declared field with the
     * given name whose static modifier matches isStatic, or null when none matches; interfaces are
     * not searched.
     */
    public static Field findField(Class<?> clazz, String name, boolean isStatic) {
        Class<?> currentClazz = clazz;
        while (currentClazz != null) {
            Field[] fields = currentClazz.getDeclaredFields();
            int length = fields.length;
            for (int i = 0; i < length; i++) {
                Field field = fields[i];
                boolean isFieldStatic = Modifier.isStatic(field.getModifiers());
                if (field.getName().equals(name) && (isStatic && isFieldStatic || !isStatic
                        && !isFieldStatic)) {
                    return field;
                }
            }
            currentClazz = currentClazz.getSuperclass();
        }
        return null;
    }

    /**
     * Mirrors getField for writing, with the same lookup, the same temporary accessibility and the
     * same unchecked rethrow.
     */
    public static void setField(Object object, String fieldName, Object value) {
        Class<?> clazz = object.getClass();
        Field field = findField(clazz, fieldName, false);
        if (field == null) {
            throw sneakyThrow(new NoSuchFieldException(fieldName));
        } else {
            boolean isAccessible = field.isAccessible();

            try {
                if (!isAccessible) {
                    field.setAccessible(true);
                }

                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw sneakyThrow(e);
            } finally {
                if (!isAccessible) {
                    field.setAccessible(isAccessible);
                }

            }

        }
    }

    /**
     * Null is ignored, and an IOException from close is printed, not thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast to T is erased, so the original checked exception is thrown unchanged and callers
     * need no throws clause; the method never returns, which lets callers write throw
     * sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
