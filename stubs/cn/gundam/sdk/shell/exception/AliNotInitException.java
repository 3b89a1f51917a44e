/* Stand-in, not the product: the 9game (UC) SDK's "not initialised" error. */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException() {
        super("sdk not init");
    }
}
