package example;

import android.app.Application;

import com.calvevia.sdk.ChannelSdk;
import com.galravex.statistics.SDKConfigure;
import com.sq.sdk.cloudgame.CloudSdkSuper;

/** The demo game's Application: the cloud-game SDK's hot-fix load, the channel SDK, then the game SDK. */
public class DemoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CloudSdkSuper.onAppCreate(this, false);
        ChannelSdk.getInstance().init(this);
        SDKConfigure.preInit(this);
        GameSdkStart.pointAtStandIn();
    }
}
