/*
 * Base activity for shortcut launches. After the first global layout of its window, it checks the
 * launch intent's extras for the shortcut flag and, if the flag is set, hands the intent to the
 * subclass's onShortcutLaunch. The default target of shortcut creation is this class.
 */
package com.sq.sdk.cloudgame.ui.shortcut;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;

import com.sq.sdk.cloudgame.Log;

public abstract class ShortcutTargetActivity extends FragmentActivity {

  /**
   * The flag is read from the activity's current intent, while the intent argument is the one
   * passed to onShortcutLaunch.
   */
  public static void handleShortcutLaunch(ShortcutTargetActivity activity, Intent intent) {
    //检查启动快捷方式
    Bundle bundle = activity.getIntent().getExtras();
    if (ShortcutHelper.getInstance().checkIsShortcutLaunch(bundle)) {
      activity.onShortcutLaunch(intent);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("ShortcutTargetActivity", "[trace] ========= onCreate ========= ");
    final View rootView = getWindow().getDecorView().getRootView();
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Log.d("ShortcutTargetActivity", "[trace] onCreate onGlobalLayout render done ");
        // Removing the listener first makes the check run once per onCreate, not on every later
        // layout pass.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        handleShortcutLaunch(ShortcutTargetActivity.this, getIntent());
      }
    });
  }

  public abstract void onShortcutLaunch(Intent shortcutIntent);
}
