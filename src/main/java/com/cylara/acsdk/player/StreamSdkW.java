package com.cylara.acsdk.player;

/** A chat message of the room: its id, the sender's uid and the text. */
public final class StreamSdkW {
    public int StreamSdkQ;
    public String StreamSdkW;
    public String StreamSdkE;
}
