package w1;

import android.app.Activity;

/**
 * Stand-in for the Alipay+ payment SDK's payment client. It opens no payment and takes no money:
 * each payment answers SDK_PAYMENT_FAIL, unless a test's own call set another event code for the
 * next one.
 */
public class a_2 {
    private static a_2 lastStarted;
    private static String nextEventCode;

    public final b_2 config;
    public String paymentSessionData;

    private a_2(b_2 config) {
        this.config = config;
    }

    /** Starts a payment of the session: keeps the session data, then tells the listener the event. */
    public void i0(Activity activity, String paymentSessionData) {
        this.paymentSessionData = paymentSessionData;
        lastStarted = this;
        String eventCode = nextEventCode == null ? "SDK_PAYMENT_FAIL" : nextEventCode;
        nextEventCode = null;
        config.listener.a(eventCode, new v1.a_2(eventCode, "payment not made"));
    }

    /** The client that started the last payment. */
    public static a_2 lastStarted() {
        return lastStarted;
    }

    /** For tests only: the event code the next payment answers with. */
    public static void setNextEventCode(String eventCode) {
        nextEventCode = eventCode;
    }

    /** Builds a client from an activity and a configuration. */
    public static class a_3 {
        private final b_2 config;

        public a_3(Activity activity, b_2 config) {
            this.config = config;
        }

        public a_2 a() {
            return new a_2(config);
        }
    }
}
