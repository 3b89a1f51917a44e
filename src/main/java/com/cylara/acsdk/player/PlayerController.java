/*
 * Contract for a player front end: it takes per-track stream samples and termination, shows
 * messages and stream info, and handles mute, permissions, state, preparation, playback and
 * release.
 */
package com.cylara.acsdk.player;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.widget.PermissionListener;

public interface PlayerController
{
    void onSample(int trackId, StreamSample sample);
    void onTerminated();

    void showMessage(int milliSecond, String s);
    void showInfo(StreamInfo info);

    void release();

    void setMuted(boolean muted);

    void requestPermissions(PermissionListener listener, String... permissions);
    void setState(int state);
    void prepare();
    void play();
}
