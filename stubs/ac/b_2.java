package ac;

import com.paypal.android.corepayments.PayPalSDKError;

/** Stand-in for the PayPal SDK: the listener of a web checkout's outcome. */
public interface b_2 {
    /** The checkout failed. */
    void a(PayPalSDKError error);

    /** The user cancelled the checkout. */
    void b();

    /** The checkout was paid. */
    void c(d result);
}
