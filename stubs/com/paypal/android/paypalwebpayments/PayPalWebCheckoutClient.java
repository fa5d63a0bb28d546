package com.paypal.android.paypalwebpayments;

import androidx.fragment.app.FragmentActivity;

import com.paypal.android.corepayments.PayPalSDKError;

/**
 * Stand-in for the PayPal SDK's web checkout client. It opens no checkout and takes no payment:
 * each checkout answers "cancelled", unless a test's own call set another outcome for the next one.
 */
public class PayPalWebCheckoutClient {
    private static PayPalWebCheckoutClient lastStarted;
    private static PayPalSDKError nextError;
    private static String nextOrderId;

    public final yb.c_2 config;
    public final String returnUrlScheme;
    public ac.c_2 request;
    private ac.b_2 listener;

    public PayPalWebCheckoutClient(FragmentActivity activity, yb.c_2 config, String returnUrlScheme) {
        this.config = config;
        this.returnUrlScheme = returnUrlScheme;
    }

    /** Sets the listener of the checkout's outcome. */
    public void i(ac.b_2 listener) {
        this.listener = listener;
    }

    /** Starts a checkout: keeps the request, then tells the listener the outcome. */
    public void j(ac.c_2 request) {
        this.request = request;
        lastStarted = this;
        PayPalSDKError error = nextError;
        String orderId = nextOrderId;
        nextError = null;
        nextOrderId = null;
        if (error != null) {
            listener.a(error);
        } else if (orderId != null) {
            listener.c(new ac.d(orderId));
        } else {
            listener.b();
        }
    }

    /** The client that started the last checkout. */
    public static PayPalWebCheckoutClient lastStarted() {
        return lastStarted;
    }

    /** For tests only: the next checkout fails with error, or (error null) is paid as orderId. */
    public static void setNextOutcome(PayPalSDKError error, String orderId) {
        nextError = error;
        nextOrderId = orderId;
    }
}
