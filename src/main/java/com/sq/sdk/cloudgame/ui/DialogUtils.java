/*
 * Static helpers that show a one-button confirm dialog, a popup menu with one item checked, a
 * single-choice dialog through RsTypeDialog, and a plain single-choice AlertDialog, plus a picker
 * that returns the Chinese or the other entry of a two-element text array depending on the device
 * language.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.galravex.telribex.R;

import java.util.Locale;

public final class DialogUtils {

    /**
     * 解析自定义的String数组，中文取第一个，否则取第二个
     * */
    public static String getDialogCustomizeDefineText(String[] defineString){
        // Returns null unless the array has exactly two entries.
        String defineText = null;
        if (defineString != null && defineString.length == 2){
            // Only the language code is compared, so any Chinese locale, whatever its region,
            // selects index 0; every other language selects index 1.
            if ("zh".equals(Locale.getDefault().getLanguage())){
                defineText = defineString[0];
            }else {
                defineText = defineString[1];
            }
        }
        return defineText;
    }


    /**
     * 显示系统提示Dialog
     */
    public static void showOkDialog(Activity activity, String content, CloudPlayerDialog.DialogListener
            listener) {
        // The dialog is always built, but it is shown only when the Activity is neither finishing
        // nor destroyed. It uses the Builder defaults, so it cannot be cancelled by back or
        // outside touch.
        CloudPlayerDialog dialog = new CloudPlayerDialog.Builder(activity)
                .content(content)
                .confirm(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_ok))
                .confirmListener(listener)
                .build();
        Log.d("DialogUtils","showOkDialog " + activity.isFinishing() + ", " + activity.isDestroyed());
        if (!activity.isFinishing() && !activity.isDestroyed()){
            dialog.show();
        }
    }

    /**
     * \brief 显示弹出菜单并选中指定项
     */
    public static void showPopupMenu(Context context, View eventView, int menuResId, int index, PopupMenu.OnMenuItemClickListener
            menuItemClickListener) {
        PopupMenu popup = new PopupMenu(context, eventView);
        popup.getMenuInflater().inflate(menuResId, popup.getMenu());
        // The index is a position in the inflated menu, not a menu item id. setChecked only shows
        // a mark if the item is checkable in the menu resource.
        MenuItem item = popup.getMenu().getItem(index);
        item.setChecked(true);
        popup.show();
        popup.setOnMenuItemClickListener(menuItemClickListener);
    }


    /**
     * \brief 显示单选列表对话框
     */
    public static void showSelectedDialog(Context context, int menuResId, int itemId, RsTypeDialog.SelectionListener listener) {
        RsTypeDialog selectorDialog = new RsTypeDialog(context, menuResId, listener);
        selectorDialog.typeGroup.check(itemId);
        selectorDialog.dialog.show();
    }

    /**
     * 简易的选择式对话框
     */
    public static void showSimpleChooseDialog(Context context, String title,
                                              String[] items, DialogInterface.OnClickListener
                                                      listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // Item 0 is preselected. Tapping an item calls the listener with its position but does not
        // close the dialog by itself.
        builder.setSingleChoiceItems(items, 0, listener);
        builder.show();
    }

}
