/*
 * Implements the floating control panel for cloud play. initView places the float button and, for
 * phone cloud type, swaps its icon set. expandMenu and collapseMenu toggle the menu through the
 * shared menuExpanded flag, ignore repeated calls, and notify menuClickListener and shownListener.
 * The menu opens on a settings tab; showDeviceList switches to a two-column grid of names from
 * getDevicePhoneList, and tapping a different entry updates devicePosition and the title before
 * asking LaunchHelper to change device. getCustomViewLayoutId picks the menu layout from the SDK's
 * init state and cloud type.
 */
package com.sq.sdk.cloudgame.ui.ctrl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.CloudType;
import com.sq.sdk.cloudgame.LaunchHelper;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.Utils;
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.galravex.telribex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 云手机控制面板
 */
public class CloudPlayControlPanel extends AbsControlPanel {

    public int panelWidth;

    /**
     * Chains through the two-argument form down to the three-argument one, passing null attributes
     * and a style of 0.
     */
    public CloudPlayControlPanel(Context context) {
        this(context, null);
    }

    public CloudPlayControlPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudPlayControlPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CloudPlayControlPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs the base setup first, then moves the float button and, only when the SDK's cloud type
     * is phone, replaces its icon set and shows the first icon.
     */
    @Override
    public void initView() {
        super.initView();

        // collapseMenu reads the x value of -10 back and converts floatButtonLocation[0] from dp
        // to pixels before sliding the button there.
        setFloatButtonLocation(-10.0f, 50.0f);
        panelWidth = 80;
        if (((CloudSdk) CloudSdk.getInstance()).getSdkConfig().getCloudType() == CloudType.CLOUD_TYPE_PHONE) {
            // floatButtonResIds now refers to phoneSignalResIds, and its element 0 becomes the
            // initial background; other cloud types keep the inherited set.
            floatButtonResIds = phoneSignalResIds;
            floatButton.setBackgroundResource(floatButtonResIds[0]);
        }
    }


