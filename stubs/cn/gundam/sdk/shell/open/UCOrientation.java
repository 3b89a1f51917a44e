/* Stand-in, not the product: the 9game (UC) SDK's screen orientation. */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT, LANDSCAPE
}
