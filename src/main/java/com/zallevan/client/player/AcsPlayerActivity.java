package com.zallevan.client.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.cylara.acsdk.widget.PlayerFragment;
import com.zallevan.client.api.CloudAppClient;

/**
 * The full-screen player used when the game hands no PlayerFragment of its own: it holds a
 * PlayerFragment bound to AcsPlayerService. launch/fastLaunch open it before the stream is up,
 * start opens it (or hands the launch bundle to the open one) once the player is ready.
 */
public class AcsPlayerActivity extends FragmentActivity {

    private static AcsPlayerActivity current;

    public static void launch(Bundle options) {
        open(options);
    }

    public static void fastLaunch(Bundle options) {
        open(options);
    }

    public static void start(Bundle options) {
        AcsPlayerActivity activity = current;
        if (activity != null && !activity.isFinishing()) {
            activity.getIntent().putExtras(options);
            return;
        }
        open(options);
    }

    private static void open(Bundle options) {
        Context context = com.cylara.utils.StreamSdkQ.StreamSdkQ();
        Intent intent = new Intent(context, AcsPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (options != null) {
            intent.putExtras(options);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        PlayerFragment playerFragment = new PlayerFragment();
        getSupportFragmentManager().beginTransaction().add(container.getId(), playerFragment).commitNow();
        CloudAppClient.bindFragment(playerFragment, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            getIntent().putExtras(intent.getExtras());
        }
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
