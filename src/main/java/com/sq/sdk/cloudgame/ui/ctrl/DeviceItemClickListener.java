/*
 * Handles a tap on one device row for the adapter of AbsControlPanel. It closes the device popup;
 * then, if the index differs from the panel's devicePosition, it stores the index, updates the
 * title and asks LaunchHelper to change device before calling notifyViewClicked.
 */
package com.sq.sdk.cloudgame.ui.ctrl;

import android.view.View;
import android.widget.TextView;

import com.sq.sdk.cloudgame.LaunchHelper;
import com.sq.sdk.cloudgame.Log;
import com.galravex.telribex.R;

public class DeviceItemClickListener implements View.OnClickListener {
    
    /**
     * The panel's shared state is reached through adapter.panel, so changes made here are seen by
     * the panel itself.
     */
    public final AbsControlPanel.DeviceAdapter adapter;
    public final String deviceName;
    public final int index;

    public DeviceItemClickListener(AbsControlPanel.DeviceAdapter adapter, String deviceName, int index) {
        this.adapter = adapter;
        this.deviceName = deviceName;
        this.index = index;
    }


    @Override
    public void onClick(View v) {
        Log.d(AbsControlPanel.TAG, "change to device " + deviceName);
        // dismiss popup window
        if (adapter.panel.deviceListPopupWindow != null && adapter.panel.deviceListPopupWindow.isShowing()) {
            // The popup is closed and its reference cleared even when the tapped device is already
            // current.
            adapter.panel.deviceListPopupWindow.dismiss();
            adapter.panel.deviceListPopupWindow = null;
        }

        if (adapter.panel.devicePosition == index) {
            return;
        }

        // Stored before actionChangeDevice, which receives the new position from the panel.
        adapter.panel.devicePosition = index;

        try {
            TextView textView = adapter.panel.rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_txt_title);
            if (textView != null) {
                textView.setText(deviceName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // changeCloudDevice

        LaunchHelper.actionChangeDevice(adapter.mContext, adapter.panel.startConfig, adapter.panel.devicePosition, adapter.panel.menuClickListener);

        adapter.panel.notifyViewClicked(v);
    }
}
