/* Stand-in, not the product: the RTC voice SDK's init callback. */
package com.galravex.voice.listener;

public interface IRTCRoomInitCallback {
    void initSuccess();

    void initError();
}
