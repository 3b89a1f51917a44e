/*
 * Creates home-screen shortcuts that reopen an activity in the host package with cached extras for
 * a user id. doCreateShortcut first resolves permission. On API 25 and later it requests a pinned
 * shortcut through ShortcutManagerCompat; on older releases it broadcasts the legacy launcher
 * install intent. It then reports the outcome to an optional listener. Without permission it
 * reports PERMISSION_UNKNOWN to the listener, or, when there is no listener and the context is an
 * Activity, shows a dialog leading to the app's settings page. checkIsShortcutLaunch later reads
 * back the flag that the shortcut intent carries.
 */
package com.sq.sdk.cloudgame.ui.shortcut;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.zallevan.client.utils.SpUtils;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.ui.CloudPlayerDialog;
import com.sq.sdk.cloudgame.ui.DialogUtils;
import com.galravex.telribex.R;

/**
 * 创建应用快捷方式
 */
public class ShortcutHelper {

  /**
   * Holder-class singleton: INSTANCE is built when this nested class is first loaded, on the first
   * getInstance call.
   */
  public static final class SingletonHolder {
    public static final ShortcutHelper INSTANCE = new ShortcutHelper();
  }

  public static ShortcutHelper getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public final void doCreateShortcut(Context context, String targetActivityName, String userPhoneId,
                                String pkgName, String shortcutName, String imgPath, boolean isHasPermission, IShortcutPermissionListener shortcutPermissionListener) {
    Log.d("ShortcutHelper", "---- createShortcut ---- " + pkgName + ", targetActivityName " + targetActivityName
        + ", userPhoneId " + userPhoneId + ", isHasPermission " + isHasPermission);
    // The permission checker is consulted only when the caller has not already vouched for
    // permission; any result other than PERMISSION_GRANTED counts as no permission.
    if (!isHasPermission) {
      int shortPerm = ShortcutPermissionChecker.checkPermission(context);
      isHasPermission = shortPerm == IShortcutPermissionListener.PERMISSION_GRANTED;
    }
    Log.d("ShortcutHelper", "---- createShortcut ---- isGoCreateShortcut " + isHasPermission);
    if (isHasPermission) {
      boolean success;
      try {

        if (TextUtils.isEmpty(targetActivityName)) {
          targetActivityName = ShortcutTargetActivity.class.getName();
        }
        Intent shortcutIntent = new Intent();
        // The target is always resolved inside the caller's own package, so targetActivityName
        // must be a class in that package.
        shortcutIntent.setComponent(new ComponentName(context.getPackageName(), targetActivityName));
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Cached extras go in first, so the three explicit extras below override any cached keys
        // with the same names.
        shortcutIntent.putExtras(SpUtils.getCacheBundle(userPhoneId));
        shortcutIntent.putExtra("pkgName", pkgName);
        shortcutIntent.putExtra("userPhoneId", userPhoneId);
        // This flag is what checkIsShortcutLaunch looks for when the shortcut later opens the
        // target activity.
        shortcutIntent.putExtra("shortcutLaunchApp", true);


        //以下是添加快捷方式的关键信息
        Intent addShortcutIntent;
        addShortcutIntent = new Intent();
        addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        // 快捷方式的图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Icon icon;
          if (TextUtils.isEmpty(imgPath)) {
            icon = Icon.createWithResource(context, R.mipmap.unisdk_hook_signal_btn_nice);
          }
          else {
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            if (bitmap != null) {
              icon = Icon.createWithBitmap(bitmap);
            }
            else {
              icon = Icon.createWithResource(context, R.mipmap.unisdk_hook_signal_btn_nice);
            }
          }
          addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        }
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, TextUtils.isEmpty(shortcutName) ? "shortcut" : shortcutName);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        // On API 25 and later the legacy broadcast is never sent. If the launcher cannot pin
        // shortcuts, the result is simply false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
          if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // ShortcutInfo requires its intent to carry an action, so ACTION_VIEW is set before
            // building.
            shortcutIntent.setAction(Intent.ACTION_VIEW);

            // 图片无法解码时使用默认图标
            Bitmap pinBitmap = BitmapFactory.decodeFile(imgPath);
            IconCompat pinIcon = pinBitmap != null ? IconCompat.createWithBitmap(pinBitmap)
                    : IconCompat.createWithResource(context, R.mipmap.unisdk_hook_signal_btn_nice);

            // pkgName doubles as the shortcut id, so repeated requests for the same package reuse
            // one id.
            ShortcutInfoCompat shortcutInfoCompat = new ShortcutInfoCompat.Builder(context, pkgName)
                    .setIntent(shortcutIntent)
                    .setShortLabel(TextUtils.isEmpty(shortcutName) ? "shortcut" : shortcutName)
                    .setIcon(pinIcon)
                    .build();

            // The launcher fires this immutable PendingIntent with the shortcut's result intent
            // once the pin is accepted.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0xff00,
                    ShortcutManagerCompat.createShortcutResultIntent(context, shortcutInfoCompat), PendingIntent.FLAG_IMMUTABLE);
            ShortcutManagerCompat.requestPinShortcut(context, shortcutInfoCompat, pendingIntent.getIntentSender());
            // True means the pin request was issued, not that the user confirmed it.
            success = true;
          }
          else {
            success = false;
          }
        }
        else {
          //发送添加桌面图标广播
          context.sendBroadcast(addShortcutIntent);
          success = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
        success = false;
      }
      if (shortcutPermissionListener != null) {
        shortcutPermissionListener.onCreateShortcut(success);
      }
    } else {
      final int permission = IShortcutPermissionListener.PERMISSION_UNKNOWN;
      Log.d("ShortcutHelper", "---- createShortcut ---- PERMISSION_DENIED " + permission);
      if (shortcutPermissionListener != null) {
        shortcutPermissionListener.onPermissionResult(permission);
      }
      else if (context instanceof Activity) {
        ((Activity) context).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            DialogUtils.showOkDialog((Activity) context,  context.getString(R.string.unisdk_dialog_msg_skip_shortcut_permission), new CloudPlayerDialog.DialogListener() {
              @Override
              public void onClick(AlertDialog dialog) {
                skipToPermissionSetting((Activity) context);
                dialog.dismiss();
              }
            });
          }
        });
      }
    }
  }

  /**
   * Returns false for a null bundle or a missing key; otherwise returns the stored boolean.
   */
  public boolean checkIsShortcutLaunch(Bundle shortBundle) {
    final String SHORTCUT_LAUNCH_FLAG = "shortcutLaunchApp";
    boolean isShortcutLaunch = false;
    if (shortBundle != null && shortBundle.containsKey(SHORTCUT_LAUNCH_FLAG)) {
      isShortcutLaunch = shortBundle.getBoolean(SHORTCUT_LAUNCH_FLAG);
      Log.d("ShortcutHelper", "------ checkOnShortcutLaunch ----- isShortcut " + isShortcutLaunch);
    }
    return isShortcutLaunch;
  }

  /**
   * Passes no listener, so a missing permission leads to the settings dialog when the context is
   * an Activity.
   */
  public void createShortcut(Context context, String targetActivityName, String userPhoneId, String pkgName, String shortcutName, String imgPath, boolean isHasPermission) {
    doCreateShortcut(context, targetActivityName, userPhoneId, pkgName, shortcutName, imgPath, isHasPermission, null);
  }

  public void skipToPermissionSetting(Activity activity) {
    // On API 23 and later this opens the app's details settings page; below that, only a toast
    // asks the user to grant permission manually.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Log.d("ShortcutHelper", "---- createShortcut ---- PERMISSION_DENIED go setting permission ");
      Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      permissionIntent.setData(Uri.parse("package:" + activity.getPackageName()));
      activity.startActivity(permissionIntent);
    }
    else {
      Toast.makeText(activity, activity.getString(R.string.unisdk_dialog_msg_manual_shortcut_permission), Toast.LENGTH_SHORT).show();
    }
  }

  public void createShortcut(Context context, String targetActivityName, String userPhoneId,
                             String pkgName, String shortcutName, String imgPath, boolean isHasPermission, IShortcutPermissionListener shortcutPermissionListener) {
    doCreateShortcut(context, targetActivityName, userPhoneId, pkgName, shortcutName, imgPath, isHasPermission, shortcutPermissionListener);
  }
}
