package com.sq.base.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.sq.sdkhotfix.bean.HotFixInfo;
import com.sq.sdkhotfix.consts.HotFixConstants;
import com.sq.sdkhotfix.consts.SdkHotFixEventCode;
import com.sq.sdkhotfix.handler.CrashHotFixHandler;
import com.sq.sdkhotfix.handler.HotFixClassLoaderHolder;
import com.sq.sdkhotfix.handler.HotFixContextHolder;
import com.sq.sdkhotfix.handler.HotFixHandler;
import com.sq.sdkhotfix.listener.IHotFixListener;
import com.sq.sdkhotfix.skin.SkinManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Hot-fix boot at app start and crash rollback. */
@RunWith(RobolectricTestRunner.class)
public class HotFixLoadTest {

    static final String CONFIG = "libUnionCloud";
    static final String SIGN = "7b442740-b455-4989-975a-109848208aea-20250424172958";

    private Application app;
    private final List<SdkHotFixEventCode> events = new ArrayList<>();
    private Thread.UncaughtExceptionHandler savedHandler;

    private final IHotFixListener listener = new IHotFixListener() {
        @Override
        public void onFixed(SdkHotFixEventCode code, String msg) {
            events.add(code);
        }

        @Override
        public boolean onLoadReadySo() {
            return true;
        }
    };

    @Before
    public void setUp() {
        HotFixHandler.instance = null;
        HotFixContextHolder.instance = null;
        CrashHotFixHandler.instance = null;
        SkinManager.instance = null;
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = new File(app.getFilesDir(), "lib/x86_64").getAbsolutePath();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    private File patchFile(String name) {
        return new File(app.getFilesDir(), CONFIG + "/" + name);
    }

    private void writePatch(int fixVersionCode, String sign) throws IOException {
        patchFile("").mkdirs();
        try (FileWriter w = new FileWriter(patchFile(CONFIG + ".json"))) {
            w.write("{\"sdkModelName\":\"" + CONFIG + "\",\"sdkVersion\":\"1.0.0\",\"sdkVersionCode\":1,"
                    + "\"sdkFixVersion\":\"1.0.1\",\"sdkFixVersionCode\":" + fixVersionCode + ",\"sdkFixJniLibs\":[],"
                    + "\"sdkPackageList\":[\"com.sq.sdk.cloudgame\"],\"checkHotFixErrorClean\":true,"
                    + "\"hotFixSign\":\"" + sign + "\",\"hotFixSignClassPath\":\"com.sq.sdk.cloudgame.handler.HotFixSign\"}");
        }
    }

    private boolean load() {
        events.clear();
        return SUnionSdkUtils.loadHotFix(app, new HotFixInfo(CONFIG, listener));
    }

    @Test
    public void startWithoutPatchReadsAssetConfigAndGoesOn() {
        assertTrue(load());

        assertEquals(SdkHotFixEventCode.HOT_FIX_CONFIG_NOT_FOUND, events.get(0));
        assertEquals(SdkHotFixEventCode.NO_UPDATE, events.get(events.size() - 1));
        assertEquals("1.0.0", HotFixHandler.getInstance().getFixInfo(CONFIG).getSdkVersion());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(HotFixConstants.LOG_TAG)) {
            logged |= item.type == Log.INFO && item.msg.contains("onCreate loadPatch " + CONFIG);
        }
        assertTrue("load not recorded in the log", logged);
    }

    @Test
    public void patchWithoutSignatureIsRefusedAndRemoved() throws IOException {
        writePatch(1, "");

        load();

        assertTrue(events.contains(SdkHotFixEventCode.HOT_FIX_CONFIG_LOAD_FAIL));
        assertEquals(SdkHotFixEventCode.HOT_FIX_FAIL, events.get(events.size() - 1));
        assertFalse(patchFile(CONFIG + ".json").exists());
        assertEquals(0, HotFixHandler.getInstance().getFixInfo(CONFIG).getSdkFixVersionCode());
    }

    @Test
    public void patchJarThatCannotLoadIsRefusedAndRecorded() throws IOException {
        writePatch(2, SIGN);
        try (FileWriter w = new FileWriter(patchFile("sdk_patch_dex.jar"))) {
            w.write("not a dex");
        }

        load();

        assertTrue(events.contains(SdkHotFixEventCode.HOT_FIX_JAR_FAIL));
        assertEquals(SdkHotFixEventCode.HOT_FIX_FAIL, events.get(events.size() - 1));
        assertTrue(SUnionSdkUtils.getSpIsHotFixError(CONFIG));
        assertEquals(2, SUnionSdkUtils.getSpHotFixErrorVersionCode(CONFIG));
        assertFalse(patchFile("sdk_patch_dex.jar").exists());
    }

    @Test
    public void signClassMustMatchConfigSign() {
        ClassLoader loader = getClass().getClassLoader();
        String signClass = "com.sq.sdk.cloudgame.handler.HotFixSign";
        assertTrue(new HotFixClassLoaderHolder(app, CONFIG, "j", signClass, SIGN, null).checkHotFixSign(loader));
        assertFalse(new HotFixClassLoaderHolder(app, CONFIG, "j", signClass, "other-sign", null).checkHotFixSign(loader));
    }

    @Test
    public void crashFromPatchRollsItBackForNextStart() throws IOException {
        writePatch(3, SIGN);
        load();
        assertEquals(SdkHotFixEventCode.HOT_FIX_SUCCESS, events.get(events.size() - 1));
        assertEquals(3, HotFixHandler.getInstance().getFixInfo(CONFIG).getSdkFixVersionCode());

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new NoClassDefFoundError("Failed resolution of: Lcom/sq/sdk/cloudgame/CloudSdk;"));

        assertTrue(SUnionSdkUtils.getSpIsHotFixError(CONFIG));
        assertEquals("1.0.1", SUnionSdkUtils.getSpHotFixErrorVersion(CONFIG));
        assertFalse(patchFile(CONFIG + ".json").exists());
        String[] tombstones = SUnionSdkUtils.getCrashReportFiles();
        assertNotNull(tombstones);
        assertEquals(1, tombstones.length);
        assertTrue(SUnionSdkUtils.readFromExternalStorage(tombstones[0]).contains("HOTFIX_INFO"));

        load();
        assertTrue(events.contains(SdkHotFixEventCode.HOT_FIX_CONFIG_NOT_FOUND));
        assertEquals(SdkHotFixEventCode.NO_UPDATE, events.get(events.size() - 1));
    }

    @Test
    public void crashNotFromPatchKeepsIt() throws IOException {
        writePatch(3, SIGN);
        load();

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("game bug"));

        assertFalse(SUnionSdkUtils.getSpIsHotFixError(CONFIG));
        assertTrue(patchFile(CONFIG + ".json").exists());
    }
}
