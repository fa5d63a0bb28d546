package ac;

/** Stand-in for the PayPal SDK: the result of a paid web checkout. */
public class d {
    private final String orderId;

    public d(String orderId) {
        this.orderId = orderId;
    }

    /** The order id. */
    public String a() {
        return orderId;
    }
}
