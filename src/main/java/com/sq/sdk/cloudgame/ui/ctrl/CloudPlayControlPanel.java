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

    @Override
    public void initLayout() {
        super.initLayout();

        setEdgeOffsets(-10.0f, 50.0f);
        panelWidth = 80;
        if (((CloudSdk) CloudSdk.getInstance()).getSdkConfig().getCloudType() == CloudType.CLOUD_TYPE_PHONE) {
            backgroundIds = phoneBackgroundIds;
            floatMenuButton.setBackgroundResource(backgroundIds[0]);
        }
    }


    @Override
    public void showMenu() {
        if (menuShowing.get()) {
            return;
        }

        if (menuClickListener != null) {
            menuClickListener.onClick(floatMenuButton);
        }

        if (panelListener != null) {
            panelListener.onMenuStateChanged(true);
        }
        try {
            if (panelView != null) {
                TextView textView = panelView.findViewById(R.id.sq_cloudplay_ctrl_panel_txt_title);
                if (textView != null && startConfig.getDeviceNameList() != null) {
                    textView.setText(startConfig.getDeviceNameList().get(currentDeviceIndex));
                }

                refreshMenuItems();

                try {
                    TextView settingsTextView = panelView.findViewById(R.id.sq_cloudplay_ctrl_panel_settings);
                    View settingsLayout = panelView.findViewById(R.id.sq_cloudplay_ctrl_panel_settings_layout);
                    View deviceListLayout = panelView.findViewById(R.id.sq_cloudplay_ctrl_panel_recyclerview_device_list);
                    TextView deviceListTextView = panelView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_changecloudphone);
                    if (deviceListTextView != null) {
                        deviceListTextView.setSelected(false);
                    }
                    if (settingsTextView != null) {
                        settingsTextView.setSelected(true);
                        if (settingsLayout != null) {
                            settingsLayout.setVisibility(View.VISIBLE);
                        }
                        if (deviceListLayout != null) {
                            deviceListLayout.setVisibility(View.GONE);
                        }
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
                    Log.w(logTag, "showMenuItem error" + throwable.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        menuContainer.setVisibility(INVISIBLE);

        if (startConfig != null && startConfig.isDoubleClickOpenFloatMenu()) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(floatMenuButton, "alpha", 1.0f, 0.0f);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                    floatMenuButton.setAlpha(1.0f);
                }
            });
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(floatMenuButton, "alpha", 0.0f, 1.0f);

            animatorSet.play(hideAnimator).before(showAnimator);

            animatorSet.setDuration(300);
            animatorSet.start();
        } else {
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(floatMenuButton, "x", 0);
            moveAnim.setDuration(300);
            moveAnim.start();
            floatIconShown.set(true);
        }
        menuContainer.post(new Runnable() {
            @Override
            public void run() {
                menuContainer.setVisibility(VISIBLE);
            }
        });

        menuShowing.set(true);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void resetState() {
        super.resetState();
    }

    @Override
    public void hideMenu() {
        if (!menuShowing.get()) {
            return;
        }

        if (menuClickListener != null) {
            menuClickListener.onClick(floatMenuButton);
        }
        if (panelListener != null) {
            panelListener.onMenuStateChanged(false);
        }
        if (startConfig != null && startConfig.isDoubleClickOpenFloatMenu()) {
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(floatMenuButton, "x", Utils.dip2px(getContext(), hideOffsetDp[0]));
            moveAnim.setDuration(300);
            moveAnim.start();
            floatIconShown.set(false);
        }
        menuContainer.post(new Runnable() {
            @Override
            public void run() {
                menuContainer.setVisibility(GONE);
            }
        });
        menuShowing.set(false);

        notifyMenuHidden();
    }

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
            Log.w(logTag, "getCustomViewLayoutId error " + throwable.getMessage());
        }
        return R.layout.unisdk_layout_cloudplay_ctr_menu_default;
    }

    @Override
    public List<String> getDevicePhoneList() {
        if (startConfig != null && startConfig.getDeviceNameList() != null && startConfig.getDeviceNameList().size() > 0) {
            return startConfig.getDeviceNameList();
        }

        // No configured names: build default names from the device count
        if (deviceCount > 0) {
            List<String> deviceNames = new ArrayList<>(deviceCount);
            for (int i = 1; i <= deviceCount; i++) {
                deviceNames.add(HotFixHandler.getString(R.string.unisdk_ui_cloudplay_my_device) + i);
            }
            return deviceNames;
        }
        return null;
    }


    public final void showDeviceList() {

        List<String> devicePhoneList = getDevicePhoneList();

        if (devicePhoneList == null || devicePhoneList.isEmpty()) {
            Toast.makeText(getContext(), HotFixHandler.getString(R.string.unisdk_ui_cloudplay_change_phone_alert), Toast.LENGTH_SHORT).show();
            return;
        }

        if (devicePhoneList.size() == 1) {
            Toast.makeText(getContext(), HotFixHandler.getString(R.string.unisdk_ui_cloudplay_change_phone_alert), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (panelView != null) {
                TextView settingsTitleTextView = panelView.findViewById(R.id.sq_cloudplay_ctrl_panel_settings);
                if (settingsTitleTextView != null) {
                    settingsTitleTextView.setSelected(false);
                }
                TextView deviceListTitleTextView = panelView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_changecloudphone);
                if (deviceListTitleTextView != null) {
                    deviceListTitleTextView.setSelected(true);
                }
                RecyclerView deviceListLayout = panelView.findViewById(R.id.sq_cloudplay_ctrl_panel_recyclerview_device_list);
                if (deviceListLayout == null) {
                    return;
                }
                View settingsLayout = panelView.findViewById(R.id.sq_cloudplay_ctrl_panel_settings_layout);
                if (settingsLayout != null) {
                    settingsLayout.setVisibility(View.GONE);
                }
                deviceListLayout.setVisibility(VISIBLE);
                try {
                    // 自定义外层布局背景图片
                    if (startConfig != null && startConfig.getFloatUIConfig() != null) {
                        if (startConfig.getFloatUIConfig().deviceListLayoutBackgroundResId != 0) {
                            Log.i(logTag, "showDeviceList customize layout background");
                            deviceListLayout.setBackgroundResource(startConfig.getFloatUIConfig().deviceListLayoutBackgroundResId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deviceListLayout.setLayoutManager(new GridLayoutManager(getContext(), 2));
                deviceListLayout.setAdapter(new BaseRecyclerViewAdapter(getContext(), devicePhoneList) {

                    public void onBindItem(BaseViewHolder holder, String deviceName, int position) {
                        View nameTextView = holder.getView(R.id.sq_cloudplay_ctrl_panel_device_list_item_name);
                        if (nameTextView != null) {
                            if (nameTextView instanceof TextView) {
                                ((TextView) nameTextView).setText(deviceName);
                            }
                            nameTextView.setSelected(position == currentDeviceIndex);
                        }

                        View selectedIconView = holder.getView(R.id.sq_cloudplay_ctrl_panel_device_list_item_selected);
                        if (selectedIconView != null) {
                            selectedIconView.setVisibility(position == currentDeviceIndex ? VISIBLE : GONE);
                        }

                        try {
                            if (position == devicePhoneList.size() - 1) {
                                View divider = holder.getView(R.id.sq_cloudplay_ctrl_panel_device_list_item_divider);
                                if (divider != null) {
                                    divider.setVisibility(GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        holder.itemView.setOnClickListener(v -> {
                            onItemClicked(deviceName, position, v);
                        });
                    }

                    @Override
                    public int getItemCount() {
                        return devicePhoneList.size();
                    }

                    @Override
                    public int getItemType(int position) {
                        // 自定义设备列表item布局
                        try {
                            if (startConfig != null && startConfig.getFloatUIConfig() != null) {
                                if (startConfig.getFloatUIConfig().deviceListItemLayoutResId != 0) {
                                    Log.i(logTag, "showDeviceList customize layout");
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
                        onBindItem(holder, (String) deviceName, position);
                    }

                    private void onItemClicked(String deviceName, int index, View v) {
                        Log.d(logTag, "change to device " + deviceName);

                        if (currentDeviceIndex == index) {
                            return;
                        }

                        currentDeviceIndex = index;

                        try {
                            TextView textView = panelView.findViewById(R.id.sq_cloudplay_ctrl_panel_txt_title);
                            if (textView != null) {
                                textView.setText(deviceName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        LaunchHelper.actionChangeDevice(mContext, startConfig, currentDeviceIndex, menuClickListener);
                        onDeviceChanged(v);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setComponentViewGravity(int gravity) {
        super.setComponentViewGravity(gravity);
        try {
            if (panelView != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panelView.getLayoutParams();
                lp.gravity = gravity;
                panelView.setLayoutParams(lp);
                panelView.invalidate();
                panelView.getLocationInWindow(locationOnScreen);
                Log.d(logTag, "setComponentViewGravity gravity = " + gravity + ", loc = " + locationOnScreen[0] + ", " + locationOnScreen[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
