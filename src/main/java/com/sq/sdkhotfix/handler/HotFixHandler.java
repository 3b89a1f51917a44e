/*
 * Sets up the hot-fix subsystem as a process-wide singleton and manages the patch files kept under
 * the app's internal files directory. init must run first: it tries to unseal hidden APIs,
 * initialises the context holder, skin manager and crash handler, and creates the FixInfoManager
 * that getFixInfo reads through. cleanUpdate needs both the context stored by HotFixContextHolder
 * and that manager, because it deletes the config JSON, jar, jni directory and skin file named in
 * a patch's FixInfo. Files for a config live in filesDir/<configName>/, the directory that
 * makePatchDir creates.
 */
package com.sq.sdkhotfix.handler;

import com.sq.base.pub.SUnionSdkUtils;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.sq.sdkhotfix.bean.FixInfo;
import com.sq.sdkhotfix.consts.HotFixConstants;
import com.sq.sdkhotfix.consts.SdkHotFixEventCode;
import com.sq.sdkhotfix.listener.IHotFixListener;

import java.io.File;

import me.weishu.reflection.Reflection;

/**
 * 热更新初始化工作
 */
public class HotFixHandler {

    /**
     * Stays null until init reaches its creation step, and getFixInfo returns null while it is
     * null.
     */
    public FixInfoManager fixInfoHandler;

    /**
     * Set true only when every step of init finishes without throwing.
     */
    public boolean initialized;

    // 缓存的 apk 路径
    public String apkPath;

    public String currentConfig;

    /**
     * Monitor held by notifyListener, so listener callbacks from different threads run one at a
     * time.
     */
    public final Object lock = new Object();

    /**
     * Volatile so that double-checked locking publishes a fully constructed instance.
     */
    public static volatile HotFixHandler instance;

    // Hidden API 是否已成功解封
    public boolean hiddenApiUnsealed = false;

