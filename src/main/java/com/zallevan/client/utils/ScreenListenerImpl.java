/*
 * Screen listener whose callback ignores every on/off change.
 */
package com.zallevan.client.utils;

public class ScreenListenerImpl implements ScreenMonitor.ScreenListener {

    @Override
    public void onScreenChanged(boolean on) {
    }
}
