/*
 * Manages a module's native libraries stored under filesDir/moduleName/jni/abi/lib<name>.so, where
 * abi comes from SUnionSdkUtils.getAbi. loadLibs is the entry point. With isInitFind false it
 * copies every library into the app-private getDir(moduleName) directory; with true it loads them
 * in place through loadFiles. Each outcome is sent to the IHotFixListener as an SdkHotFixEventCode
 * and also returned. When System.load fails, loadFiles deletes the file and calls loadLibByName,
 * which posts a System.loadLibrary call through DownloadDispatcher; that call reports its own
 * result separately.
 */
package com.sq.sdkhotfix.handler;

import android.content.Context;
import android.text.TextUtils;

import com.sq.base.pub.SUnionSdkUtils;
import com.sq.sdkhotfix.consts.SdkHotFixEventCode;
import com.sq.sdkhotfix.listener.IHotFixListener;

import java.io.File;
import java.util.Arrays;

/**
 * 加载动态库文件
 */
public class SoFileLoader {

    public final Context context;
    public final String filesDir;
    public final String moduleName;
    public final String[] libNames;
    /**
     * Computed once in the constructor, so every path built later uses the same ABI directory.
     */
    public final String abi;

    public SoFileLoader(Context context, String moduleName, String[] libNames) {
        this.context = context;
        this.filesDir = context.getFilesDir().getAbsolutePath();
        this.moduleName = moduleName;
        this.libNames = libNames;
        this.abi = SUnionSdkUtils.getAbi(context);
    }

    /**
     * Returns HOT_FIX_SO_NOT_FOUND if any listed library is absent. Otherwise copy mode gives
     * SET_SO_SUCCESS or SET_SO_FAIL and load mode gives LOAD_SO_SUCCESS or LOAD_SO_FAIL; the
     * listener receives the same code.
     */
    public SdkHotFixEventCode loadLibs(boolean isInitFind, IHotFixListener listener) {
        boolean isExist = checkFilesExist();
        if (!isExist) {
            if (listener != null) {
                listener.onFixed(SdkHotFixEventCode.HOT_FIX_SO_NOT_FOUND, "so File not found");
            }
            return SdkHotFixEventCode.HOT_FIX_SO_NOT_FOUND;
        } else {
            // An empty string means success; any other text is the error message.
            String loadSoResult = "";
            if (!isInitFind) {
                //copy so 到内部目录
                File libPath = context.getDir(moduleName, Context.MODE_PRIVATE);
                boolean hasError = false;
                for (String libName : libNames) {
                    final File prepareFile = new File(filesDir + "/" + moduleName + "/jni/" + abi + "/lib" + libName + ".so");
                    final File targetFile = new File(libPath, "lib" + libName + ".so");
                    // An existing copy is deleted first. The delete result is only logged, so
                    // copyFile alone decides success.
                    if (targetFile.exists()) {
                        final boolean delete = targetFile.delete();
                        SUnionSdkUtils.logDebug(new Object[]{"prepareToInternalStorage delete " + delete});
                    }
                    boolean result = SUnionSdkUtils.copyFile(prepareFile.getAbsolutePath(), targetFile.getAbsolutePath());
                    // Stops at the first failed copy: earlier libraries stay copied and later ones
                    // are not touched.
                    if (!result) {
                        hasError = true;
                        loadSoResult = "copyFile error:" + prepareFile.getAbsolutePath() + " to " + targetFile.getAbsolutePath();
                        break;
                    }
                }
                // Copy mode ends here without loading any library.
                if (!hasError) {
                    loadSoResult = "";
                }
            } else {
                //直接操作文件load
                loadSoResult = loadFiles(listener);
            }
            if (!TextUtils.isEmpty(loadSoResult)) {
                SUnionSdkUtils.logDebug(new Object[]{"loadFilesSo error:" + loadSoResult});
                if (listener != null) {
                    // isInitFind chooses between the LOAD and SET codes for both the listener and
                    // the return value.
                    listener.onFixed(isInitFind ? SdkHotFixEventCode.HOT_FIX_LOAD_SO_FAIL : SdkHotFixEventCode.HOT_FIX_SET_SO_FAIL,
                            loadSoResult);
                }
                return isInitFind ? SdkHotFixEventCode.HOT_FIX_LOAD_SO_FAIL : SdkHotFixEventCode.HOT_FIX_SET_SO_FAIL;
            } else {
                SUnionSdkUtils.logDebug(new Object[]{"loadFilesSo success"});
                if (listener != null) {
                    listener.onFixed(isInitFind ? SdkHotFixEventCode.HOT_FIX_LOAD_SO_SUCCESS : SdkHotFixEventCode.HOT_FIX_SET_SO_SUCCESS,
                            "loadFilesSo success");
                }
                return isInitFind ? SdkHotFixEventCode.HOT_FIX_LOAD_SO_SUCCESS : SdkHotFixEventCode.HOT_FIX_SET_SO_SUCCESS;
            }
        }
    }


