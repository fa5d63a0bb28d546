package com.paypal.android.paypalwebpayments;

/** Stand-in for the PayPal SDK: how a web checkout is funded. */
public enum PayPalWebCheckoutFundingSource {
    PAYPAL
}
