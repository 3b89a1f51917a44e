/* Stand-in, not the product: the 9game (UC) SDK's order result. */
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String orderId;
    private final String amount;

    public OrderInfo(String orderId, String amount) {
        this.orderId = orderId;
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderAmount() {
        return amount;
    }
}
