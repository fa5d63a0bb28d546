package com.paypal.android.corepayments;

/** Stand-in for the PayPal SDK: the PayPal environment a client talks to. */
public enum Environment {
    LIVE
}
