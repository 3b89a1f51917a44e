package example;

import android.app.Application;

import com.calvevia.sdk.ChannelSdk;
import com.galravex.statistics.SDKConfigure;

/** The demo game's Application: the channel SDK is the first thing it starts, then the game SDK. */
public class DemoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ChannelSdk.getInstance().init(this);
        SDKConfigure.preInit(this);
        GameSdkStart.pointAtStandIn();
    }
}
