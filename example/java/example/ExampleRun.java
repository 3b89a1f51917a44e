package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.VendorLog;

/**
 * The example host (bash example/run): each part's start runs in turn against the stand-ins, then
 * the runner prints what the stand-in servers and the vendor SDK stand-ins received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            GameSdkStart.install(server);
            TradingStart.install(server);
            ChannelStart.run(server);
            CloudPhoneStart.run(server);
            CloudGameStart.run(server);
            ShortcutStart.run();
            for (StandInServer.Request r : server.received()) System.out.println("server received: " + r);
            for (String call : VendorLog.all()) System.out.println("vendor stand-in: " + call);
        } finally {
            server.stop();
        }
    }
}
