package payment;

import android.text.TextUtils;

/**
 * A payment handed to a wallet launcher: the payment method type and its data (JSON text).
 */
public class PaymentRequest {
    private final String paymentMethodType;
    private final String paymentData;

    public PaymentRequest(String paymentMethodType, String paymentData) {
        this.paymentMethodType = paymentMethodType;
        this.paymentData = paymentData;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(paymentMethodType);
    }

    public String getPaymentData() {
        return paymentData;
    }
}