    /**
     * Opens the menu only from the collapsed state. The float button either blinks or slides to
     * the left edge, the component layout is revealed on a later UI pass, and every pending
     * uiHandler callback is dropped.
     */
    @Override
    public void expandMenu() {
        // A second call while already expanded does nothing, so the listeners are not notified
        // twice.
        if (menuExpanded.get()) {
            return;
        }

        // Both listeners are told before any view changes, and the float button is passed as the
        // clicked view.
        if (menuClickListener != null) {
            menuClickListener.onClick(floatButton);
        }

        if (shownListener != null) {
            shownListener.onShown(true);
        }
        try {
            if (rootComponentsView != null) {
                TextView textView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_txt_title);
                // The title shows the entry at devicePosition, so devicePosition must be a valid
                // index into the configured name list; without a configured list the title is left
                // unchanged.
                if (textView != null && startConfig.getDeviceNameList() != null) {
                    textView.setText(startConfig.getDeviceNameList().get(devicePosition));
                }

                restoreMenuStates();

                // This inner catch logs tab setup failures as a warning, so the title and restored
                // states set just above stay in place.
                try {
                    TextView settingsTextView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_settings);
                    View settingsLayout = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_settings_layout);
                    View deviceListLayout = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_recyclerview_device_list);
                    TextView deviceListTextView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_changecloudphone);
                    if (deviceListTextView != null) {
                        deviceListTextView.setSelected(false);
                    }
                    // Each expansion opens on the settings tab: it is selected, its layout is
                    // shown and the device list is hidden, whichever tab was showing when the menu
                    // last closed.
                    if (settingsTextView != null) {
                        settingsTextView.setSelected(true);
                        if (settingsLayout != null) {
                            settingsLayout.setVisibility(View.VISIBLE);
                        }
                        if (deviceListLayout != null) {
                            deviceListLayout.setVisibility(View.GONE);
                        }
                        // The listener is set again on every expansion, replacing the previous
                        // one, and restores the same settings-tab state as above.
                        settingsTextView.setOnClickListener(v -> {
                            settingsTextView.setSelected(true);
                            if (deviceListTextView != null) {
                                deviceListTextView.setSelected(false);
                            }
                            if (settingsLayout != null) {
                                settingsLayout.setVisibility(View.VISIBLE);
                            }
                            if (deviceListLayout != null) {
                                deviceListLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Throwable throwable) {
                    Log.w(TAG, "showMenuItem error" + throwable.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The layout is hidden here and made visible by the runnable posted below, so it appears
        // only when the message queue reaches that runnable, after the animations started here.
        componentLayout.setVisibility(INVISIBLE);

        // In double-click mode the button stays where it is and only blinks, with alpha going from
        // 1 to 0 and then from 0 to 1.
        if (startConfig != null && startConfig.isDoubleClickOpenFloatMenu()) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(floatButton, "alpha", 1.0f, 0.0f);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                    // Forces full alpha when the fade-out ends; the fade-in then starts again from
                    // 0.
                    floatButton.setAlpha(1.0f);
                }
            });
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(floatButton, "alpha", 0.0f, 1.0f);

            animatorSet.play(hideAnimator).before(showAnimator);

            // AnimatorSet.setDuration applies to each child, so the blink lasts 300 ms out plus
            // 300 ms in.
            animatorSet.setDuration(300);
            animatorSet.start();
        } else {
            // In the other mode the button slides to x = 0 pixels in 300 ms, and buttonShown
            // records that it is out.
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(floatButton, "x", 0);
            moveAnim.setDuration(300);
            moveAnim.start();
            buttonShown.set(true);
        }
        componentLayout.post(new Runnable() {
            @Override
            public void run() {
                componentLayout.setVisibility(VISIBLE);
            }
        });

        // The flag is set only after the views are updated; collapseMenu checks it before doing
        // anything.
        menuExpanded.set(true);

        // Passing null removes every queued callback and message, so nothing scheduled before the
        // menu opened runs while it is open.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void hideMenuView() {
        super.hideMenuView();
    }

    /**
     * Reverses expandMenu. It does nothing unless the menu is expanded, notifies the same two
     * listeners with shown = false, hides the component layout on a later UI pass, clears the flag
     * and then calls sendHideMessage.
     */
    @Override
    public void collapseMenu() {
        if (!menuExpanded.get()) {
            return;
        }

        if (menuClickListener != null) {
            menuClickListener.onClick(floatButton);
        }
        if (shownListener != null) {
            shownListener.onShown(false);
        }
        // Only double-click mode slides the button back, to the -10 dp from initView converted to
        // pixels by dip2px.
        if (startConfig != null && startConfig.isDoubleClickOpenFloatMenu()) {
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(floatButton, "x", Utils.dip2px(getContext(), floatButtonLocation[0]));
            moveAnim.setDuration(300);
            moveAnim.start();
            buttonShown.set(false);
        }
        componentLayout.post(new Runnable() {
            @Override
            public void run() {
                componentLayout.setVisibility(GONE);
            }
        });
        // The flag is cleared before sendHideMessage so that a later expandMenu call is accepted
        // again.
        menuExpanded.set(false);

        sendHideMessage();
    }

    /**
     * Picks the menu layout. The hook layout is used before the SDK is initialised and for any
     * cloud type other than phone or game; phone and game each get their own layout.
     */
    @Override
    public int getCustomViewLayoutId() {
        try {
            if (!((CloudSdk) CloudSdk.getInstance()).isInited()) {
                return R.layout.unisdk_layout_cloudplay_hook_menu_default;
            }
            CloudType type = ((CloudSdk) CloudSdk.getInstance()).getSdkConfig().getCloudType();
            if (type == CloudType.CLOUD_TYPE_PHONE) {
                return R.layout.unisdk_layout_cloudplay_phone_menu_default;
            } else if (type == CloudType.CLOUD_TYPE_GAME) {
                return R.layout.unisdk_layout_cloudplay_game_menu_default;
            }
            return R.layout.unisdk_layout_cloudplay_hook_menu_default;
        } catch (Throwable throwable) {
            Log.w(TAG, "getCustomViewLayoutId error " + throwable.getMessage());
        }
        // Reached only when the lookup above throws, for example if getInstance does not return a
        // CloudSdk.
        return R.layout.unisdk_layout_cloudplay_ctr_menu_default;
    }

    /**
     * Returns the configured device names when there is at least one. Otherwise it builds numbered
     * names from deviceSize, or returns null when deviceSize is 0 or less.
     */
    @Override
    public List<String> getDevicePhoneList() {
        if (startConfig != null && startConfig.getDeviceNameList() != null && startConfig.getDeviceNameList().size() > 0) {
            return startConfig.getDeviceNameList();
        }

        // No configured names: build default names from the device count
        if (deviceSize > 0) {
            // With deviceSize 3 and the my_device string S, the list is S1, S2, S3; numbering
            // starts at 1 while devicePosition counts from 0.
            List<String> deviceNames = new ArrayList<>(deviceSize);
            for (int i = 1; i <= deviceSize; i++) {
                deviceNames.add(HotFixHandler.getString(R.string.unisdk_ui_cloudplay_my_device) + i);
            }
            return deviceNames;
        }
        return null;
    }


    /**
     * Switches the open menu to the device tab and fills its grid, building a new adapter on each
     * call.
     */
    public final void showDeviceList() {

        List<String> devicePhoneList = getDevicePhoneList();

        // Empty and single-entry lists get the same alert and leave the menu unchanged, since one
        // device leaves nothing to switch to.
        if (devicePhoneList == null || devicePhoneList.isEmpty()) {
            Toast.makeText(getContext(), HotFixHandler.getString(R.string.unisdk_ui_cloudplay_change_phone_alert), Toast.LENGTH_SHORT).show();
            return;
        }

        if (devicePhoneList.size() == 1) {
            Toast.makeText(getContext(), HotFixHandler.getString(R.string.unisdk_ui_cloudplay_change_phone_alert), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (rootComponentsView != null) {
                TextView settingsTitleTextView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_settings);
                if (settingsTitleTextView != null) {
                    settingsTitleTextView.setSelected(false);
                }
                TextView deviceListTitleTextView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_changecloudphone);
                if (deviceListTitleTextView != null) {
                    deviceListTitleTextView.setSelected(true);
                }
                RecyclerView deviceListLayout = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_recyclerview_device_list);
                // Without the grid view the method stops here, after the tab highlights have
                // already changed.
                if (deviceListLayout == null) {
                    return;
                }
                View settingsLayout = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_settings_layout);
                if (settingsLayout != null) {
                    settingsLayout.setVisibility(View.GONE);
                }
                deviceListLayout.setVisibility(VISIBLE);
                try {
                    // 自定义外层布局背景图片
                    if (startConfig != null && startConfig.getFloatUIConfig() != null) {
                        // A resource id of 0 means no custom background, so the layout keeps its
                        // own.
                        if (startConfig.getFloatUIConfig().deviceListLayoutBackgroundResId != 0) {
                            Log.i(TAG, "showDeviceList customize layout background");
                            deviceListLayout.setBackgroundResource(startConfig.getFloatUIConfig().deviceListLayoutBackgroundResId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The grid has two columns, so six devices fill three rows.
                deviceListLayout.setLayoutManager(new GridLayoutManager(getContext(), 2));
                // The adapter holds the list returned above, and getItemCount reads its size
                // directly.
                deviceListLayout.setAdapter(new BaseRecyclerViewAdapter(getContext(), devicePhoneList) {

                    public void onBindItem(BaseViewHolder holder, String deviceName, int position) {
                        View nameTextView = holder.getView(R.id.sq_cloudplay_ctrl_panel_device_list_item_name);
                        if (nameTextView != null) {
                            // The name view may be any View. Text is set only when it is a
                            // TextView, but the selection state is set either way.
                            if (nameTextView instanceof TextView) {
                                ((TextView) nameTextView).setText(deviceName);
                            }
                            nameTextView.setSelected(position == devicePosition);
                        }

                        View selectedIconView = holder.getView(R.id.sq_cloudplay_ctrl_panel_device_list_item_selected);
                        if (selectedIconView != null) {
                            selectedIconView.setVisibility(position == devicePosition ? VISIBLE : GONE);
                        }

                        try {
                            // For a list of 4 names, only position 3 loses its divider.
                            if (position == devicePhoneList.size() - 1) {
                                View divider = holder.getView(R.id.sq_cloudplay_ctrl_panel_device_list_item_divider);
                                if (divider != null) {
                                    divider.setVisibility(GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A fresh listener is bound each time, capturing this row's name and
                        // position.
                        holder.itemView.setOnClickListener(v -> {
                            onItemClicked(deviceName, position, v);
                        });
                    }

                    @Override
                    public int getItemCount() {
                        return devicePhoneList.size();
                    }

                    // Returns a layout resource id as the item type: the custom item layout from
                    // FloatUIConfig when it is non-zero, otherwise the default name item layout.
                    @Override
                    public int getItemType(int position) {
                        // 自定义设备列表item布局
                        try {
                            if (startConfig != null && startConfig.getFloatUIConfig() != null) {
                                if (startConfig.getFloatUIConfig().deviceListItemLayoutResId != 0) {
                                    Log.i(TAG, "showDeviceList customize layout");
                                    return startConfig.getFloatUIConfig().deviceListItemLayoutResId;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return R.layout.unisdk_item_cloudplay_ctr_hook_device_list_name;
                    }

                    @Override
                    public void onBindData(BaseViewHolder holder, Object deviceName, int position, int itemType) {
                        // The list holds strings, so the cast matches what getDevicePhoneList
                        // returns.
                        onBindItem(holder, (String) deviceName, position);
                    }

                    // Tapping the current device does nothing. Otherwise devicePosition is updated
                    // first so actionChangeDevice receives the new index, the title is changed,
                    // and notifyViewClicked runs last.
                    private void onItemClicked(String deviceName, int index, View v) {
                        Log.d(TAG, "change to device " + deviceName);

                        if (devicePosition == index) {
                            return;
                        }

                        devicePosition = index;

                        try {
                            // A failure while updating the title is caught and printed, so the
                            // device change below still runs.
                            TextView textView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_txt_title);
                            if (textView != null) {
                                textView.setText(deviceName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        LaunchHelper.actionChangeDevice(mContext, startConfig, devicePosition, menuClickListener);
                        notifyViewClicked(v);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * After the base class handles gravity, the same gravity is applied to the FrameLayout params
     * of rootComponentsView.
     */
    @Override
    public void setComponentViewGravity(int gravity) {
        super.setComponentViewGravity(gravity);
        try {
            if (rootComponentsView != null) {
                // If the params are not FrameLayout.LayoutParams, the cast throws and the catch
                // below skips the rest.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootComponentsView.getLayoutParams();
                lp.gravity = gravity;
                rootComponentsView.setLayoutParams(lp);
                rootComponentsView.invalidate();
                // tempLocation is filled only for the log line; nothing here reads it afterwards.
                rootComponentsView.getLocationInWindow(tempLocation);
                Log.d(TAG, "setComponentViewGravity gravity = " + gravity + ", loc = " + tempLocation[0] + ", " + tempLocation[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
