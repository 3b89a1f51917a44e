/*
 * Loads one module's patch jar from internal storage into the application's class loading and can
 * undo it. loadClassFromJar copies filesDir/moduleName/jarName into the module's private
 * directory, builds a PatchClassLoader over the copy and sets it as parent of the application
 * class loader. It keeps that only when checkHotFixSign finds the expected sign by loading
 * hotFixClassName through the application loader; otherwise the previous parent is restored.
 * clearJarInClassLoader reverses a kept hook, and clearJar deletes the source jar.
 */
package com.sq.sdkhotfix.handler;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.sq.base.pub.SUnionSdkUtils;
import com.sq.sdkhotfix.bean.LoadJarType;
import com.sq.sdkhotfix.consts.SdkHotFixEventCode;
import com.sq.sdkhotfix.listener.IHotFixListener;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HotFixClassLoaderHolder {

    public final Application application;
    public final String moduleName;
    public final String filesDir;
    public final String jarName;
    public final String hotFixClassName;
    public final String jsonSign;
    public final LoadJarType loadType;

    /**
     * Set only when a patch loader passed the sign check, so clearJarInClassLoader does nothing
     * before a successful load.
     */
    public ClassLoader dexClassLoader;

    public HotFixClassLoaderHolder(Application application,
                                   String moduleName,
                                   String jarName,
                                   String hotFixClassName,
                                   String jsonSign,
                                   LoadJarType loadType) {

        this.application = application;
        this.moduleName = moduleName;
        // The files directory is resolved once here; all source jar paths are
        // filesDir/moduleName/jarName.
        this.filesDir = application.getFilesDir().getAbsolutePath();
        this.jarName = jarName;
        this.hotFixClassName = hotFixClassName;
        this.jsonSign = jsonSign;
        this.loadType = loadType;
    }

    /**
     * The delete result is not used; success is judged by isJarExists afterwards, so a jar that
     * was already absent also counts as cleared.
     */
    public boolean clearJar() {
        SUnionSdkUtils.logDebug(new Object[]{"clearJarInFiles"});

        try {
            File jar = new File(filesDir + "/" + moduleName + "/" + jarName);
            jar.delete();

            if (isJarExists()) {
                SUnionSdkUtils.logDebug(new Object[]{"Jar delete fail"});
                return false;
            } else {
                SUnionSdkUtils.logDebug(new Object[]{"Jar delete success"});
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns HOT_FIX_JAR_NOT_FOUND, HOT_FIX_JAR_SUCCESS or HOT_FIX_JAR_FAIL and reports the same
     * code to the listener. Every failing step appends to log, and success means log stayed empty;
     * a throwable whose message is null appends the text null, so it still counts as a failure.
     */
    public SdkHotFixEventCode loadClassFromJar(IHotFixListener iFixListener) {

        boolean ret = isJarExists();
        if (!ret) {
            String failMsg = "jar File not found";
            SUnionSdkUtils.logDebug(new Object[]{failMsg});
            if (iFixListener != null) {
                iFixListener.onFixed(SdkHotFixEventCode.HOT_FIX_JAR_NOT_FOUND, failMsg);
            }
            return SdkHotFixEventCode.HOT_FIX_JAR_NOT_FOUND;
        }

        SUnionSdkUtils.logDebug(new Object[]{"loadClassFromJar"});

        StringBuilder log = new StringBuilder();

        try {
            File internalJar = new File(filesDir + "/" + moduleName + "/" + jarName);
            // 创建dex优化目录
            File optimizedDir = application.getDir(moduleName, Context.MODE_PRIVATE);
            if (!optimizedDir.exists()) {
                boolean mkdirs = optimizedDir.mkdirs();
                SUnionSdkUtils.logDebug(new Object[]{"optimizedDir mkdirs " + mkdirs});
            }

            // The copy lives under the directory from getDir, apart from the downloaded jar, and
            // any older copy is deleted first so the loader reads the current jar.
            File internalDex = new File(optimizedDir.getAbsolutePath() + "/" + moduleName + "/" + jarName);

            SUnionSdkUtils.logDebug(new Object[]{"optimizedDir dex exists " + internalDex.exists()});

            if (internalDex.exists()) {
                boolean delete = internalDex.delete();
                SUnionSdkUtils.logDebug(new Object[]{"prepareToInternalStorage delete " + delete});
            }

            SUnionSdkUtils.copyFile(internalJar.getAbsolutePath(), internalDex.getAbsolutePath());
            SUnionSdkUtils.logDebug(new Object[]{"optimizedDir dex exists " + internalDex.exists()});

            // The copy is marked read-only before loading, as recent Android versions require for
            // dynamically loaded dex files.
            SUnionSdkUtils.setReadOnly(internalDex.getAbsolutePath());
            String optimizedFile = optimizedDir.getAbsolutePath();

            List<File> additionalClassPathElements = new ArrayList<>();
            additionalClassPathElements.add(internalDex);

            ClassLoader oldClassLoader = application.getClassLoader();

            ClassLoader newDexClassLoader = null;
            try {
                newDexClassLoader = new com.sq.sdkhotfix.impl.PatchClassLoader(internalDex.getAbsolutePath(), optimizedDir, optimizedFile, oldClassLoader);
                // From here the application loader's parent is the patch loader, so each failure
                // path below resets it to the patch loader's own parent.
                SUnionSdkUtils.setParentClassLoader(oldClassLoader, newDexClassLoader);

                // 重置类加载器的断言状态
                application.getClassLoader().clearAssertionStatus();

                // The sign class is loaded through the application loader, so the check sees the
                // class resolved through the new chain. A mismatch restores the previous parent
                // and leaves dexClassLoader unchanged.
                boolean hotFixSign = checkHotFixSign(application.getClassLoader());

                SUnionSdkUtils.logDebug(new Object[]{"HotFix newClassLoader checkHotFixSign " + hotFixSign});
                if (hotFixSign) {
                    dexClassLoader = newDexClassLoader;
                } else {
                    SUnionSdkUtils.setParentClassLoader(oldClassLoader, newDexClassLoader.getParent());
                    log.append("check hot fix sign fail;");
                }

            } catch (Throwable e) {
                // checkHotFixSign rethrows loading and reflection failures, so they land here. The
                // hook is undone whenever the loader was built, and a StackOverflowError gets a
                // fixed message instead of its own.
                if (newDexClassLoader != null) {
                    try {
                        SUnionSdkUtils.setParentClassLoader(oldClassLoader, newDexClassLoader.getParent());
                    } catch (Throwable restoreError) {
                        log.append(restoreError.getMessage());
                    }
                }
                if (e instanceof StackOverflowError) {
                    log.append("classLoader StackOverflowError;");
                } else {
                    log.append(e.getMessage());
                }
            }
        } catch (Throwable ignore) {
            // Catches failures of the file steps before the loader is built, which leave the class
            // loader chain untouched.
            ignore.printStackTrace();
            SUnionSdkUtils.logDebug(new Object[]{"HotFix try patch, throw RuntimeException " + ignore.getMessage()});
            log.append(ignore.getMessage());
        }

        String result = log.toString();

        if (result.isEmpty()) {
            SUnionSdkUtils.logDebug(new Object[]{"loadClassFromJar success"});
            // 分发成功消息
            if (iFixListener != null) {
                iFixListener.onFixed(SdkHotFixEventCode.HOT_FIX_JAR_SUCCESS, "loadClassFromJar success");
            }
            return SdkHotFixEventCode.HOT_FIX_JAR_SUCCESS;
        } else {
            SUnionSdkUtils.logDebug(new Object[]{"loadClassFromJar error:" + result});
            // 分发失败消息
            if (iFixListener != null) {
                iFixListener.onFixed(SdkHotFixEventCode.HOT_FIX_JAR_FAIL, result);
            }
            return SdkHotFixEventCode.HOT_FIX_JAR_FAIL;
        }

    }

    /**
     * Checks only the downloaded source jar, not the private copy used for loading.
     */
    public final boolean isJarExists() {
        SUnionSdkUtils.logDebug(new Object[]{"checkJarInFileExist" + filesDir + "/" + moduleName});

        File jar = new File(filesDir + "/" + moduleName + "/" + jarName);

        if (jar.exists()) {
            SUnionSdkUtils.logDebug(new Object[]{"jar File exists:" + jar.getAbsolutePath()});
            return true;
        } else {
            SUnionSdkUtils.logDebug(new Object[]{"jar File not found"});
            return false;
        }
    }

    /**
     * Undoes a kept hook by setting the application loader's parent back to the patch loader's
     * parent. Returns false when no patch was kept or the reset throws.
     */
    public boolean clearJarInClassLoader() {
        if (dexClassLoader != null
                && application != null) {
            try {
                SUnionSdkUtils.setParentClassLoader(application.getClassLoader(), dexClassLoader.getParent());
                return true;
            } catch (Exception e) {
                SUnionSdkUtils.logError(new Object[]{"clearJarInClassLoader error " + e.getMessage()});
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true only when hotFixClassName loads through the given loader, its public no-arg
     * constructor builds an instance, and getHotFixSign on that instance returns a non-empty
     * string equal to jsonSign. A missing loader, class name or expected sign returns false after
     * logging, and any throwable from loading or reflection is rethrown to the caller.
     */
    public final boolean checkHotFixSign(ClassLoader dexClassLoader) {
        try {
            if (dexClassLoader != null) {
                String classPath = hotFixClassName;
                if (!TextUtils.isEmpty(classPath)) {
                    String configSign = jsonSign;
                    if (!TextUtils.isEmpty(configSign)) {

                        Class<?> loadClass = dexClassLoader.loadClass(classPath);
                        Object info = loadClass.getConstructor().newInstance();
                        //通过反射调用方法，使用每次new出来的对象
                        Method getHotFixSign = loadClass.getMethod("getHotFixSign");
                        String sign = (String) getHotFixSign.invoke(info);

                        SUnionSdkUtils.logDebug(new Object[]{"HotFix checkHotFixSign fixInfoSign:" + configSign + " sign:" + sign});

                        if (TextUtils.isEmpty(sign)) {
                            SUnionSdkUtils.logError(new Object[]{"HotFix checkHotFixSign class sign is null"});
                            return false;
                        }

                        if (configSign.equals(sign)) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        SUnionSdkUtils.logError(new Object[]{"HotFix checkHotFixSign json sign is null"});
                    }
                } else {
                    SUnionSdkUtils.logError(new Object[]{"HotFix checkHotFixSign classPath is null"});
                }

            } else {
                SUnionSdkUtils.logError(new Object[]{"HotFix checkHotFixSign dexClassLoader is null"});
            }
        } catch (Throwable e) {
            // 异常原样抛给调用者
            throw sneakyThrow(e);
        }

        return false;
    }

    /**
     * Throws the given throwable without declaring it. The cast to T is erased, so checked
     * exceptions pass through unchanged, and the RuntimeException return type only lets callers
     * write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
