/*
 * Stand-in, not the product: the 9game (UC) SDK's event receiver base. A receiver declares
 * @Subscribe(event = N) methods (private ones too); the UCGameSdk stand-in calls them.
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
