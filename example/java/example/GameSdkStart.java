package example;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.galravex.lib.network.net.HttpConstant;

import org.robolectric.Robolectric;

import standin.GameSdkBackend;
import standin.StandInServer;

/**
 * The game SDK's start: its backends on the stand-in server; the demo game calls
 * SDKConfigure.preInit in its Application and SDKConfigure.init in its Activity.
 */
public class GameSdkStart {

    private static String url;

    public static void install(StandInServer server) {
        GameSdkBackend.install(server);
        url = server.url();
        // the host starts the manifest's lifecycle-process provider, which Robolectric does not
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /** After preInit has read sdk_info.txt: the backend addresses point at the stand-in. */
    static void pointAtStandIn() {
        if (url == null) return;
        HttpConstant.appraisalUrl = url;
        HttpConstant.baseURL = url;
        HttpConstant.statisticsUrl = url;
        HttpConstant.statisticsBackUpUrl = url;
        HttpConstant.logStoreUrl = url;
        HttpConstant.stsAesKey = GameSdkBackend.AES_KEY;
    }
}
