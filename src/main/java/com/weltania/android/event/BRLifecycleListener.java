package com.weltania.android.event;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 渠道Activity生命周期监听
 */
public interface BRLifecycleListener {

    void onActivityCreated(Activity act, Bundle savedInstanceState);

    void onActivityStarted(Activity act);

    void onActivityResumed(Activity act);

    void onActivityPaused(Activity act);

    void onActivityStopped(Activity act);

    void onActivitySaveInstanceState(Activity act, Bundle savedInstanceState);

    void onActivityDestroyed(Activity act);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfiguration(Configuration configuration);
}
