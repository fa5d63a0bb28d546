package yb;

import com.paypal.android.corepayments.Environment;

/** Stand-in for the PayPal SDK: a client's configuration. */
public class c_2 {
    public final String clientId;
    public final Environment environment;

    public c_2(String clientId, Environment environment) {
        this.clientId = clientId;
        this.environment = environment;
    }
}
