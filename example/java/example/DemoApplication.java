package example;

import android.app.Application;

import com.calvevia.sdk.ChannelSdk;

/** The demo game's Application: the channel SDK is the first thing it starts. */
public class DemoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ChannelSdk.getInstance().init(this);
    }
}
