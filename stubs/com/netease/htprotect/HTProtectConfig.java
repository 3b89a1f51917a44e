/* Stand-in, not the product: HTProtect's init settings (see HTProtect.java). */
package com.netease.htprotect;

public final class HTProtectConfig {
    String gameKey;
    int serverType;
    String channel;

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