    public static HotFixHandler getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads from both constructing one.
        if (instance == null) {
            synchronized (HotFixHandler.class) {
                if (instance == null) {
                    instance = new HotFixHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 根据配置名获取补丁信息
     */
    public FixInfo getFixInfo(String id) {
        // 判断参数是否为空
        if (TextUtils.isEmpty(id)) {
            SUnionSdkUtils.logDebug("getFixInfo configName is empty");
            return null;
        }

        // 判断FixInfoHandler实例是否为空
        if (null == fixInfoHandler) {
            SUnionSdkUtils.logDebug("getFixInfo mFixInfoHandler is null");
            return null;
        }

        // Any exception from reading or parsing the config is logged and becomes a null result,
        // the same result as an empty id or an uninitialised handler.
        try {
            // 根据id读取并解析配置文件
            FixInfo fixInfo = fixInfoHandler.getFixInfo(id);
            SUnionSdkUtils.logInfo("getFixInfo configName=" + id + ",fixInfo=" + fixInfo);
            return fixInfo;
        }catch (Exception e) {
            SUnionSdkUtils.logError("HotFixHandler getFixInfo fail " + e.getMessage());
        }
        return null;
    }

    /**
     * An empty or null name maps to the default HotFixConstants.PATCH_CONFIG; any other name gets
     * a .json suffix, so "game" becomes "game.json".
     */
    public final String getPatchConfigName(String configName) {
        if (TextUtils.isEmpty(configName)) {
            return HotFixConstants.PATCH_CONFIG;
        }else {
            return configName + ".json";
        }
    }

    public final void init(final Application application) {
        try {
            // 使用 Reflection 类把 Hidden API 加入白名单
            int result = Reflection.unseal(application);
            // unseal returns 0 on success, but the flag only becomes true further down, after the
            // remaining init steps succeed.
            if (result == 0) {
                SUnionSdkUtils.logDebug("Apply for hidden api success");
            } else {
                SUnionSdkUtils.logDebug("Apply for hidden api fail");
                hiddenApiUnsealed = false;
            }

            // 初始化 HotFixContextHolder
            HotFixContextHolder holder = HotFixContextHolder.getInstance();
            holder.init(application);

            // 初始化皮肤模块
            com.sq.sdkhotfix.skin.SkinManager.getInstance().init(application, false);

            // 初始化 FixInfoHandler
            fixInfoHandler = new FixInfoManager();

            // 初始化 CrashHotFixHandler
            CrashHotFixHandler.getInstance().init(application);
            hiddenApiUnsealed = result == 0;
            initialized = true;
        } catch (Throwable e) {
            // Throwable is caught, so a failure in any step, errors included, leaves initialized
            // false and the hidden API flag false.
            SUnionSdkUtils.logError("HotFixHandler init fail " + e.getMessage());
            hiddenApiUnsealed = false;
        }
    }

    public void notifyListener(IHotFixListener listener,
                               SdkHotFixEventCode SdkHotFixEventCode, String SdkHotFixEventCodeMessage) {
        synchronized (lock) {
            if (listener != null) {
                listener.onFixed(SdkHotFixEventCode, SdkHotFixEventCodeMessage);
            }
        }
    }

    public boolean cleanUpdate(String configName) {
        if (TextUtils.isEmpty(configName)) {
            SUnionSdkUtils.logDebug("cleanUpdate configName is empty");
            return false;
        }
        // Starts false, and only the config file deletion can set it true; each later failed
        // deletion forces it back to false, so true means every listed file was removed. If no
        // FixInfo is found, it stays false.
        boolean success = false;
        Context context = HotFixContextHolder.getInstance().appContext;
        if (null == context) {
            SUnionSdkUtils.logDebug("cleanUpdate context is null");
            return false;
        }
        try {
            File configDir = new File(context.getFilesDir() + "/" + configName);
            //目录不存在则无需删除
            if (!configDir.exists()) {
                // A missing directory counts as already clean, so the method returns true.
                return true;
            }
            // The config name doubles as the id passed to getFixInfo.
            FixInfo fixInfo = getFixInfo(configName);
            if (fixInfo != null) {
                // For config "game" this is filesDir/game/game.json.
                File configFile = new File(context.getFilesDir() + "/" + configName + "/" + getPatchConfigName(configName));
                success = configFile.delete();
                if (success) {
                    SUnionSdkUtils.logDebug("delete configFile success " + configFile.getAbsolutePath());
                }else {
                    SUnionSdkUtils.logDebug("delete configFile fail " + configFile.getAbsolutePath());
                    // deleteOnExit queues another deletion attempt for when the VM exits.
                    configFile.deleteOnExit();
                }
                if (fixInfo.getSdkFixJar() != null && !fixInfo.getSdkFixJar().isEmpty()) {
                    File jarFile = new File(context.getFilesDir() + "/" + configName + "/" + fixInfo.getSdkFixJar());
                    if (jarFile.delete()) {
                        SUnionSdkUtils.logDebug((("delete jar success ") + jarFile.getAbsolutePath()));
                    } else {
                        success = false;
                        SUnionSdkUtils.logDebug((("delete jar fail ") + jarFile.getAbsolutePath()));
                        jarFile.deleteOnExit();
                    }
                }
                // Only null is checked here, not emptiness; the jni subdirectory is removed
                // recursively, and success is judged by whether it still exists afterwards.
                if (fixInfo.getSdkFixJniLibs() != null) {
                    File jniDir = new File(context.getFilesDir() + "/" + configName + "/" + "jni");
                    SUnionSdkUtils.deleteRecursively(jniDir);
                    if (jniDir.exists()) {
                        success = false;
                        SUnionSdkUtils.logDebug((("delete jniDir fail ") + jniDir.getAbsolutePath()));
                        jniDir.deleteOnExit();
                    } else {
                        SUnionSdkUtils.logDebug((("delete jniDir success ") + jniDir.getAbsolutePath()));
                    }
                }

                if (fixInfo.getSdkFixSkin() != null && !fixInfo.getSdkFixSkin().isEmpty()) {
                    File skinFile = new File(context.getFilesDir() + "/" + configName + "/" + fixInfo.getSdkFixSkin());
                    if (skinFile.delete()) {
                        SUnionSdkUtils.logDebug(("delete skin success ") + skinFile.getAbsolutePath());
                    } else {
                        success = false;
                        SUnionSdkUtils.logDebug((("delete skin fail ") + skinFile.getAbsolutePath()));
                        skinFile.deleteOnExit();
                    }
                }
            }else {
                SUnionSdkUtils.logDebug("getFixInfo fail " + configName);
            }
        }catch (Exception e) {
            SUnionSdkUtils.logError("HotFixHandler cleanUpdate fail " + e.getMessage());
            return false;
        }
        return success;
    }

    public final void makePatchDir(Context context, String configName) {
        try {
            String patchDir = context.getFilesDir() + "/" + configName + "/";
            File dir = new File(patchDir);
            //创建补丁目录
            if (!dir.exists()) {
                // mkdirs also creates missing parent directories; a failure is only logged and not
                // reported to the caller.
                boolean result = dir.mkdirs();
                if (result) {
                    SUnionSdkUtils.logDebug("makePatchDir success , path : " + patchDir);
                } else {
                    SUnionSdkUtils.logDebug("makePatchDir fail , path : " + patchDir);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so this method never throws.
            SUnionSdkUtils.logError("makePatchDir error , msg : " + e.getMessage());
        }
    }
}
