/* Stand-in, not the product: the RTC voice SDK's options. */
package com.galravex.voice.bean;

public class RTCOptions {
    public GameInfo gameInfo;

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }
}
