package com.paypal.android.corepayments;

/** Stand-in for the PayPal SDK: an error of a checkout. */
public class PayPalSDKError extends Exception {
    public PayPalSDKError(String errorDescription) {
        super(errorDescription);
    }

    /** The error text. */
    public String a() {
        return getMessage();
    }
}
