package com.cylara.acsdk.player;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.widget.PermissionListener;

/** What the session controller tells its player: the session's states, samples, errors and requests. */
public interface StreamSdkR {

    /** The engine is initialised (status 13). */
    void StreamSdkQ();

    /** The first frame was shown (status 15). */
    void StreamSdkE();

    /** The session ended (status 14). */
    void onTerminated();

    /** The session failed with an engine code. */
    void StreamSdkQ(int code, String msg);

    /** The measured MTU was applied. */
    void StreamSdkW();

    /** A sample arrived on a pipe. */
    void StreamSdkW(int pipe, StreamSample sample);

    /** The remote display orientation changed. */
    void StreamSdkQ(int orientation);

    /** A message from the remote side (status 11 and 2106). */
    void StreamSdkQ(String message);

    /** A chat message. */
    void StreamSdkQ(StreamSdkW chat);

    /** The session needs runtime permissions for a capture pipe. */
    void StreamSdkQ(PermissionListener listener, String... permissions);
}
