/* Stand-in, not the product: the 9game (UC) SDK's "no Activity given" error. */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("activity is null");
    }
}
