/* Stand-in, not the product: HTProtect's token answer (see HTProtect.java). */
package com.netease.htprotect.result;

public final class AntiCheatResult {
    public int code;
    public String token;
}
