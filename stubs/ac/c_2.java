package ac;

import com.paypal.android.paypalwebpayments.PayPalWebCheckoutFundingSource;

/** Stand-in for the PayPal SDK: a web checkout request for one order. */
public class c_2 {
    public final String orderId;
    public final PayPalWebCheckoutFundingSource fundingSource;

    public c_2(String orderId, PayPalWebCheckoutFundingSource fundingSource) {
        this.orderId = orderId;
        this.fundingSource = fundingSource;
    }
}