    /**
     * Deletes the whole jni tree for every ABI, then runs checkFilesExist again. Returns true only
     * when at least one library is now missing, which never happens with an empty libNames;
     * exceptions also give false.
     */
    public boolean clearSoFiles() {
        SUnionSdkUtils.logDebug(new Object[]{"clearSoInFiles"});
        try {
            final File soPath = new File(filesDir + "/" + moduleName + "/jni");
            SUnionSdkUtils.deleteRecursively(soPath);
            final boolean exist = checkFilesExist();
            if (exist) {
                SUnionSdkUtils.logDebug(new Object[]{"so delete fail"});
                return false;
            } else {
                SUnionSdkUtils.logDebug(new Object[]{"so delete success"});
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when every library exists for the current ABI; an empty libNames array gives true.
     */
    public final boolean checkFilesExist() {
        SUnionSdkUtils.logDebug(new Object[]{"checkFileExist"});
        for (String libName : libNames) {
            File libFile = new File(filesDir + "/" + moduleName + "/jni/" + abi + "/lib" + libName + ".so");
            if (!libFile.exists()) {
                SUnionSdkUtils.logDebug(new Object[]{"so File not found:" + libFile.getAbsolutePath()});
                return false;
            }
        }
        return true;
    }

    /**
     * Loads the library by name from the system library path inside a task posted to
     * DownloadDispatcher. The listener gets LOAD_LIB_SO_SUCCESS or LOAD_LIB_SO_FAIL from inside
     * that task.
     */
    public final void loadLibByName(String libName, IHotFixListener listener) {
        SUnionSdkUtils.logDebug(new Object[]{"loadLibsSo by name " + libName});
        com.sq.sdkhotfix.download.DownloadDispatcher.post(() -> {
            try {
                System.loadLibrary(libName);
                if (listener != null) {
                    listener.onFixed(SdkHotFixEventCode.HOT_FIX_LOAD_LIB_SO_SUCCESS, "loadLibsSo success :" + libName);
                }
            } catch (UnsatisfiedLinkError | Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFixed(SdkHotFixEventCode.HOT_FIX_LOAD_LIB_SO_FAIL, e.getMessage());
                }
            }
        });
    }


    /**
     * Calls System.load on each library file and joins the error messages with no separator; an
     * empty result means every library loaded.
     */
    public final String loadFiles(IHotFixListener listener) {
        SUnionSdkUtils.logDebug(new Object[]{"loadFilesSo " + Arrays.toString(libNames)});
        StringBuilder loadSoError = new StringBuilder();
        for (String libName : libNames) {
            File libFile = new File(filesDir + "/" + moduleName + "/jni/" + abi + "/lib" + libName + ".so");
            if (libFile.exists()) {
                try {
                    SUnionSdkUtils.logDebug(new Object[]{"loadFilesSo " + libFile.getAbsolutePath()});
                    System.load(libFile.getAbsolutePath());
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    // On a link error the file is deleted and a by-name load is requested, but the
                    // error is still appended. This call therefore returns a failure whatever the
                    // by-name load does; that load reports to the listener separately.
                    libFile.delete();
                    loadLibByName(libName, listener);
                    e.printStackTrace();
                    loadSoError.append(e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    loadSoError.append(e.getMessage());
                }
            } else {
                SUnionSdkUtils.logDebug(new Object[]{"File not found " + libName});
                // A missing file is reported to the listener here and also in the returned text,
                // so loadLibs then sends a second event, LOAD_SO_FAIL.
                if (listener != null) {
                    listener.onFixed(SdkHotFixEventCode.HOT_FIX_SO_NOT_FOUND, "so File not found :" + libName);
                }
                loadSoError.append("so File not found :").append(libName);
            }
        }
        return loadSoError.toString();
    }
}
