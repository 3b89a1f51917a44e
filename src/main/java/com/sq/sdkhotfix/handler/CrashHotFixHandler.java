/*
 * Handles the Java, native and ANR crash callbacks registered in init, adds hot-fix state to each
 * crash log, and removes patches blamed for a crash. onCrash first appends the fix info and the
 * SDK version as log sections. When a fixed version is active and cleanLevel is not NONE, it finds
 * a config name from the Throwable through findHotFixConfigName and findConfigNameByPackage, or
 * from the log text when there is no Throwable. recordHotFixError stores each blamed fix in
 * SharedPreferences and HotFixHandler.cleanUpdate cleans it; UNKNOWN_CONFIG_NAME widens this to
 * every fix with a positive version code. Listeners run last.
 */
package com.sq.sdkhotfix.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sq.base.pub.SUnionSdkUtils;
import com.sq.sdkhotfix.bean.ErrorCleanLevel;
import com.sq.sdkhotfix.bean.FixInfo;
import com.sq.xcrash.ICrashCallback;
import com.sq.xcrash.TombstoneManager;
import com.sq.xcrash.TombstoneParser;
import com.sq.xcrash.XCrash;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CrashHotFixHandler implements ICrashCallback {

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance never hands
     * another thread a partly built object.
     */
    public volatile static CrashHotFixHandler instance;

    /**
     * Opened in init; until init runs it stays null, and recordHotFixError then stores nothing and
     * returns false.
     */
    public SharedPreferences preferences;

    /**
     * Called in insertion order at the end of onCrash, both on the plain-crash early return and
     * after any patch cleanup.
     */
    public final ArrayList<com.sq.sdkhotfix.listener.OnCrashListener> listeners = new ArrayList<>();

    /**
     * Chooses how onCrash reacts to a crash from a patch: NONE skips detection, CLEAN_ALL maps any
     * of the four matched error types to UNKNOWN_CONFIG_NAME, and other values try to match a
     * single config.
     */
    public ErrorCleanLevel cleanLevel = ErrorCleanLevel.CLEAN_SINGLE;

    public static CrashHotFixHandler getInstance() {
        // The outer check avoids taking the lock once the instance exists, and the inner one stops
        // two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (CrashHotFixHandler.class) {
                if (instance == null) {
                    instance = new CrashHotFixHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCrash(String logPath, String emergency, Throwable e) {
        // May be null when hot fix was never set up; both the log text and the early return below
        // handle that case.
        final FixInfoManager fixInfoHandler = HotFixHandler.getInstance().fixInfoHandler;

        StringBuilder fixInfoSb = new StringBuilder();
        // The text written to the log always shows which case held: one block per non-null entry,
        // or a marker for an empty map or a missing handler.
        if (fixInfoHandler != null) {
            Map<String, FixInfo> fixInfoMap = fixInfoHandler.fixInfoMap;
            if (fixInfoMap != null && !fixInfoMap.isEmpty()) {
                //遍历所有配置的热修信息
                Iterator<String> iterator = fixInfoMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String configName = iterator.next();
                    FixInfo fixInfo = fixInfoMap.get(configName);
                    if (fixInfo != null) {
                        fixInfoSb.append("configName:")
                                .append(configName).append("\n")
                                .append(fixInfo);
                    }
                }
            } else {
                fixInfoSb.append("fixInfo is null");
            }
        } else {
            fixInfoSb.append("fixInfoHandler is null");
        }

        // Sections are appended before any listener runs, so listeners reading the file at logPath
        // see the hot-fix details as well.
        TombstoneManager.appendSection(logPath, "HOTFIX_INFO", fixInfoSb.toString());

        String versionName = "1.0.2";
        int versionCode = 2;
        TombstoneManager.appendSection(logPath, "HOTFIX_SDK_INFO", "HotFixSdkVersionName : " + versionName + "\nHotFixSdkVersionCode : " + versionCode);

        // Without a handler or an applied fixed version no patch can be blamed, so the crash is
        // only forwarded to listeners and nothing is cleaned.
        if (fixInfoHandler == null
                || !fixInfoHandler.hasFixedVersion()) {
            // 普通Crash的抛出,交由调用者收集相关信息
            for (com.sq.sdkhotfix.listener.OnCrashListener listener : listeners) {
                listener.onCrash(logPath, emergency, e);
            }
            return;
        }

        ErrorCleanLevel errorCleanLevel = cleanLevel;
        String hotFixConfigName = null;
        List<FixInfo> fixInfoList = fixInfoHandler.getAllFixInfos();
        // NONE only logs. An empty fix list leaves hotFixConfigName null. Otherwise a Throwable
        // has its cause chain inspected, and without one the tombstone and emergency text are
        // scanned instead.
        if (errorCleanLevel == ErrorCleanLevel.NONE) {
            SUnionSdkUtils.logError(new Object[]{"ErrorCleanLevel is NONE"});
        } else if (!fixInfoList.isEmpty()) {
            // fixInfoList 不为空
            if (null != e) {
                // Depth starts at 0, so findHotFixConfigName looks at e and at most two causes
                // below it.
                hotFixConfigName = findHotFixConfigName(e, fixInfoList,0);
            } else {
                // e is null
                hotFixConfigName = getHotFixConfigNameFromLog(errorCleanLevel, logPath, emergency);
            }
        }

        // Null means no patch matched, so nothing is recorded or cleaned; listeners still run
        // below.
        if (hotFixConfigName != null) {
            // The sentinel comes from CLEAN_ALL, from messages that cannot be tied to one jar, or
            // from any log-based match, since getHotFixConfigNameFromLog never names a specific
            // config.
            if (UNKNOWN_CONFIG_NAME.equals(hotFixConfigName)) {
                //这种情况清除所有的异常热修补丁
                for (FixInfo fixInfo : fixInfoHandler.getAllFixInfos()) {
                    //如果当前的版本大于0 则对版本进行降级
                    if (fixInfo.getSdkFixVersionCode() > 0) {
                        //记录热修失败
                        recordHotFixError(fixInfo.getConfigName(),
                                true,
                                fixInfo.getSdkFixVersion(),
                                fixInfo.getSdkFixVersionCode());

                        // Each fix with a version code above zero is recorded as failed before its
                        // update is cleaned. A failed clean is only logged, and the loop goes on
                        // to the next fix.
                        String configName = fixInfo.getConfigName();
                        //通过是否成功进行操作
                        boolean isCleared = HotFixHandler.getInstance().cleanUpdate(configName);
                        if (!isCleared) {
                            //清除文件失败
                            SUnionSdkUtils.logError(new Object[]{"onCrash clearUpdate error"});
                        }
                    }
                }
            } else {
                // A named config may have no FixInfo; the failure record is then skipped, but
                // cleanUpdate is still tried with the name.
                final FixInfo fixInfo = fixInfoHandler.getFixInfo(hotFixConfigName);
                //记录热修错误的信息
                if (fixInfo != null) {
                    recordHotFixError(fixInfo.getConfigName(),
                            true,
                            fixInfo.getSdkFixVersion(),
                            fixInfo.getSdkFixVersionCode());
                }
                boolean isCleared = HotFixHandler.getInstance().cleanUpdate(hotFixConfigName);
                if (!isCleared) {
                    SUnionSdkUtils.logError(new Object[]{"onCrash clearUpdate error"});
                }
            }
        }

        // 分发给崩溃监听者
        for (com.sq.sdkhotfix.listener.OnCrashListener listener : listeners) {
            listener.onCrash(logPath, emergency, e);
        }
    }

    /**
     * Sentinel return value meaning the crash matched a hot-fix error type but no single config
     * could be picked; onCrash then cleans every versioned fix.
     */
    private static final String UNKNOWN_CONFIG_NAME = "unknownConfigName";

    /**
     * Used when onCrash has no Throwable. It parses the tombstone and checks whether its Java
     * stack trace mentions one of the four error class names below. It falls back to the emergency
     * text when the file gave no match or could not be parsed. Any match returns
     * UNKNOWN_CONFIG_NAME, otherwise null.
     */
    private String getHotFixConfigNameFromLog(ErrorCleanLevel errorCleanLevel, String logPath, String emergency) {
        String hotFixConfigName = null;

        String[] errorNames = new String[]{
                "java.lang.NoSuchMethodError",
                "java.lang.NoClassDefFoundError",
                "java.lang.InternalError",
                "java.lang.VerifyError"
        };

        boolean isHotFix = false;

        if (!TextUtils.isEmpty(logPath)) {
            try {
                // A parse failure is caught and logged, leaving isHotFix false so the emergency
                // text below is still checked.
                Map<String, String> crashInfoMap = TombstoneParser.parse(logPath, emergency);

                String crashType = crashInfoMap.get("Crash type");
                if (crashType != null) {
                    // The java and native crash types apply the same check to the java stacktrace
                    // field; any other type, or a missing field, gives no match from the file.
                    if ("java".equals(crashType)) {
                        String javaStackTrace = crashInfoMap.get("java stacktrace");
                        if (javaStackTrace != null) {
                            for (String errorName : errorNames) {
                                if (javaStackTrace.contains(errorName)) {
                                    isHotFix = true;
                                    break;
                                }
                            }
                        }
                    } else if ("native".equals(crashType)) {
                        String javaStackTrace = crashInfoMap.get("java stacktrace");
                        if (javaStackTrace != null) {
                            for (String errorName : errorNames) {
                                if (javaStackTrace.contains(errorName)) {
                                    isHotFix = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                SUnionSdkUtils.logError(new Object[]{"Detection crash log fail " + "logPath : " + logPath});
            }
        }
        // emergency is consulted only when the file gave no match, for example with an empty
        // logPath or after a parse exception.
        if (!isHotFix) {
            if (!TextUtils.isEmpty(emergency)) {
                for (String errorName : errorNames) {
                    if (emergency.contains(errorName)) {
                        isHotFix = true;
                        break;
                    }
                }
            }
        }

        if (isHotFix) {
            //是热修补丁异常
            hotFixConfigName = UNKNOWN_CONFIG_NAME;
        }
        return hotFixConfigName;
    }

    /**
     * 通过异常堆栈信息判断是否与热修复相关
     */
    public final String findHotFixConfigName(Throwable error, List<FixInfo> fixInfoList, int plies) {
        // Returns a config name, UNKNOWN_CONFIG_NAME or null. Only the four listed error types
        // with a non-null message are examined; any other throwable, or one of these without a
        // message, hands off to its cause. plies counts that depth: called with 0, the first cause
        // runs with 1 and the second with 2, while a third cause would make plies 3 and stop. So
        // the error and at most two causes are checked, and any Exception inside is logged and
        // gives null.
        String hotFixConfigName = null;
        try {
            String errorName = error.getClass().getName();
            String errorMessage = error.getMessage();
            SUnionSdkUtils.logInfo(new Object[]{"isHotFixError --- errorMessage: " + errorName + " : " + errorMessage});
            if (null != errorMessage
                    && (error instanceof NoSuchMethodError
                    || error instanceof NoClassDefFoundError
                    || error instanceof InternalError
                    || error instanceof VerifyError)) {

                ErrorCleanLevel errorCleanLevel = cleanLevel;

                // CLEAN_ALL skips locating the config, so any of the four error types blames all
                // patches.
                if (errorCleanLevel == ErrorCleanLevel.CLEAN_ALL) {
                    //这种情况清除所有的热修补丁
                    SUnionSdkUtils.logError(new Object[]{"ErrorCleanLevel is CLEAN_ALL"});
                    hotFixConfigName = UNKNOWN_CONFIG_NAME;
                } else {
                    // fixInfoList 不为空
                    if (error instanceof NoSuchMethodError) {
                        //说明找不到某个方法
                        SUnionSdkUtils.logDebug(new Object[]{"isHotFixError --- NoSuchMethodError"});
                        // Takes the text from "in class" up to the first ';', or to the end if
                        // there is none. For example "No virtual method a()V in class Lcom/x/y/Z;
                        // or its super classes" gives "in class Lcom/x/y/Z", which
                        // findConfigNameByPackage then matches against package names.
                        if (errorMessage.contains("in class")) {
                            int index = errorMessage.indexOf("in class");
                            String exception = errorMessage.substring(index);
                            int index1 = exception.indexOf(";");
                            String className = exception.substring(0, index1 > 0 ? index1 : exception.length());
                            SUnionSdkUtils.logDebug(new Object[]{"isHotFixError --- NoSuchMethodError, className:" + className});
                            hotFixConfigName = findConfigNameByPackage(className, fixInfoList);
                        } else {
                            SUnionSdkUtils.logDebug(new Object[]{"isHotFixError --- NoSuchMethodError, but not contains in class"});
                            hotFixConfigName = null;
                        }
                    } else if (error instanceof NoClassDefFoundError) {
                        //找不到完全名称
                        SUnionSdkUtils.logDebug(new Object[]{"isHotFixError --- NoClassDefFoundError"});
                        // Same extraction, starting at "Failed resolution of:"; for example
                        // "Failed resolution of: Lcom/x/y/Z;" yields "Failed resolution of:
                        // Lcom/x/y/Z".
                        if (errorMessage.contains("Failed resolution of:")) {
                            int index = errorMessage.indexOf("Failed resolution of:");
                            String exception = errorMessage.substring(index);
                            int index1 = exception.indexOf(";");
                            String className = exception.substring(0, index1 > 0 ? index1 : exception.length());
                            SUnionSdkUtils.logDebug(new Object[]{"isHotFixError --- NoClassDefFoundError, className:" + className});
                            hotFixConfigName = findConfigNameByPackage(className, fixInfoList);
                        } else if (errorMessage.contains("Invalid descriptor") || errorMessage.contains("Not a primitive type")) {
                            SUnionSdkUtils.logDebug(new Object[]{"isHotFixError --- NoClassDefFoundError, " + errorMessage});
                            hotFixConfigName = UNKNOWN_CONFIG_NAME;
                        } else {
                            SUnionSdkUtils.logDebug(new Object[]{"isHotFixError --- NoClassDefFoundError, but not contains Failed resolution of:"});
                            hotFixConfigName = null;
                        }
                    } else if (error instanceof InternalError) {
                        //说明是虚拟机error
                        SUnionSdkUtils.logDebug(new Object[]{"isHotFixError --- InternalError"});
                        // Matched by the jar file name appearing in the message. Fixes with
                        // hot-fix error cleaning switched off are skipped, and the first remaining
                        // fix whose jar name appears wins.
                        for (FixInfo fixInfo : fixInfoList) {
                            String jarName = fixInfo.getSdkFixJar();
                            if (!fixInfo.isHotFixErrorClean()) {
                                //热修补丁没开启switch
                                continue;
                            }
                            if (errorMessage.contains(jarName)) {
                                SUnionSdkUtils.logDebug(new Object[]{"isHotFixError --- InternalError, jarName:" + jarName});
                                hotFixConfigName = fixInfo.getConfigName();
                                break;
                            }
                        }
                    } else if (error instanceof VerifyError) {
                        //说明是虚拟机error
                        SUnionSdkUtils.logDebug(new Object[]{"isHotFixError --- VerifyError"});
                        // Same jar-name match as the InternalError branch, in list order.
                        for (FixInfo fixInfo : fixInfoList) {
                            String jarName = fixInfo.getSdkFixJar();
                            if (!fixInfo.isHotFixErrorClean()) {
                                //热修补丁没开启switch
                                continue;
                            }
                            if (errorMessage.contains(jarName)) {
                                SUnionSdkUtils.logDebug(new Object[]{"isHotFixError --- VerifyError, jarName:" + jarName});
                                hotFixConfigName = fixInfo.getConfigName();
                                break;
                            }
                        }
                    }
                }
            } else {
                //其他异常
                Throwable cause = error.getCause();
                // A throwable with no cause ends the search with null.
                if (cause != null) {
                    plies++;
                    SUnionSdkUtils.logInfo(new Object[]{"isHotFixError --- plies:" + plies + " cause:" + cause.getClass().getName() + " : " + cause.getMessage()});
                    if (plies < 3) {
                        hotFixConfigName = findHotFixConfigName(cause, fixInfoList,plies);
                    }
                }
            }
        } catch (Exception e1) {
            // Any Exception during matching, such as String.contains receiving a null jar name, is
            // logged and gives null rather than escaping the crash callback.
            SUnionSdkUtils.logError(new Object[]{"isHotFixError Exception " + e1.getMessage()});
        }

        return hotFixConfigName;
    }

    /**
     * Returns the first enabled fix, in list order, that lists a package appearing in className
     * once its dots become slashes and an L is put in front. For example, package com.x.y becomes
     * Lcom/x/y, which matches "in class Lcom/x/y/Z". Null means no fix matched.
     */
    public final String findConfigNameByPackage(String className, List<FixInfo> fixInfoList) {
        for (FixInfo fixInfo : fixInfoList) {
            if (!fixInfo.isHotFixErrorClean()) {
                //热修补丁没开启switch
                continue;
            }
            String[] sdkPackageList = fixInfo.getSdkPackageList();
            for (String pkg : sdkPackageList) {
                if (className.contains("L" + pkg.replace(".", "/"))) {
                    //说明当前异常和热修复相关
                    SUnionSdkUtils.logDebug(new Object[]{"isSuspectedHotFixError,fix configName is"
                            + fixInfo.getConfigName() + " contains in class:" + className});
                    return fixInfo.getConfigName();
                }
            }
        }
        return null;
    }

    /**
     * Must run before crashes can be handled. It opens the sq_crash_config preferences (mode 0 is
     * MODE_PRIVATE) used by recordHotFixError and registers this object as the Java, native, ANR
     * and fast ANR callback.
     */
    public void init(Context context) {
        preferences = context.getSharedPreferences("sq_crash_config", 0);
        XCrash.InitParameters parameters = new XCrash.InitParameters();
        // The thread whitelists are regular expressions matched against thread names; each crash
        // kind keeps at most 10 log files and dumps up to 10 threads.
        parameters.enableJavaCrashHandler()
                //Java 崩溃后重新抛出
                .setJavaRethrow(true)
                //转储所有打开的 FDS
                .setJavaDumpFds(true)
                //转储网络信息
                .setJavaDumpNetworkInfo(true)
                //java 日志文件的最大数目
                .setJavaLogCountMax(10)
                //设置白名单来转储堆栈跟踪所有线程
                .setJavaDumpAllThreadsWhiteList(new String[]{"^main$", "^Binder:.*", ".*Finalizer.*"})
                //java 设置转储线程的最大数目
                .setJavaDumpAllThreadsCountMax(10)
                //转储所有线程
                .setJavaDumpAllThreads(true)
                //logcat 设置要转储的事件日志的行数
                .setJavaLogcatEventsLines(100)
                //logcat 设置主要日志输出行数
                .setJavaLogcatMainLines(1000)
                //logcat 设置系统日志的输出行数
                .setJavaLogcatSystemLines(1000)
                //设置 Java 崩溃的回调
                .setJavaCallback(this)
                .enableNativeCrashHandler()
                //Native 崩溃后重新抛出
                .setNativeRethrow(true)
                //转储所有打开的 FDS
                .setNativeDumpFds(true)
                //为当前进程转储/proc/[pid]/maps文件
                .setNativeDumpMap(true)
                //转储网络信息
                .setNativeDumpNetwork(true)
                //Native 日志文件的最大数目
                .setNativeLogCountMax(10)
                //Native 设置转储线程的白名单
                .setNativeDumpAllThreadsWhiteList(new String[]{
                        "^xcrash\\.sample$",
                        "^Signal Catcher$",
                        "^Jit thread pool$",
                        ".*(R|r)ender.*",
                        ".*Chrome.*"
                })
                //转储线程的最大数目
                .setNativeDumpAllThreadsCountMax(10)
                //转储 ELF 文件的哈希
                .setNativeDumpElfHash(true)
                //转储所有的线程
                .setNativeDumpAllThreads(true)
                //Native 要转储的事件日志的行数
                .setNativeLogcatEventsLines(100)
                //logcat 主缓冲区日志输出行数
                .setNativeLogcatMainLines(1000)
                //设置系统日志的输出行数
                .setNativeLogcatSystemLines(1000)
                //设置崩溃时候的回调
                .setNativeCallback(this)
                //启用 ANR 处理
                .enableAnrCrashHandler()
                //ANR 后重新抛出
                .setAnrRethrow(true)
                //转储所有打开的 FDS
                .setAnrDumpFds(true)
                //转储网络信息
                .setAnrDumpNetwork(true)
                //检查进程状态
                .setAnrCheckProcessState(true)
                //所有的anr日志文件的最大计数
                .setAnrLogCountMax(10)
                //logcat 要转储的事件日志的行数
                .setAnrLogcatEventsLines(100)
                //logcat 主缓冲区日志输出行数
                .setAnrLogcatMainLines(1000)
                //logcat 设置系统日志的输出行数
                .setAnrLogcatSystemLines(1000)
                //设置anr的回调
                .setAnrCallback(this)
                //在发现anr文件的时候快速回调
                .setAnrFastCallback(this);

        // Logs go to files/appCrash in internal storage. A failed mkdirs is only logged and the
        // path is still used, but if building the path throws, null is passed to setLogDir.
        String tombstoneDir = null;
        try {
            File filesDir = new File(context.getFilesDir(), "appCrash");
            tombstoneDir = filesDir.getAbsolutePath();
            File dir = new File(tombstoneDir);
            if (!dir.exists()) {
                boolean mkdirs = dir.mkdirs();
                if (!mkdirs) {
                    SUnionSdkUtils.logError(new Object[]{"make crash dir fail"});
                }
            }
        } catch (Exception e) {
            SUnionSdkUtils.logError(new Object[]{"getCrashFilePath Exception " + e.getMessage()});
            tombstoneDir = null;
        }

        parameters.setLogDir(tombstoneDir)
                .setLogFileMaintainDelayMs(1000);

        XCrash.init(context, parameters);
    }

    /** 记录出错的Fix */
    public boolean recordHotFixError(String configName, boolean isHotFixError, String sdkFixVersion, int sdkFixVersionCode) {
        // Writes three keys per config, configName plus _hotFixErrorVersion,
        // _hotFixErrorVersionCode and _isHotFixError, and also _hotFixFailBaseApkPath. Returns
        // false before init, otherwise the result of commit.
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(configName + "_hotFixErrorVersion", sdkFixVersion);
            edit.putInt(configName + "_hotFixErrorVersionCode", sdkFixVersionCode);
            edit.putBoolean(configName + "_isHotFixError", isHotFixError);
            HotFixHandler fixManager = HotFixHandler.getInstance();
            String apkPath;
            // The APK path is cached on HotFixHandler. When the cache is empty it is looked up
            // through the package manager and stored back; if that lookup fails, whatever value
            // the field still holds is written.
            if (!TextUtils.isEmpty(fixManager.apkPath)) {
                apkPath = fixManager.apkPath;
            } else {
                // 缓存中没有时从 ApplicationInfo 读取 apk 路径
                try {
                    fixManager.apkPath = HotFixContextHolder.getInstance().appContext.getPackageManager()
                            .getApplicationInfo(HotFixContextHolder.getInstance().appContext.getPackageName(), 0).sourceDir;
                    SUnionSdkUtils.logInfo(new Object[]{"apkPath: " + fixManager.apkPath});
                } catch (Exception e) {
                    SUnionSdkUtils.logInfo(new Object[]{"apkPath: " + e.getMessage()});
                }
                apkPath = fixManager.apkPath;
            }
            edit.putString(configName + "_hotFixFailBaseApkPath", apkPath);
            // commit writes synchronously and reports success, which matters here because this
            // runs inside a crash callback and the process may end right after.
            return edit.commit();
        }
        return false;
    }

}
