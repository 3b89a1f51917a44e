package cn.uc.paysdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.Dispatcher;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UcUtilsTest {

    @Test
    public void traceKeepsTheLast30OperationsAndDumpRemovesIt() throws Exception {
        for (int i = 0; i < 35; i++) {
            OpInfo info = new OpInfo();
            info.setFunc("f" + i);
            OpInfo.add("pay", info);
        }
        JSONObject trace = OpInfo.dumpTrace("pay");
        JSONArray traces = trace.getJSONArray("traces");
        assertEquals(30, traces.length());
        assertEquals("f5", traces.getJSONObject(0).getString("func"));
        assertEquals("f34", traces.getJSONObject(29).getString("func"));
        assertEquals(0, OpInfo.dumpTrace().length());
    }

    @Test
    public void dumpingATraceNeverAddedGivesNoOperations() throws Exception {
        JSONObject trace = OpInfo.dumpTrace("login");
        assertEquals("login", trace.getString("tname"));
        assertEquals(0, trace.getJSONArray("traces").length());
    }

    @Test
    public void lookupsAndFormats() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("CN", MCCCode.array.get(460));
        assertEquals("5MB", StorageUtil.formatSize(5L * 1024 * 1024));
        assertEquals("2KB", StorageUtil.formatSize(2048));
        assertEquals("100", StorageUtil.formatSize(100));
        assertEquals(context.getPackageName(), PackageUtil.getPkgName(context));
        assertEquals("-1", PackageUtil.getPackageVersionName(context, "no.such.pkg"));
        assertSame(Commands.Pay, Commands.getCommand("Pay"));
        assertNull(Commands.getCommand("NoSuchCommand"));
    }

    @Test
    public void nativeLibraryPathsFallBackWhenTheAssetIsMissing() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("libugpsdk/armeabi/libugpsdk.sdk", NativeApi.getLoadSDKPath(context));
        assertFalse(NativeApi.copyFileFromAssets(context, "libugpsdk/none.so", NativeApi.getSoFullPath(context)));
    }

    @Test
    public void dispatcherHandsCommandsToTheRegisteredDispatcher() {
        class Echo extends Dispatcher {
            @Override
            public Bundle invoke(Commands command, Bundle params, Activity activity, SDKCallbackListener callBack) {
                return params;
            }
        }
        Echo root = new Echo();
        Echo pay = new Echo();
        HashMap<Commands, IDispatcher> map = new HashMap<>();
        map.put(Commands.Pay, pay);
        root.register(RuntimeEnvironment.getApplication(), "pay", null, map);
        assertSame(pay, root.getDispatcher(Commands.Pay));
        assertNull(root.getDispatcher(Commands.ExitSdk));
        assertSame(RuntimeEnvironment.getApplication(), root.getContext());
        assertNull(new Echo().getDispatcher(Commands.Pay));
    }
}
